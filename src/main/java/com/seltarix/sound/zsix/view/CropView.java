/*
 * Shows an audio waveform image with a draggable slider at each end and turns the slider positions
 * into a start and end time within a total duration. refreshView, run after layout, insets the
 * waveform by half a slider width and records where the sliders stand as the drag bounds. After
 * that, the touch listeners keep each slider within those bounds and short of the other slider,
 * size the overlay over the trimmed part, and report both times to the Listener. setListener
 * supplies the duration, and each later call resets sliders, overlays and times to the full range.
 */
package com.seltarix.sound.zsix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seltarix.sound.zsix.R;

public class CropView extends FrameLayout {
    private static final String TAG = CropView.class.getSimpleName();

    private ImageView mCropMusic;
    private ImageView mCropLeft;
    private ImageView mCropRight;
    private View mMusicLeft;
    private View mMusicRight;

    /**
     * -1 means setListener has not run yet; times are only computed and reported while this is
     * positive.
     */
    private int mDuration = -1; //音频总长度
    private int mStartTime; //起始时间 在音频总时长上的时间
    private int mEndTime; //结束时间 在音频总时长上的时间


    /**
     * Set only by the first setListener call.
     */
    private Listener mListener;

    //左裁剪滑块按下时的触摸 x 坐标
    private float mLastLeftX;
    //右裁剪滑块按下时的触摸 x 坐标
    private float mLastRightX;

    //不可被裁剪区域 左边边界
    private float mLeftCutX;
    //不可被裁剪区域 右边边界
    private float mRightCutX;


    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_crop, this);
        mCropMusic = findViewById(R.id.iv_crop_music);
        mCropLeft = findViewById(R.id.iv_crop_left);
        mCropRight = findViewById(R.id.iv_crop_right);
        mMusicLeft = findViewById(R.id.v_music_left);
        mMusicRight = findViewById(R.id.v_music_right);
        initEvent();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is what the parent offers, not the inset waveform's, so both sliders, which stand
        // beside the waveform's ends, lie inside the view. Height follows the left slider.
        setMeasuredDimension(getMeasuredWidth(), mCropLeft.getMeasuredHeight());
    }

    private void initEvent() {
        // event.getX() is measured in the slider's own coordinates, which shift as the slider
        // moves, so the down position stays the reference for every move and mLastLeftX is not
        // updated on ACTION_MOVE.
        mCropLeft.setOnTouchListener((view, event) -> {
            float x = event.getX();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mLastLeftX = x;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float distance = x - mLastLeftX;
                // Left of the recorded bound snaps to the bound; otherwise the slider may go right
                // only until its right edge touches the right slider.
                if (mCropLeft.getX() + distance < mLeftCutX) {  //如果移动距离小于不可被裁剪区域
                    mCropLeft.setX(mLeftCutX);
                } else { //可裁剪区域
                    mCropLeft.setX(Math.min(mCropLeft.getX() + distance, mCropRight.getX() - mCropLeft.getWidth()));
                }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMusicLeft.getLayoutParams();
                params.width = (int) mCropLeft.getX();
                mMusicLeft.setLayoutParams(params);

                if (mListener != null && mDuration > 0) {
                    // Start is the slider X as a share of the right bound, times the duration: X
                    // 200, mRightCutX 800 and duration 60000 give 15000. The end time sent is
                    // whatever the right slider last set.
                    mStartTime = mCropLeft.getX() == 0 ? 0 : (int) (mCropLeft.getX() / mRightCutX * mDuration);
                    mListener.onUpdateTime(mStartTime, mEndTime);
                }
            }

            return true;
        });

        mCropRight.setOnTouchListener((view, event) -> {
            float x = event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mLastRightX = x;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float distance = x - mLastRightX;
                if (mCropRight.getX() + distance > mRightCutX) {  //如果移动距离移出不可被裁剪区域
                    mCropRight.setX(mRightCutX);
                } else {
                    // The right slider may not come closer to the left slider's X than the left
                    // slider's width.
                    mCropRight.setX(Math.max(mCropRight.getX() + distance, mCropLeft.getX() + mCropLeft.getWidth()));
                }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMusicRight.getLayoutParams();
                // The tail overlay is the waveform width minus the slider X.
                params.width = (int) (mCropMusic.getWidth() - mCropRight.getX());
                mMusicRight.setLayoutParams(params);

                if (mListener != null && mDuration > 0) {
                    // End is the duration minus the share cut off on the right: mRightCutX 800, X
                    // 600 and duration 60000 give 60000 - 15000 = 45000. A slider exactly on the
                    // bound gives the full duration without float rounding.
                    mEndTime = mCropRight.getX() == mRightCutX ? mDuration :
                            (int) (mDuration - ((mRightCutX - mCropRight.getX()) / mRightCutX * mDuration));
                    mListener.onUpdateTime(mStartTime, mEndTime);
                }
            }

            return true;
        });
    }

    public void setCropMusicResource(int resId) {
        mCropMusic.setImageResource(resId);
    }

    /**
     * Reads view sizes and positions, so it only works after layout, when getWidth() is no longer
     * 0. It must also run before any drag, because the bounds start at 0 and the clamps and time
     * formulas divide by or compare against them.
     */
    public void refreshView() {
        // Half a slider width of inset puts the centre of a slider at X 0 over the waveform's
        // start.
        int margin = mCropLeft.getWidth() / 2;

        RelativeLayout.LayoutParams cropMusicParams = (RelativeLayout.LayoutParams) mCropMusic.getLayoutParams();
        cropMusicParams.setMarginStart(margin);
        cropMusicParams.setMarginEnd(margin);
        mCropMusic.setLayoutParams(cropMusicParams);

        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) mMusicLeft.getLayoutParams();
        leftParams.height = mCropMusic.getHeight();
        leftParams.setMarginStart(margin);
        leftParams.setMarginEnd(margin);
        mMusicLeft.setLayoutParams(leftParams);

        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) mMusicRight.getLayoutParams();
        rightParams.height = mCropMusic.getHeight();
        rightParams.setMarginStart(margin);
        rightParams.setMarginEnd(margin);
        mMusicRight.setLayoutParams(rightParams);

        // Whatever positions the sliders hold now become the drag bounds.
        mLeftCutX = mCropLeft.getX();
        mRightCutX = mCropRight.getX();

        Log.i(TAG, "mLeftCutX=" + mLeftCutX +
                ", mRightCutX=" + mRightCutX);
    }

    private void setDuration(int duration) {
        mDuration = duration;
        mStartTime = 0;
        mEndTime = mDuration;

        mLastLeftX = 0;
        mLastRightX = 0;

        ViewGroup.LayoutParams leftParams = mMusicLeft.getLayoutParams();
        leftParams.width = 0;
        mMusicLeft.setLayoutParams(leftParams);

        ViewGroup.LayoutParams rightParams = mMusicRight.getLayoutParams();
        rightParams.width = 0;
        mMusicRight.setLayoutParams(rightParams);

        mCropLeft.setX(mLeftCutX);
        mCropRight.setX(mRightCutX);
    }

    public void setListener(int duration, Listener listener) {
        // Only the first call stores the listener; later calls keep it and just reset to the new
        // duration through setDuration.
        if (mDuration == -1) {
            mDuration = duration;
            mEndTime = mDuration;
            mListener = listener;
        } else {
            setDuration(duration);
        }
    }

    public interface Listener {
        void onUpdateTime(int startTime, int endTime);
    }
}
