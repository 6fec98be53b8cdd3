/*
 * Base for the app's QMUI activities. onCreate applies the status bar mode and enter animation,
 * sets the layout from a subclass hook, binds views with ButterKnife and then calls init. Each
 * activity keeps one loading dialog and one timed tip dialog; the next show call replaces each
 * one, and onDestroy cancels both. Permission requests go through XXPermissions, showing a retry
 * or settings dialog on refusal and calling permissionSuc when everything is granted. Activity
 * results are split between the permission return hook and doOnActivityResult.
 */
package com.seltarix.sound.zsix.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.seltarix.sound.zsix.R;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends QMUIActivity {

    /**
     * loading对话框
     */
    private QMUITipDialog loadingDialog;

    /**
     * tip对话框
     */
    private QMUITipDialog tipDialog;

	/**
	 * Both point at this activity and are set in onCreate before any subclass hook runs, so hooks
	 * and dialog builders can use them.
	 */
	public BaseActivity mActivity;
	public Context mContext;

	/** 对话框显示时间 */
	public static final int TIP_DURATION = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// isStatusTextBlack returns true unless overridden, which selects light mode, that is,
		// dark status-bar text.
		if (isStatusTextBlack()) {
			QMUIStatusBarHelper.setStatusBarLightMode(this);
		} else {
			QMUIStatusBarHelper.setStatusBarDarkMode(this);
		}

		mContext = this;
		mActivity = this;

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		// This hook runs before the layout exists, for work that has to come before
		// setContentView.
		setContentViewBefore();
		setContentView(getContentViewId());

		// Binding must follow setContentView because ButterKnife looks up views in the inflated
		// layout; init comes last so it sees the bound fields.
		ButterKnife.bind(this);
		init();
	}

	protected boolean isStatusTextBlack() {
		return true;
	}

    protected abstract int getContentViewId();

    protected void setContentViewBefore() {

    }

	protected abstract void init();

	protected void turnSystemPermissionBack() {
	    System.out.println("BaseActivity-turnSystemPermissionBack");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with the XXPermissions request code go only to turnSystemPermissionBack, and
		// every other code reaches doOnActivityResult, so subclasses never see the permission code
		// there.
		if(requestCode == XXPermissions.REQUEST_CODE) {
			turnSystemPermissionBack();
		} else {
			doOnActivityResult(requestCode, resultCode, data);
		}
	}

	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * The isRegistered check lets this be called repeatedly without EventBus rejecting a second
	 * register; onDestroy undoes it.
	 */
	protected void registerEventBus() {
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

	@Override
	protected void onDestroy() {
	    // Unregistering comes before super.onDestroy so no event is delivered during teardown;
	    // both dialogs are then cancelled and their fields cleared.
	    if(EventBus.getDefault().isRegistered(this)) {
	        EventBus.getDefault().unregister(this);
        }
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
		// The back animation is set after super.finish so it replaces the default closing
		// transition.
		super.finish();
		overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
	}

	protected void showLoading(String text) {
        // Only the latest dialog is kept for hideLoading, so one still showing is closed first.
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(BaseActivity.this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(text).create();
        loadingDialog.show();
    }

	/**
	 * Same as showLoading except for the false passed to create, which QMUI takes as not
	 * cancelable, so back presses and outside taps do not close it.
	 */
	protected void showLoadingC(String text) {
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(BaseActivity.this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(text).create(false);
        loadingDialog.show();
    }

	/**
	 * Only dismisses and leaves the field set; dismiss on an already closed dialog does nothing,
	 * so repeated calls do no harm.
	 */
	public void hideLoading() {
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

	public void showErrorTip(View view, String errorTip) {
        dismissTip(tipDialog);
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL).setTipWord(errorTip).create();
        tipDialog.show();
        // An earlier tip is closed first, and each timer closes only the tip it was set for.
        QMUITipDialog tip = tipDialog;
        view.postDelayed(() -> dismissTip(tip), TIP_DURATION);
    }

	protected void showSuccessTip(View view, String sucTip) {
        dismissTip(tipDialog);
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS).setTipWord(sucTip).create();
        tipDialog.show();
        QMUITipDialog tip = tipDialog;
        view.postDelayed(() -> dismissTip(tip), TIP_DURATION);
    }

	public void showNormalTip(View view, String normalTip) {
        dismissTip(tipDialog);
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO).setTipWord(normalTip).create();
        tipDialog.show();
        QMUITipDialog tip = tipDialog;
        view.postDelayed(() -> dismissTip(tip), TIP_DURATION);
    }

	protected void showNoIconTip(View view, String normalTip) {
        dismissTip(tipDialog);
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING).setTipWord(normalTip).create();
        tipDialog.show();
        QMUITipDialog tip = tipDialog;
        view.postDelayed(() -> dismissTip(tip), TIP_DURATION);
    }

	/**
	 * Accepts null and skips a tip that is already closed, so a timer firing after onDestroy
	 * cancelled the dialog does nothing.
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
		// Each call builds a new callback, so isShowDialog starts false again when the user
		// retries from the failure dialog.
		XXPermissions.with(this)
			.permission(permissions)
			.request(new OnPermissionCallback() {
            	// Limits one request to a single dialog: if onGranted reports a partial grant and
            	// onDenied then also fires, only the first callback shows one.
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
						// doNotAskAgain means the system will no longer prompt, so the dialog
						// offers the settings page instead of another request.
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
	 * Called only when isAll is true, that is, when every requested permission was granted; empty
	 * unless overridden.
	 */
	protected void permissionSuc() {

	}

	private void showPermissionFailDialog(String... permissions) {
		new QMUIDialog.MessageDialogBuilder(mActivity)
				.setTitle("相关权限获取失败，是否重新获取权限?")
				.addAction("取消", (dialog, index) -> dialog.dismiss())
				.addAction("确认", (dialog, index) -> {
					dialog.dismiss();
					// Asks for the same permissions again, which can bring this dialog back if
					// they are refused again.
					requestPermission(permissions);
				}).show();
	}

	private void showPermissionNeverDialog(String... permissions) {
		new QMUIDialog.MessageDialogBuilder(mActivity)
				.setTitle("相关权限被禁止，是否跳转设置界面开启权限?")
				.addAction("取消", (dialog, index) -> dialog.dismiss())
				.addAction("确认", (dialog, index) -> {
					dialog.dismiss();
					// Opens the permission settings page for these permissions; the return arrives
					// in onActivityResult under XXPermissions.REQUEST_CODE and goes to
					// turnSystemPermissionBack.
					XXPermissions.startPermissionActivity(this, permissions);
				}).show();
	}

	/**
	 * 显示一个Toast
	 */
	protected void showToast(String s) {
		// Shown with the activity as context for LENGTH_LONG.
		Toast.makeText(mActivity, s, Toast.LENGTH_LONG).show();
	}
}
