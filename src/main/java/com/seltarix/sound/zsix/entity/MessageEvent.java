/*
 * Event objects told apart by a private flag string; the only way to build one is through the
 * three static factories, and each isX method tests the flag with equals. Only refreshMain2Event
 * sets hasPermissions, and the other two events leave it false.
 */
package com.seltarix.sound.zsix.entity;

public class MessageEvent {


    private static final String flagRefreshUser = "refreshUser";
    private static final String flagRefreshMain2 = "refreshMain2";
    private static final String flagSoundRecordTurn = "soundRecordTurn";

    public boolean isRefreshUser() {
        return flag.equals(flagRefreshUser);
    }

    public boolean isRefreshMain2() {
        return flag.equals(flagRefreshMain2);
    }

    public boolean isHasPermissions() {
        return hasPermissions;
    }

    /**
     * Never null, since every factory passes one of the constants above.
     */
    private final String flag;
    private boolean hasPermissions;

    private MessageEvent(String flag) {
        this.flag = flag;
    }

    private MessageEvent(String flag, boolean hasPermissions) {
        this.flag = flag;
        this.hasPermissions = hasPermissions;
    }

    public static MessageEvent refreshUserEvent() {
        return new MessageEvent(flagRefreshUser);
    }

    /**
     * The caller's permission result travels with this event only.
     */
    public static MessageEvent refreshMain2Event(boolean hasPermissions) {
        return new MessageEvent(flagRefreshMain2, hasPermissions);
    }

    public static MessageEvent soundRecordTurnEvent() {
        return new MessageEvent(flagSoundRecordTurn);
    }

    public boolean isSoundRecordTurn() {
        return flag.equals(flagSoundRecordTurn);
    }
}
