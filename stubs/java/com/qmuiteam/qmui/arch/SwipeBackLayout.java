// Small stand-in for QMUI's arch module (com.qmuiteam.qmui.arch), which no registry here serves:
// a plain FrameLayout that keeps the swipe-back switch.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    private boolean mEnableSwipeBack = true;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableSwipeBack(boolean enable) {
        // The flag is only stored, and no swipe gesture exists; QMUI's layout drags the page back
        // on swipe.
        mEnableSwipeBack = enable;
    }
}
