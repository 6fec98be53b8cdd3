/*
 * Gates entry on the privacy dialog. When showPrivacy returns false, no dialog is needed, so the
 * screen goes straight on to LauncherActivity. Otherwise, accepting continues to LauncherActivity
 * and declining just closes this screen.
 */
package com.seltarix.sound.zsix.activity

import com.seltarix.sound.zsix.R
import com.seltarix.sound.zsix.base.BaseActivity
import com.seltarix.sound.zsix.view.PrivacyDialog

import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {

    override fun init() {
        if (!PrivacyDialog.showPrivacy(this, object : PrivacyDialog.OnClickBottomListener {
                override fun onPositiveClick() {
                    startActivity<LauncherActivity>()
                    finish()
                }

                override fun onNegtiveClick() {
                    finish()
                }
            })) {
            startActivity<LauncherActivity>()
            finish()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_start
    }
}
