// Small stand-in for iFlytek MSC's InitListener (cloud speech SDK com.iflytek.cloud, which cannot be had here).
package com.iflytek.cloud;

public interface InitListener {

    /** code 0: the engine is ready; any other code is an error code. */
    void onInit(int code);
}
