/*
 * Base for QMUI fragment-host activities, with the same start-up order as BaseActivity: status bar
 * mode, enter animation, setContentViewBefore, layout, ButterKnife binding, then init, which is
 * optional here. It holds one loading dialog and one tip dialog, cancels them and unregisters
 * EventBus in onDestroy, and plays the back animation on finish. The only activity result it
 * checks is the XXPermissions code, and it has no permission request helpers of its own.
 */
package com.seltarix.sound.zsix.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.seltarix.sound.zsix.R;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.arch.QMUIFragmentActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragmentActivity extends QMUIFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isStatusTextBlack()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }

        // Set before any hook runs, so setContentViewBefore and init can use them even though the
        // fields are declared further down.
        mContext = this;
        mActivity = this;

        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        setContentViewBefore();

        setContentView(getContentViewId());

        // Binding must follow setContentView, and init must follow binding, so the bound views
        // exist when init reads them.
        ButterKnife.bind(this);

        init();
    }

    protected boolean isStatusTextBlack() {
        return true;
    }


    protected abstract int getContentViewId();

    /**
     * loading对话框
     */
    private QMUITipDialog loadingDialog;

    /**
     * tip对话框
     */
    private QMUITipDialog tipDialog;

    protected FragmentActivity mActivity;
    protected Context mContext;


    protected void setContentViewBefore() {

    }

    /**
     * Optional here, unlike the abstract init of BaseActivity.
     */
    protected void init() {

    }

    protected void turnSystemPermissionBack() {
        System.out.println("BaseFragmentActivity-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // There is no separate result hook, so a subclass handles other request codes by
        // overriding this method.
        if(requestCode == XXPermissions.REQUEST_CODE) {
            turnSystemPermissionBack();
        }
    }

    /**
     * The isRegistered check lets repeated calls pass without EventBus rejecting a duplicate
     * register.
     */
    protected void registerEventBus() {
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Dialogs are cancelled after super.onDestroy and their fields cleared, so no old dialog
        // stays referenced.
        super.onDestroy();

        if(tipDialog != null){
            tipDialog.cancel();
            tipDialog = null;
        }
        if(loadingDialog != null){
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the back animation replaces the default exit transition.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    protected void showLoading(String text) {
        // Only the latest loading dialog is kept for hideLoading, so one still showing is closed first.
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(text).create();
        loadingDialog.show();
    }

    /**
     * Same as showLoading but created with false, which QMUI reads as not cancelable.
     */
    protected void showLoadingC(String text) {
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(text).create(false);
        loadingDialog.show();
    }

    /**
     * Leaves the field set, and the next showLoading replaces it.
     */
    protected void hideLoading() {
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    protected void showErrorTip(View view, String errorTip) {
        dismissTip(tipDialog);
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL).setTipWord(errorTip).create();
        tipDialog.show();
        // An earlier tip is closed first, and each timer closes only the tip it was set for.
        QMUITipDialog tip = tipDialog;
        // TIP_DURATION comes from BaseActivity: 1000 ms, that is, one second.
        view.postDelayed(() -> dismissTip(tip), BaseActivity.TIP_DURATION);
    }

    protected void showSuccessTip(View view, String sucTip) {
        dismissTip(tipDialog);
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS).setTipWord(sucTip).create();
        tipDialog.show();
        QMUITipDialog tip = tipDialog;
        view.postDelayed(() -> dismissTip(tip), BaseActivity.TIP_DURATION);
    }

    protected void showNormalTip(View view, String normalTip) {
        dismissTip(tipDialog);
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO).setTipWord(normalTip).create();
        tipDialog.show();
        QMUITipDialog tip = tipDialog;
        view.postDelayed(() -> dismissTip(tip), BaseActivity.TIP_DURATION);
    }

    /**
     * Ignores null and already closed tips, so a timer that outlives its tip does nothing.
     */
    private void dismissTip(QMUITipDialog tip) {
        if(tip != null && tip.isShowing()) {
            tip.dismiss();
        }
    }
}
