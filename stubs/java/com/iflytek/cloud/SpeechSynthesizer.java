// Small stand-in for iFlytek MSC's SpeechSynthesizer (cloud speech SDK com.iflytek.cloud, which cannot be had
// here). There is no speech service: creating a synthesizer reports through the InitListener that it is
// unavailable; the parameters are kept as a plain map.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    /** Error code of "the engine or service is not available". */
    private static final int ERROR_SERVICE_UNAVAILABLE = 21001;

    private final Map<String, String> params = new HashMap<>();

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInit(ERROR_SERVICE_UNAVAILABLE));
        }
        return new SpeechSynthesizer();
    }

    /** Sets one parameter; key "params" with a null value clears them all, a null value removes the key. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) params.clear();
        else if (value == null) params.remove(key);
        else params.put(key, value);
        return true;
    }

    /** Ends this synthesizer; its parameters are dropped. */
    public boolean destroy() {
        params.clear();
        return true;
    }
}
