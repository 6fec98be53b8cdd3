/*
 * Holds a config reply as plain fields with getters and setters and no logic of its own. Unlike
 * CancelModel.getObj, getObj returns null when the reply had no obj, so callers must check for
 * null before looking up a key.
 */
package com.seltarix.sound.zsix.entity;

import java.util.Map;

/**
 * Reply of api/queryConfigByKey: obj maps config keys (appName, huawei, vivo, adMode, adDelay …)
 * to their values and may be missing.
 */
public class AdConfigModel {

    private int code;
    private String msg;
    private int closeAd;
    private int vacation;
    /**
     * Values are always strings, so any numeric setting has to be parsed by the caller.
     */
    private Map<String, String> obj;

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

    public int getCloseAd() {
        return closeAd;
    }

    public void setCloseAd(int closeAd) {
        this.closeAd = closeAd;
    }

    public int getVacation() {
        return vacation;
    }

    public void setVacation(int vacation) {
        this.vacation = vacation;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public void setObj(Map<String, String> obj) {
        this.obj = obj;
    }
}
