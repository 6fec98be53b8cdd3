/*
 * Base for QMUI fragments. onCreateView inflates the subclass layout, binds it with ButterKnife
 * and calls init, and the first onViewCreated then calls initKotlinWidget once. Like the activity
 * bases, it owns one loading dialog and one tip dialog shown on the host activity and closes both
 * in onDestroy. It runs XXPermissions requests that end in permissionSuc or in a retry or settings
 * dialog. The only activity result it checks is the permission request code.
 */
package com.seltarix.sound.zsix.base;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends QMUIFragment {

    /**
     * loading对话框
     */
    private QMUITipDialog loadingDialog;

    /**
     * tip对话框
     */
    private QMUITipDialog tipDialog;
    /**
     * Guards initKotlinWidget so it runs once per fragment instance, even if the view is created
     * again.
     */
    private boolean isFirst = true;

    /**
     * Filled in on each onCreateView from getActivity and getContext, and null before the first
     * view is created.
     */
    public FragmentActivity mActivity;
    public Context mContext;

    protected abstract int getLayoutId();

    protected void init() {

    }

    protected void initKotlinWidget() {

    }

    @Override
    protected View onCreateView() {
        // Inflating with a null parent drops the root's layout params. init runs after binding on
        // every onCreateView, so it always works with the views of the newest layout.
        mActivity = getActivity();
        mContext = getContext();
        //布局id
        View view = LayoutInflater.from(mActivity).inflate(getLayoutId(), null);
        //初始化控件
        ButterKnife.bind(this, view);
        //执行
        init();
        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // Unlike init, this runs only for the first view; a later onViewCreated for a rebuilt view
        // skips it.
        if(isFirst) {
            initKotlinWidget();
            isFirst = false;
        }
    }

    protected void turnSystemPermissionBack() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the permission code is handled; other results go no further than super, since this
        // class has no doOnActivityResult hook.
        if(requestCode == XXPermissions.REQUEST_CODE) {
            turnSystemPermissionBack();
        }
    }

    protected void registerEventBus() {
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters first, then cancels and clears both dialogs after super.onDestroy.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();

        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    protected void showLoading(String text) {
        hideLoading();
        // Dialogs are built on getActivity(), so they belong to the host window and need the
        // fragment to be attached.
        loadingDialog = new QMUITipDialog.Builder(getActivity()).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(text).create();
        loadingDialog.show();
    }

    protected void showLoadingC(String text) {
        // Unlike showLoading, a dialog that is already showing is kept and the call does nothing,
        // even if the text differs; a new non-cancelable dialog is made only when none is showing.
        if(loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = null;
            loadingDialog = new QMUITipDialog.Builder(getActivity()).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(text).create(false);
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    public void showErrorTip(View view, String errorTip) {
        dismissTip(tipDialog);
        tipDialog = new QMUITipDialog.Builder(getActivity()).setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL).setTipWord(errorTip).create();
        tipDialog.show();
        // An earlier tip is closed first, and each timer closes only the tip it was set for.
        QMUITipDialog tip = tipDialog;
        // Uses the activity's TIP_DURATION of 1000, which postDelayed counts as milliseconds, so
        // the tip lasts one second.
        view.postDelayed(() -> dismissTip(tip), BaseActivity.TIP_DURATION);
    }

    protected void showSuccessTip(View view, String sucTip) {
        dismissTip(tipDialog);
        tipDialog = new QMUITipDialog.Builder(getActivity()).setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS).setTipWord(sucTip).create();
        tipDialog.show();
        QMUITipDialog tip = tipDialog;
        view.postDelayed(() -> dismissTip(tip), BaseActivity.TIP_DURATION);
    }

    public void showNormalTip(View view, String normalTip) {
        dismissTip(tipDialog);
        tipDialog = new QMUITipDialog.Builder(getActivity()).setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO).setTipWord(normalTip).create();
        tipDialog.show();
        QMUITipDialog tip = tipDialog;
        view.postDelayed(() -> dismissTip(tip), BaseActivity.TIP_DURATION);
    }

    /**
     * Skips null and closed tips, so a timer that fires after its tip was replaced or cancelled
     * does nothing.
     */
    private void dismissTip(QMUITipDialog tip) {
        if(tip != null && tip.isShowing()) {
            tip.dismiss();
        }
    }

    /**
     * 权限请求
     * @param permissions 请求的权限
     */
    protected void requestPermission(String... permissions) {
        // The fragment itself is passed to XXPermissions, and each call gets a fresh callback, so
        // isShowDialog resets on every retry.
        XXPermissions.with(this)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    // Keeps one request to one dialog, even if a partial grant in onGranted is
                    // followed by onDenied.
                    boolean isShowDialog = false;
                    @Override
                    public void onGranted(List<String> permissionList, boolean isAll) {
                        if(isAll) {
                            permissionSuc();
                        } else {
                            if(!isShowDialog) {
                                isShowDialog = true;
                                showPermissionFailDialog(permissions);
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissionList, boolean doNotAskAgain) {
                        if(!isShowDialog) {
                            isShowDialog = true;
                            // doNotAskAgain selects the dialog that opens the settings page;
                            // otherwise the user is offered another request.
                            if(doNotAskAgain) {
                                showPermissionNeverDialog(permissions);
                            } else {
                                showPermissionFailDialog(permissions);
                            }
                        }
                    }
                });
    }

    /**
     * Runs only when isAll is true; empty unless overridden.
     */
    protected void permissionSuc() {

    }

    private void showPermissionFailDialog(String... permissions) {
        // Built on mActivity, which onCreateView set, so it must not be called before the first
        // view exists.
        new QMUIDialog.MessageDialogBuilder(mActivity)
                .setTitle("相关权限获取失败，是否重新获取权限?")
                .addAction("取消", (dialog, index) -> dialog.dismiss())
                .addAction("确认", (dialog, index) -> {
                    dialog.dismiss();
                    requestPermission(permissions);
                }).show();
    }

    private void showPermissionNeverDialog(String... permissions) {
        new QMUIDialog.MessageDialogBuilder(mActivity)
                .setTitle("相关权限被禁止，是否跳转设置界面开启权限?")
                .addAction("取消", (dialog, index) -> dialog.dismiss())
                .addAction("确认", (dialog, index) -> {
                    dialog.dismiss();
                    // Here this is the fragment, so the settings page is started from it and its
                    // return reaches this fragment's onActivityResult.
                    XXPermissions.startPermissionActivity(this, permissions);
                }).show();
    }
}
