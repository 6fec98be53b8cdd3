// Small stand-in for TxVideoPlayerController (library com.xiao.nicevideoplayer, which no registry here serves):
// a plain overlay with the title, a state line and a full-screen switch, built in code.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TxVideoPlayerController extends FrameLayout {

    private final TextView title;
    private final TextView state;
    private final TextView fullScreen;
    private NiceVideoPlayer player;

    public TxVideoPlayerController(Context context) {
        super(context);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        title = label(context, pad);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        state = label(context, pad);
        addView(state, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        fullScreen = label(context, pad);
        fullScreen.setText("全屏");
        addView(fullScreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        fullScreen.setOnClickListener(v -> {
            if (player == null) return;
            if (player.isFullScreen()) player.exitFullScreen();
            else player.enterFullScreen();
        });
        // A tap on the picture pauses or resumes.
        setOnClickListener(v -> {
            // The library's own controller uses this tap to show or hide its top and bottom bars
            // while a video plays, not to pause.
            if (player != null) player.togglePause();
        });
    }

    private static TextView label(Context context, int pad) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0x80000000);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        return view;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    void setNiceVideoPlayer(NiceVideoPlayer player) {
        this.player = player;
    }

    /** Shows what the player is doing: preparing, playing, paused, completed or an error. */
    void onStateChanged(String text) {
        state.setText(text);
    }

    void onFullScreenChanged(boolean full) {
        fullScreen.setText(full ? "退出全屏" : "全屏");
    }
}
