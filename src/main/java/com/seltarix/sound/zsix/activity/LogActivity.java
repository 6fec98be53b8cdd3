/*
 * Screen for creating a memo entry tied to an audio file. The user types a title and content and
 * picks audio, and save stores a LogModel with the path, date parts and a type. showDetail opens
 * it with a type extra and optionally a preset path. init reads both, shows or hides the audio row
 * for type 0 or 1, registers the audio picker and displays the current time. A picker result
 * replaces path, and save refuses to store anything until both a non-blank title and a path exist.
 */
package com.seltarix.sound.zsix.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import butterknife.BindView;

import com.seltarix.sound.zsix.ad.AdActivity;
import com.seltarix.sound.zsix.entity.LogModel;
import com.seltarix.sound.zsix.util.MyPermissionsUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.MediaModel;
import com.quexin.pickmedialib.PickerMediaContract;
import com.quexin.pickmedialib.PickerMediaParameter;
import com.quexin.pickmedialib.R;

import java.text.SimpleDateFormat;

public class LogActivity extends AdActivity {


    @BindView(com.npbgso.eaezdsc.hqevyba.R.id.topBar)
    QMUITopBarLayout topBar;
    @BindView(com.quexin.pickmedialib.R.id.bannerView)
    FrameLayout bannerView;
    @BindView(com.seltarix.sound.zsix.R.id.title)
    EditText et_title;
    @BindView(com.seltarix.sound.zsix.R.id.content)
    EditText et_content;
    @BindView(com.seltarix.sound.zsix.R.id.time)
    TextView time;
    @BindView(com.npbgso.eaezdsc.hqevyba.R.id.tv_title)
    TextView tvTitle;
    @BindView(com.npbgso.eaezdsc.hqevyba.R.id.ll_music)
    LinearLayout llMusic;

    private String title;
    private String content;
    private String path;

    /**
     * Registered in init and launched from the audio row after the permission check. Its first
     * picked item sets the shown name and the path.
     */
    ActivityResultLauncher<PickerMediaParameter> pickerMedia;

    private LogModel model1;

    /**
     * Copied from the intent in init, where a local of the same name shadows it; it defaults to 0.
     */
    private int mType;
    private long id;

    public static void showDetail(Context context, int type) {
        Intent intent = new Intent(context, LogActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Presets the audio path, so save can succeed without using the picker.
     */
    public static void showDetail(Context context, int type, String path) {
        Intent intent = new Intent(context, LogActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        topBar.setTitle("创建备忘录");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        // The right-hand button runs save, which finishes the screen only when validation passes.
        topBar.addRightTextButton("保存", com.seltarix.sound.zsix.R.id.top_bar_right_image).setOnClickListener(v -> save());

        int mType = getIntent().getIntExtra("type", 0);
        this.mType = mType;
        // Only types 0 and 1 change the audio row; any other type keeps the layout's visibility.
        switch (mType){
            case 0:
                llMusic.setVisibility(View.VISIBLE);
                break;
            case 1:
                llMusic.setVisibility(View.GONE);
                break;
        }

        // This is null when the screen is opened through the overload without a path.
        path = getIntent().getStringExtra("path");

        pickerMedia = registerForActivityResult(new PickerMediaContract(), result -> {
            if (result.isPicker()) {
                MediaModel mediaModel = result.getResultData().get(0);
                tvTitle.setText(mediaModel.getName());
                path = mediaModel.getPath();
            }
        });

        llMusic.setOnClickListener(v -> {
            // Asks for MANAGE_EXTERNAL_STORAGE first. The picker, limited to audio, opens only
            // from the granted callback.
            MyPermissionsUtils.requestPermissionsTurn(mActivity, new MyPermissionsUtils.HavePermissionListener() {
                @Override
                public void havePermission() {
                    pickerMedia.launch(new PickerMediaParameter().audio());
                }
            }, "android.permission.MANAGE_EXTERNAL_STORAGE");
        });

        // Shows the moment the screen opened; save formats its own, later timestamp.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd - HH:mm:ss");
        String nowTtime = simpleDateFormat.format(System.currentTimeMillis());
        time.setText(nowTtime);

        //展示第二层界面广告
        showSecondPageAd_TwoBanner(bannerView, findViewById(com.seltarix.sound.zsix.R.id.bannerView2));
    }

    private void save() {
        title = et_title.getText().toString();
        content = et_content.getText().toString();
        // Whitespace-only titles count as empty, while content may be blank.
        if (title.trim().isEmpty() || TextUtils.isEmpty(path)) {
            showErrorTip(topBar, "请添加标题和音频");
            return;
        }

        // The record keeps a full timestamp plus separate two-digit month (followed by 月) and day
        // strings, all taken from the clock at save time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd —— HH:mm:ss");
        String time = dateFormat.format(System.currentTimeMillis());
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM月");
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        String month = monthFormat.format(System.currentTimeMillis());
        String day = dayFormat.format(System.currentTimeMillis());

        // The two branches differ only in the stored type: 0 for type 0 and 1 for everything else,
        // so type 2 is saved as 1.
        if (mType == 0) {
            LogModel logModel = new LogModel();
            logModel.setPath(path);
            logModel.setMonth(month);
            logModel.setDate(time);
            logModel.setDay(day);
            logModel.setTitle(title);
            logModel.setContent(content);
            logModel.setType(0);
            logModel.save();
        } else {
            LogModel logModel = new LogModel();
            logModel.setPath(path);
            logModel.setMonth(month);
            logModel.setDate(time);
            logModel.setDay(day);
            logModel.setTitle(title);
            logModel.setContent(content);
            logModel.setType(1);
            logModel.save();
        }
        finish();
    }


    @Override
    protected int getContentViewId() {
        return com.seltarix.sound.zsix.R.layout.activity_log;
    }
}
