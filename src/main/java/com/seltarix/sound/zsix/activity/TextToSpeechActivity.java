/*
 * Reads text from an input field and speaks it with the platform TextToSpeech engine once a video
 * ad has closed. init creates both the platform engine and an iFlytek SpeechSynthesizer, and
 * onDestroy shuts both down. The synthesizer side has its own parameter setup, in which
 * mEngineType picks cloud or local mode, plus callbacks that record progress and report states as
 * toasts. The start button only shows the ad; the speaking happens in adCloseCallBack.
 */
package com.seltarix.sound.zsix.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.seltarix.sound.zsix.App;
import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.ad.AdActivity;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.Locale;

public class TextToSpeechActivity extends AdActivity {

    @BindView(com.npbgso.eaezdsc.hqevyba.R.id.topBar)
    QMUITopBarLayout topBar;
    @BindView(R.id.et_text)
    EditText etText;
    @BindView(R.id.start)
    QMUIAlphaTextView start;
    /**
     * The value cloud selects the online branch in setParam; any other value selects the local
     * one.
     */
    private String mEngineType = "cloud";
    private int type = -1;
    private TextToSpeech textToSpeech;
    private SharedPreferences mSharedPreferences;
    // 语音合成对象
    private SpeechSynthesizer mTts;
    private Toast mToast;
    // 语音选择
    private String voicer = "xiaoyan";
    private String[] mCloudVoicersEntries;
    private String[] mCloudVoicersValue;

    // 缓冲进度
    private int mPercentForBuffering = 0;
    // 播放进度
    private int mPercentForPlaying = 0;
    private File pcmFile;
    private RadioGroup mRadioGroup;
    private String texts = "";
    private Disposable mDisposable;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_text_to_speech;
    }

    @Override
    protected void init() {
        topBar.setTitle("文字转语音");
        //左上角返回图标
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());

        mTts = SpeechSynthesizer.createSynthesizer(mActivity, mTtsInitListener);
        // The language is set inside onInit, once the engine is ready. Any result other than
        // LANG_COUNTRY_AVAILABLE or LANG_AVAILABLE only shows a toast, and speaking is still
        // attempted later.
        textToSpeech = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                int result = textToSpeech.setLanguage(Locale.CHINA);
                if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE
                        && result != TextToSpeech.LANG_AVAILABLE) {
                    Toast.makeText(mContext, "TTS暂时不支持这种语音的朗读！",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The button only starts the ad; the text is read after the ad closes.
        start.setOnClickListener(v -> showVideoAd());
    }

    @Override
    protected void adCloseCallBack() {
        // Runs on the UI thread after the ad close handling; hides the keyboard, then stops with a
        // tip if the field is empty.
        topBar.post(new Runnable() {
            @Override
            public void run() {
                QMUIKeyboardHelper.hideKeyboard(etText);
                String s = etText.getText().toString();
                if (s.isEmpty()) {
                    showNormalTip(topBar, "请输入文字内容");
                    return;
                }
                // QUEUE_ADD appends to anything still being spoken instead of cutting it off; no
                // parameters or utterance id are passed.
                textToSpeech.speak(s, TextToSpeech.QUEUE_ADD, null, null);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both speech engines hold a service connection to this screen until they are shut down.
        textToSpeech.shutdown();
        mTts.destroy();
    }

    /**
     * Reports the synthesizer's init result; any non-zero code is shown in a toast together with
     * the code.
     */
    private InitListener mTtsInitListener = code -> {
        Log.d("8899", "InitListener init() code = " + code);
        if (code != 0) {
            showTip("初始化失败,错误码：" + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
        }
    };


    /**
     * Clears earlier synthesizer parameters, then sets the engine mode; cloud mode also sets the
     * voice and puts speed, pitch and volume at 50. Both modes share the stream, audio-focus and
     * PCM save settings, and the PCM is written to tts.pcm in the app's external msc files folder.
     */
    private void setParam() {
        mTts.setParameter("params", null);
        // 根据合成引擎设置相应参数
        if (mEngineType.equals("cloud")) {
            mTts.setParameter("engine_type", "cloud");
            mTts.setParameter("tts_data_notify", "1");
            // 设置在线合成发音人
            mTts.setParameter("voice_name", voicer);
            // 设置合成语速
            mTts.setParameter("speed", "50");
            // 设置合成音调
            mTts.setParameter("pitch", "50");
            // 设置合成音量
            mTts.setParameter("volume", "50");
        } else {
            mTts.setParameter("engine_type", "local");
            // 本地合成发音人留空
            mTts.setParameter("voice_name", "");
        }
        // 设置播放音频流类型
        mTts.setParameter("stream_type", "3");
        // 播放合成音频时不请求音频焦点
        mTts.setParameter("request_audio_focus", "false");
        // 设置音频保存格式和路径
        mTts.setParameter("audio_format", "pcm");
        mTts.setParameter("tts_audio_path", mActivity.getExternalFilesDir("msc").getAbsolutePath() + "/tts.pcm");
    }

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            showTip("开始播放");
        }

        @Override
        public void onSpeakPaused() {
            showTip("暂停播放");
        }

        @Override
        public void onSpeakResumed() {
            showTip("继续播放");
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            // 合成进度
            mPercentForBuffering = percent;
            Log.e("MscSpeechLog_", "percent =" + percent);
            //percent：合成进度 beginPos:播放音频在文本中开始播放的位置 endPos：播放音频在文本的结束位置

        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度
            mPercentForPlaying = percent;
            Log.e("MscSpeechLog_", "percent =" + percent);
            //beginPos:播放音频在文本中开始播放的位置 endPos：播放音频在文本的结束位置

        }

        @Override
        public void onCompleted(SpeechError error) {
            showTip("播放完成");
            // Completion is toasted first; an error then replaces that toast with its description,
            // since showTip cancels the previous one.
            if (error != null) {
                showTip(error.getPlainDescription(true));

            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // 会话id
            if (20001 == eventType) {
                String sid = obj.getString("session_id");
                Log.d("8899", "session id =" + sid);
            }

            // 合成音频数据
            if (21001 == eventType) {
                byte[] buf = obj.getByteArray("buffer");
                Log.e("8899", "EVENT_TTS_BUFFER = " + buf.length);
            }
        }
    };

    /**
     * Moves onto the UI thread so listener callbacks can call it from any thread, and cancels the
     * previous toast so only the latest message stays visible.
     */
    private void showTip(final String text) {
        this.mActivity.runOnUiThread(() -> {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT);
            mToast.show();
        });
    }
}
