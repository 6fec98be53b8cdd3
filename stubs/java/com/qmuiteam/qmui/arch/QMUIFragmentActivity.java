// Small stand-in for QMUI's arch module (com.qmuiteam.qmui.arch), which no registry here serves:
// a fragment host activity, on the same base as QMUIActivity.
package com.qmuiteam.qmui.arch;

public class QMUIFragmentActivity extends QMUIActivity {
}
