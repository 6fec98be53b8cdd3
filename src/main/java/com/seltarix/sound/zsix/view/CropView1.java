/*
 * Builds the same kind of audio crop control, with two draggable sliders over a waveform image
 * whose positions become start and end times. Instead of shading the trimmed ends, it stretches
 * two highlight views between the sliders' centres, in a colour set by setViewColor, and the
 * slider and waveform images can be swapped. refreshView does its setup once: it insets the
 * waveform by a full slider width, records the drag bounds and sizes the highlights. Each slider
 * move then clamps the slider, calls refreshArea to resize the highlights and reports both times.
 * Touch-down asks the ancestors not to intercept, so an enclosing scrolling view does not take
 * over the drag.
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

public class CropView1 extends FrameLayout {

    private static final String TAG = CropView1.class.getSimpleName();

    private ImageView mCropMusic;
    private ImageView mCropLeft;
    private ImageView mCropRight;

    private View mMusicTop;
    private View mMusicBottom;

    /**
     * -1 means setListener has not run yet. Times are computed only while this is positive.
     */
    private int mDuration = -1; //音频总长度

    private int mStartTime; //起始时间 在音频总时长上的时间
    private int mEndTime; //结束时间 在音频总时长上的时间


    private Listener mListener;

    //左裁剪滑块按下时的触摸 x 坐标
    private float mLastLeftX;
    //右裁剪滑块按下时的触摸 x 坐标
    private float mLastRightX;

    //不可被裁剪区域 左边边界
    private float mLeftCutX;
    //不可被裁剪区域 右边边界
    private float mRightCutX;
    /**
     * Set at the end of refreshView so its setup runs once; nothing in this class clears it.
     */
    private boolean mIsRefreshView = false;


    public CropView1(Context context) {
        this(context, null);
    }

    public CropView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_crop1, this);
        mCropMusic = findViewById(R.id.iv_crop_music);
        mCropLeft = findViewById(R.id.iv_crop_left);
        mCropRight = findViewById(R.id.iv_crop_right);
        mMusicTop = findViewById(R.id.v_music_top);
        mMusicBottom = findViewById(R.id.v_music_bottom);
        initEvent();
    }


    public void setCropMusicResource(int resId) {
        mCropMusic.setImageResource(resId);

    }

    public void setCropLeftResource(int resId) {
        mCropLeft.setImageResource(resId);
    }

    public void setCropRightResource(int resId) {
        mCropRight.setImageResource(resId);
    }

    public void setViewColor(int color) {
        mMusicTop.setBackgroundColor(color);
        mMusicBottom.setBackgroundColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is what the parent offers, not the inset waveform's, so both sliders, which stand
        // beside the waveform's ends, lie inside the view. Height follows the left slider.
        setMeasuredDimension(getMeasuredWidth(), mCropLeft.getMeasuredHeight());
    }

    private void initEvent() {
        // Coordinates are in the slider's own frame, which moves with the slider. So the down
        // position stays the reference for every move, and mLastLeftX is not updated on
        // ACTION_MOVE.
        mCropLeft.setOnTouchListener((view, event) -> {
            float x = event.getX();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    // The request goes to the grandparent and is passed further up the hierarchy.
                    // If there is no parent, the resulting exception is caught and only printed.
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mLastLeftX = x;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float distance = x - mLastLeftX;
                // Left of the recorded bound snaps to the bound. Otherwise the slider may go right
                // only until its right edge touches the right slider.
                if (mCropLeft.getX() + distance < mLeftCutX) {  //如果移动距离小于不可被裁剪区域
                    mCropLeft.setX(mLeftCutX);
                } else { //可裁剪区域
                    mCropLeft.setX(Math.min(mCropLeft.getX() + distance, mCropRight.getX() - mCropLeft.getWidth()));
                }


                // Highlights are resized before the times are reported, so a listener sees the
                // moved slider and highlights together.
                refreshArea();

                if (mListener != null && mDuration > 0) {
                    // Start is the slider X as a share of the right bound, times the duration: X
                    // 200, bound 800 and duration 60000 give 15000.
                    mStartTime = mCropLeft.getX() == 0 ? 0 : (int) (mCropLeft.getX() / mRightCutX * mDuration);
                    mListener.onUpdateTime(mStartTime, mEndTime);
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                try {
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return true;
        });

        mCropRight.setOnTouchListener((view, event) -> {
            float x = event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mLastRightX = x;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float distance = x - mLastRightX;
                if (mCropRight.getX() + distance > mRightCutX) {  //如果移动距离移出不可被裁剪区域
                    mCropRight.setX(mRightCutX);
                } else {
                    // The right slider may come no closer to the left slider's X than the left
                    // slider's width.
                    mCropRight.setX(Math.max(mCropRight.getX() + distance, mCropLeft.getX() + mCropLeft.getWidth()));
                }

                refreshArea();

                if (mListener != null && mDuration > 0) {
                    // End is the duration minus the share cut off on the right: bound 800, X 600
                    // and duration 60000 give 60000 - 15000 = 45000. Sitting exactly on the bound
                    // gives the full duration.
                    mEndTime = mCropRight.getX() == mRightCutX ? mDuration :
                            (int) (mDuration - ((mRightCutX - mCropRight.getX()) / mRightCutX * mDuration));
                    mListener.onUpdateTime(mStartTime, mEndTime);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                try {
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            return true;
        });
    }

    /**
     * The highlights run from the left slider's centre to the right slider's centre. With slider
     * width 40, left X 100 and right X 500, x is 120 and w is 400, so they end at 520, the right
     * slider's centre.
     */
    private void refreshArea() {
        int w = (int) (mCropRight.getX() - mCropLeft.getX());
        float x = mCropLeft.getX() + mCropLeft.getWidth() / 2f;

        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) mMusicTop.getLayoutParams();
        topParams.width = w;
        mMusicTop.setLayoutParams(topParams);
        mMusicTop.setX(x);

        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) mMusicBottom.getLayoutParams();
        bottomParams.width = w;
        mMusicBottom.setLayoutParams(bottomParams);
        mMusicBottom.setX(x);
    }

    public void refreshView() {
        // A second call returns at once, so the bounds recorded the first time stay fixed even if
        // the view is laid out again.
        if (mIsRefreshView) return;

        // This reads widths and positions, so the first call has to come after layout; otherwise
        // the margin and bounds it records are 0.
        int margin = mCropLeft.getWidth();
        RelativeLayout.LayoutParams cropMusicParams = (RelativeLayout.LayoutParams) mCropMusic.getLayoutParams();
        cropMusicParams.setMarginStart(margin);
        cropMusicParams.setMarginEnd(margin);
        mCropMusic.setLayoutParams(cropMusicParams);

        mLeftCutX = mCropLeft.getX();
        mRightCutX = mCropRight.getX();

        Log.i(TAG, "mLeftCutX=" + mLeftCutX +
                ", mRightCutX=" + mRightCutX);

        // Width equals the right bound and x is half a slider width. That is what refreshArea
        // gives with the left slider at X 0 and the right one on its bound, so the highlight
        // covers the full range.
        int w = (int) (mRightCutX);

        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) mMusicTop.getLayoutParams();
        topParams.width = w;
        mMusicTop.setLayoutParams(topParams);
        mMusicTop.setX(margin / 2f);

        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) mMusicBottom.getLayoutParams();
        bottomParams.width = w;
        mMusicBottom.setLayoutParams(bottomParams);
        mMusicBottom.setX(margin / 2f);
        mIsRefreshView = true;
    }

    /**
     * Resets times to 0 through duration and draws highlights and sliders at the recorded bounds,
     * the same full span refreshView sets up.
     */
    private void setDuration(int duration) {
        mDuration = duration;
        mStartTime = 0;
        mEndTime = mDuration;

        mLastLeftX = 0;
        mLastRightX = 0;

        int margin = mCropLeft.getWidth();

        int w = (int) (mRightCutX);

        ViewGroup.LayoutParams topParams = mMusicTop.getLayoutParams();
        topParams.width = w;
        mMusicTop.setLayoutParams(topParams);
        mMusicTop.setX(margin / 2f);

        ViewGroup.LayoutParams bottomParams = mMusicBottom.getLayoutParams();
        bottomParams.width = w;
        mMusicBottom.setLayoutParams(bottomParams);
        mMusicBottom.setX(margin / 2f);

        mCropLeft.setX(mLeftCutX);
        mCropRight.setX(mRightCutX);
    }

    public void setListener(int duration, Listener listener) {
        // Only the first call stores the listener; later calls keep it and reset to the new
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
