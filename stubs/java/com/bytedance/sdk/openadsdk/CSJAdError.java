// Plain stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk, an ad service that cannot be had here):
// the error a failed splash load reports.
package com.bytedance.sdk.openadsdk;

public final class CSJAdError {

    private final int code;
    private final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
