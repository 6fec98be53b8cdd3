/*
 * A consent dialog whose only entry point is showPrivacy, because the constructor is private.
 * showPrivacy checks the stored flag and shows the dialog only when the flag is not set. onCreate
 * builds the message with two tappable spans that open PrivacyActivity. The agree and disagree
 * buttons dismiss the dialog and pass the choice to the listener. Only agreeing writes the flag,
 * so after a refusal the next showPrivacy shows the dialog again.
 */
package com.seltarix.sound.zsix.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.activity.PrivacyActivity;
import com.seltarix.sound.zsix.util.SharedPreferencesUtils;

/**
 * First-start consent dialog with links to the privacy policy and the user agreement. Agreeing is
 * stored, so the dialog shows only until the user has agreed once.
 */
public class PrivacyDialog extends Dialog {

    private static final String SP_NAME = "privacy";
    private static final String KEY_AGREE = "isAgreePrivacy";

    private final Activity mActivity;
    private final OnClickBottomListener mListener;

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    /**
     * Returns false when consent is already stored (no dialog); otherwise shows the dialog and
     * returns true, and the listener gets the user's choice.
     */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        // The default of false covers a first start, when nothing has been stored yet.
        if (new SharedPreferencesUtils(activity, SP_NAME).getValue(KEY_AGREE, false)) {
            return false;
        }
        new PrivacyDialog(activity, listener).show();
        return true;
    }

    private PrivacyDialog(Activity activity, OnClickBottomListener listener) {
        super(activity, R.style.CustomDialog);
        mActivity = activity;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.dialog_privacy);
        // Only the two buttons close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView content = findViewById(R.id.tv_content);
        String policy = "《隐私政策》";
        String agreement = "《用户协议》";
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append("欢迎使用").append(mActivity.getString(R.string.app_name))
                .append("！我们非常重视您的个人信息和隐私保护。在使用前，请您仔细阅读");
        appendLink(text, policy, PrivacyActivity.ShowPolicy);
        text.append("和");
        appendLink(text, agreement, PrivacyActivity.ShowUserAgreement);
        text.append("，了解我们如何收集、使用和保护您的信息。点击“同意”即表示您已阅读并同意上述内容。");
        content.setText(text);
        // A ClickableSpan reacts to taps only when the TextView uses LinkMovementMethod. The
        // transparent highlight removes the coloured box drawn behind a tapped link.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setHighlightColor(Color.TRANSPARENT);

        findViewById(R.id.btn_agree).setOnClickListener(v -> {
            // The flag is written before the listener runs, so a listener that calls showPrivacy
            // again already sees the consent.
            new SharedPreferencesUtils(mActivity, SP_NAME).putValue(KEY_AGREE, true);
            dismiss();
            if (mListener != null) {
                mListener.onPositiveClick();
            }
        });
        findViewById(R.id.btn_disagree).setOnClickListener(v -> {
            // Nothing is stored here, so consent stays unrecorded.
            dismiss();
            if (mListener != null) {
                mListener.onNegtiveClick();
            }
        });
    }

    private void appendLink(SpannableStringBuilder text, String link, final int type) {
        // start is taken before appending, so the span covers exactly the link text.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from joining the link.
        int start = text.length();
        text.append(link);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The type constant passed in decides which document PrivacyActivity shows.
                PrivacyActivity.showRule(mActivity, type);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Replaces the default link look with a fixed colour and no underline.
                ds.setColor(Color.parseColor("#3D7EFF"));
                ds.setUnderlineText(false);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
