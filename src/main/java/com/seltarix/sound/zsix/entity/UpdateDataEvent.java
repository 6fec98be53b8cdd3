/*
 * Carries a list position in an event; the no-argument constructor leaves position at 0 until
 * setPosition is called.
 */
package com.seltarix.sound.zsix.entity;

public class UpdateDataEvent {
    int position;

    public UpdateDataEvent(int position) {
        this.position = position;
    }

    public UpdateDataEvent() {

    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
