// Small stand-in for QMUI's arch module (com.qmuiteam.qmui.arch), which no registry here serves:
// keeps the application it is initialised with (this stand-in adds no swipe-back gestures).
package com.qmuiteam.qmui.arch;

import android.app.Application;

public final class QMUISwipeBackActivityManager {

    private static Application sApplication;

    private QMUISwipeBackActivityManager() {
    }

    public static void init(Application application) {
        // This stub only keeps the application, while QMUI also registers activity lifecycle
        // callbacks here.
        sApplication = application;
    }
}
