/*
 * Requests runtime permissions through XXPermissions for an Activity or a Fragment and calls the
 * caller's HavePermissionListener once all of them are granted. When only some are granted, or any
 * are denied, a QMUI dialog asks whether to open the system permission page, and choosing to open
 * it does not call the listener. The two overloads differ only in the host passed to XXPermissions
 * and to the dialog.
 */
package com.seltarix.sound.zsix.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.List;

public class MyPermissionsUtils {
    //请求权限
    //当某个权限被拒绝多次,也可以有对多种权限同时申请
    public static void requestPermissionsTurn(Activity activity, HavePermissionListener listener, String... permissions) {
        XXPermissions.with(activity)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    // Kept per request, so when a partial grant and a denial both arrive for one
                    // request, only the first of them shows the dialog.
                    boolean isShowDialog = false;

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // all is true only when every requested permission was granted; nothing
                        // else reaches the listener.
                        if (all) {
                            if (listener != null) {
                                listener.havePermission();
                            }
                        } else {
                            if (!isShowDialog) {
                                turnSystemPermission(activity, permissions);
                                isShowDialog = true;
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (!isShowDialog) {
                            turnSystemPermission(activity, permissions);
                            isShowDialog = true;
                        }
                    }
                });

    }

    public static void requestPermissionsTurn(Fragment fragment, HavePermissionListener listener, String... permissions) {
        XXPermissions.with(fragment)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    boolean isShowDialog = false;

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            if (listener != null) {
                                listener.havePermission();
                            }
                        } else {
                            if (!isShowDialog) {
                                turnSystemPermission(fragment, permissions);
                                isShowDialog = true;
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (!isShowDialog) {
                            turnSystemPermission(fragment, permissions);
                            isShowDialog = true;
                        }
                    }
                });

    }

    private static void turnSystemPermission(Activity activity, List<String> permissions) {
        // The message says the permissions were not granted, so the feature cannot work, and asks
        // whether to grant them now. "否" only closes the dialog; "是" closes it and opens the
        // permission page for the given list.
        new QMUIDialog.MessageDialogBuilder(activity)
                .setMessage("未授予相关权限，功能无法正常使用，是否去授权？")
                .addAction("否", (dialog, index) -> dialog.dismiss())
                .addAction("是", (dialog, index) -> {
                    dialog.dismiss();
                    XXPermissions.startPermissionActivity(activity, permissions);
                }).show();
    }

    private static void turnSystemPermission(Fragment fragment, List<String> permissions) {
        // Takes its context from the fragment, so the fragment must still be attached when the
        // callback arrives.
        new QMUIDialog.MessageDialogBuilder(fragment.getContext())
                .setMessage("未授予相关权限，功能无法正常使用，是否去授权？")
                .addAction("否", (dialog, index) -> dialog.dismiss())
                .addAction("是", (dialog, index) -> {
                    dialog.dismiss();
                    XXPermissions.startPermissionActivity(fragment, permissions);
                }).show();
    }

    /**
     * Called only when every requested permission has been granted.
     */
    public interface HavePermissionListener {
        void havePermission();
    }
}
