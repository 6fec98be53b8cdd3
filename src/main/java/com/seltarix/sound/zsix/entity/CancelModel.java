/*
 * Holds the reply of the ad-slot switch query: a code, a message and a list of per-slot switches,
 * each with a name and an on/off flag kept as strings. When the list is missing, getObj returns a
 * new empty list on every call, so anything added to that result is not kept.
 */
package com.seltarix.sound.zsix.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of api/vip/queryCloseSwitch: one switch per ad slot, sName "1" to "5", isOpen "1" for on.
 */
public class CancelModel {

    private int code;
    private String msg;
    private List<ObjDTO> obj;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Never null, so a reply without obj is iterated as empty.
     */
    public List<ObjDTO> getObj() {
        return obj == null ? new ArrayList<>() : obj;
    }

    public void setObj(List<ObjDTO> obj) {
        this.obj = obj;
    }

    /**
     * Both fields are strings, so a check on isOpen has to compare with "1", not with the number
     * 1.
     */
    public static class ObjDTO {
        private String sName;
        private String isOpen;

        public String getSName() {
            return sName;
        }

        public void setSName(String sName) {
            this.sName = sName;
        }

        public String getIsOpen() {
            return isOpen;
        }

        public void setIsOpen(String isOpen) {
            this.isOpen = isOpen;
        }
    }
}
