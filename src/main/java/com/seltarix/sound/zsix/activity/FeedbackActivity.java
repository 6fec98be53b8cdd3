/*
 * Feedback screen with a text field and two buttons handled by one click method. Submit shows a
 * success tip, empties the field and closes the screen. The add-image button opens a picture
 * picker through an activity-result launcher. That launcher is registered in init, so a click
 * arriving before init runs would find it null. When the storage permission is not reported as
 * granted, a dialog appears first, and its confirm action launches the same picker.
 */
package com.seltarix.sound.zsix.activity;

import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.base.BaseActivity;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.quexin.pickmedialib.PickerMediaContract;
import com.quexin.pickmedialib.PickerMediaParameter;
import com.quexin.pickmedialib.PickerMediaResutl;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.etContent)
    EditText etContent;
    private ActivityResultLauncher<PickerMediaParameter> pickerMeida;
    @OnClick({R.id.btnSubmit, R.id.addimg})
    public void onViewClick(View view){
        switch (view.getId()) {
            case R.id.btnSubmit:
                showSuccessTip(etContent,"提交成功");
                etContent.setText("");
                finish();
                break;
            case R.id.addimg:
                // Only MANAGE_EXTERNAL_STORAGE is checked, and the picker is asked for pictures
                // with request code 1.
                if(XXPermissions.isGranted(mActivity,"android.permission.MANAGE_EXTERNAL_STORAGE")){
                    pickerMeida.launch(new PickerMediaParameter().picture().requestCode(1));
                }else{
                    new QMUIDialog.MessageDialogBuilder(mActivity).setMessage("权限")
                            .setTitle("需要获取存取权限，用于选择图片").setCancelable(false).setCanceledOnTouchOutside(false)
                            .addAction("取消", (dialog, index) -> dialog.dismiss())
                            .addAction("确认",((dialog, index) -> {
                                dialog.dismiss();
                                pickerMeida.launch(new PickerMediaParameter().picture().requestCode(1));
                            }))
                            .show();

                }

        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void init() {
        topBar.setTitle("建议反馈");
        topBar.addLeftImageButton(R.mipmap.back_white_icon, R.id.top_bar_left_text).setOnClickListener(v -> finish());

        //图片回调
        pickerMeida = registerForActivityResult(new PickerMediaContract(), new ActivityResultCallback<PickerMediaResutl>() {
            @Override
            public void onActivityResult(PickerMediaResutl result) {
                result.isPicker();
            }
        });
    }

}
