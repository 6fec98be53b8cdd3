// Small stand-in for QMUI's arch module (com.qmuiteam.qmui.arch), which no registry here serves:
// an AppCompatActivity whose back press goes through an overridable doOnBackPressed().
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        doOnBackPressed();
    }

    /** The normal back: registered back callbacks first, else finish. */
    @SuppressWarnings("deprecation")
    protected void doOnBackPressed() {
        super.onBackPressed();
    }
}
