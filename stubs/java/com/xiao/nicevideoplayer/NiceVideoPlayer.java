// Small stand-in for NiceVideoPlayer (library com.xiao.nicevideoplayer, which no registry here serves):
// a FrameLayout that plays a url through android.media.MediaPlayer on a TextureView.
package com.xiao.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

public class NiceVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    /** Plays through android.media.MediaPlayer (the only kind this stand-in has). */
    public static final int TYPE_NATIVE = 222;
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final FrameLayout container;
    private int playerType = TYPE_NATIVE;
    private String url;
    private Map<String, String> headers;
    private TxVideoPlayerController controller;
    private TextureView textureView;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean fullScreen;
    private int savedOrientation;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayerType(int playerType) {
        // The type is stored but never read, so playback always goes through MediaPlayer, while
        // the library switches to IjkPlayer for its TYPE_IJK.
        this.playerType = playerType;
    }

    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public void setController(TxVideoPlayerController controller) {
        if (this.controller != null) container.removeView(this.controller);
        this.controller = controller;
        controller.setNiceVideoPlayer(this);
        container.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Opens the url and plays it; the picture appears once the TextureView has its surface. */
    public void start() {
        if (mediaPlayer != null || url == null) return;
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        container.addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            state("播放中");
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> fitVideo(width, height));
        mediaPlayer.setOnCompletionListener(mp -> state("播放完成"));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            state("播放出错 (" + what + ")");
            return true;
        });
        try {
            if (url.startsWith(ASSET_PREFIX)) {
                try (AssetFileDescriptor fd = getContext().getAssets().openFd(Uri.decode(url.substring(ASSET_PREFIX.length())))) {
                    mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            } else {
                mediaPlayer.setDataSource(getContext(), Uri.parse(url), headers);
            }
            if (surface != null) mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
            state("加载中");
        } catch (Exception e) {
            Log.w("NiceVideoPlayer", "cannot play " + url, e);
            state("无法播放");
        }
    }

    void togglePause() {
        if (mediaPlayer == null || !prepared) return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            state("已暂停");
        } else {
            mediaPlayer.start();
            state("播放中");
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /** Moves the picture over the whole window, in landscape, with the system bars hidden. */
    public void enterFullScreen() {
        Activity activity = activity();
        if (fullScreen || activity == null) return;
        fullScreen = true;
        savedOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        removeView(container);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (controller != null) controller.onFullScreenChanged(true);
    }

    public void exitFullScreen() {
        Activity activity = activity();
        if (!fullScreen) return;
        fullScreen = false;
        container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        ((ViewGroup) container.getParent()).removeView(container);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (activity != null) activity.setRequestedOrientation(savedOrientation);
        if (controller != null) controller.onFullScreenChanged(false);
    }

    /** Stops playing and frees the MediaPlayer and the surface; start() may be called again. */
    public void release() {
        if (fullScreen) exitFullScreen();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        if (textureView != null) {
            container.removeView(textureView);
            textureView = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        state("");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) mediaPlayer.setSurface(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /** Sizes the TextureView to the video's aspect ratio inside the container. */
    private void fitVideo(int videoWidth, int videoHeight) {
        int w = container.getWidth();
        int h = container.getHeight();
        if (textureView == null || videoWidth == 0 || videoHeight == 0 || w == 0 || h == 0) return;
        if ((long) w * videoHeight > (long) h * videoWidth) w = h * videoWidth / videoHeight;
        else h = w * videoHeight / videoWidth;
        textureView.setLayoutParams(new LayoutParams(w, h, Gravity.CENTER));
    }

    private void state(String text) {
        if (controller != null) controller.onStateChanged(text);
    }

    private Activity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
