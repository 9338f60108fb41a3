/*
 * Spinning white ring segment: a 270-degree arc with a 6-pixel stroke. An infinite linear animator
 * moves its start angle from 0 to 360 once per second. startAnim cancels any running animator and
 * restarts from 0. stopAnim cancels it and leaves the arc at its last angle.
 */
package com.taltetec.gov.wifiportal.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 转动的圆弧进度，startAnim 开始、stopAnim 停止
 */
public class AnimProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private ValueAnimator mAnimator;
    private float mAngle;

    public AnimProgressView(Context context) {
        this(context, null);
    }

    public AnimProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setColor(Color.WHITE);
    }

    public void startAnim() {
        // Cancelling first keeps at most one animator updating mAngle, so calling startAnim twice
        // does not double the redraws.
        stopAnim();
        mAnimator = ValueAnimator.ofFloat(0, 360);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke is inset on each side because the stroke is centred on the oval; in a
        // 100 px view the oval runs from 3 to 97, so the 6 px line stays inside.
        float half = mPaint.getStrokeWidth() / 2;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(mRect, mAngle, 270, false, mPaint);
    }
}
