/*
 * Holds a server reply: code is checked against the constants below, and obj carries the policy
 * text in privContent.
 */
package com.seltarix.sound.zsix.entity;

public class PolicyModel {

    public int code;
    public String msg;
    public Obj obj;

    public static final int SUCCESSCODE = 200;
    public static final int ERRORCODE = 0;
    public static final int USEREXISTCODE = 1;

    public static class Obj {

        public String privContent;
    }
}
