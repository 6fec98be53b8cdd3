/*
 * Pairs a display name, fixed at construction and with no setter, with an optional command string.
 * The command stays null until setCmd is called, so an entry without one is only a name.
 */
package com.seltarix.sound.zsix.entity;

/**
 * One entry of ThisUtils' lists: the shown type name and, when set, the ffmpeg arguments for it.
 */
public class TransformTypeModel {

    private String type;
    private String cmd;

    public TransformTypeModel(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
}
