/*
 * Draws a 240-degree gauge that starts at 150 degrees. The static part is a thin outer arc and a
 * thicker inner arc with 61 tick marks. For progress 1 to 60 it also draws a gradient arc over the
 * inner track, with a solid dot and a translucent halo at its tip. All sizes come from the
 * measured size and the screen density in onMeasure, so drawing relies on a measure pass having
 * run first. setProgress animates the stored value from 0 to the target and redraws on each step,
 * and the tip colour is looked up from a step table and blended between neighbouring gradient
 * stops.
 */
package com.taltetec.gov.wifiportal.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class CustomEnvironmentView extends View {


    private Paint mCirclePaint;
    private Paint mDialPaint;
    private Paint mRingPaint;
    private Paint mEndCirclePaint;
    private Paint mEndAlphaCirclePaint;

    /**
     * Colour stops paired index by index with gradientPosition; SweepGradient needs both arrays to
     * be the same length.
     */
    private int[] gradientColor = new int[]{Color.parseColor("#FF2021"),Color.parseColor("#00E6FF"),Color.parseColor("#1EE8EE"),
            Color.parseColor("#8EFA6F"),Color.parseColor("#F1FA0E"),Color.parseColor("#FF8013"),Color.parseColor("#FF6021"),
            Color.parseColor("#FF3021")};

    /**
     * Fractions of a full turn measured clockwise from 3 o'clock, not from the arc's start. The
     * arc from 150 to 390 degrees therefore covers positions from about 0.417 up to 1.0, then 0 to
     * about 0.083.
     */
    private float[] gradientPosition = new float[]{0f,0.4f,0.5f,0.6f,0.7f,0.8f,0.9f,1f};

    private int[] centerPoint = new int[2];
    private int progress = 0;

    private int outCircleWidth = 0;
    private int outCircleRadius = 0;
    private int inCircleRadius = 0;
    private int inCircleWidth = 0;
    /**
     * Canvas angles are in degrees, start at 3 o'clock and increase clockwise. 150 + 240 ends at
     * 390, which is the same direction as 30 degrees.
     */
    private int startAngle = 150;
    private int allAngle = 240;
    /**
     * Both of these are zero here because inCircleWidth is still zero; initValues recomputes them.
     */
    private int endCircleRadius = inCircleWidth;
    private int endAlphaCircleRadius = inCircleWidth * 2;

    private int dialCount = 0;
    private int dialPer = 0;
    private int dialLongLength = 0;
    private int dialShortLength = 0;
    private int dialRadius = 0;


    private int outCircleColor = Color.parseColor("#94E2FE");
    private int innerCircleColor = Color.parseColor("#5FBCFE");

    public CustomEnvironmentView(Context context) {
        this(context,null);
    }

    public CustomEnvironmentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mDialPaint = new Paint();
        mDialPaint.setAntiAlias(true);
        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mEndCirclePaint = new Paint();
        mEndCirclePaint.setAntiAlias(true);
        mEndAlphaCirclePaint = new Paint();
        mEndAlphaCirclePaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initValues();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStatic(canvas);
        drawDynamic(canvas);
    }

    private void initValues(){
        int measureWidth = getMeasuredWidth();
        int measureHeight = getMeasuredHeight();
        float density = getContext().getResources().getDisplayMetrics().density;
        // Example at density 3: outCircleWidth = (int) 6.5 = 6, inCircleWidth = 12, the end dot's
        // radius is 12 and the halo's radius is 24.
        outCircleWidth = (int) (2*density+0.5f);
        inCircleWidth = outCircleWidth * 2;
        endCircleRadius = inCircleWidth;
        endAlphaCircleRadius = inCircleWidth * 2;
        int minLength = measureWidth > measureHeight ? measureHeight : measureWidth;
        centerPoint[0] = measureWidth/2;
        centerPoint[1] = measureHeight/2;
        outCircleRadius = minLength/2 -outCircleWidth;
        int outAndInDistance = inCircleWidth+outCircleWidth;
        // Radii are measured to the centre of each stroke. For a 300x400 view at density 3:
        // outCircleRadius = 150 - 6 = 144, inCircleRadius = 144 - 18 - 6 - 3 = 117, and dialRadius
        // = 117 - 6 = 111.
        inCircleRadius = outCircleRadius-outAndInDistance-inCircleWidth/2-outCircleWidth/2;
        dialCount = 60;
        dialPer = 10;
        dialLongLength = inCircleWidth;
        dialShortLength = outCircleWidth;
        dialRadius = inCircleRadius-inCircleWidth/2;
    }

    /**
     * 画动态部分：根据当前进度翻圈、进度末端的圆、末端的半透明的圆
     */
    private void drawDynamic(Canvas canvas){
        // Progress outside 1..60 draws only the static gauge. A setProgress target above 60
        // therefore shows the moving arc only while the animated value is still at most 60.
        if(progress>0&&progress<=60){
            // Each progress step is 240 / 60 = 4 degrees, so progress 15 sweeps a 60-degree arc.
            int currentAngle = (int) ((allAngle/(dialCount*1f)) * progress);
            drawRingWithGradient(startAngle,currentAngle,inCircleWidth,inCircleRadius,canvas);
            drawEndCircle(progress,inCircleRadius,canvas);
            drawEndAlphaCircle(progress,inCircleRadius,canvas);
        }
    }

    private void drawEndAlphaCircle(int progress, int radius, Canvas canvas) {
        int currentColor = getColor(getCurrentFloat(progress));
        mEndAlphaCirclePaint.setColor(currentColor);
        // The alpha is set after setColor because setColor also replaces the alpha. 255 * 4 / 10
        // is 102 in integer arithmetic.
        mEndAlphaCirclePaint.setAlpha(255*4/10);
        // The tip sits at startAngle plus the swept angle; progress 15 puts it at 210 degrees on
        // the inner track's centre line.
        int currentAngle = (int) ((allAngle/(dialCount*1f)) * progress)+startAngle;
        int[] point = getPointFromAngleAndRadius(currentAngle,radius);
        canvas.drawCircle(point[0],point[1],endAlphaCircleRadius,mEndAlphaCirclePaint);
    }

    /**
     * Maps progress to a fixed stop position in steps, not continuously. 1..10 gives 0.4, 11..20
     * gives 0.5, and so on up to 51..55, which gives 0.9. 56..60 gives position 0, and any other
     * value also gives 0.
     */
    private float getCurrentFloat(int progress) {
        float currentFloat = 0;
        if(progress>0&&progress<=10){
            currentFloat = gradientPosition[1];
        }else if(progress>10&&progress<=20){
            currentFloat = gradientPosition[2];
        }else if(progress>20&&progress<=30){
            currentFloat = gradientPosition[3];
        }else if(progress>30&&progress<=40){
            currentFloat = gradientPosition[4];
        }else if(progress>40&&progress<=50){
            currentFloat = gradientPosition[5];
        }else if(progress>50&&progress<=55){
            currentFloat = gradientPosition[6];
        }else if(progress>55&&progress<=60){
            currentFloat = gradientPosition[0];
        }
        return currentFloat;
    }

    private void drawEndCircle(int progress, int radius, Canvas canvas) {
        int currentColor = getColor(getCurrentFloat(progress));
        mEndCirclePaint.setColor(currentColor);
        int currentAngle = (int) ((allAngle/(dialCount*1f)) * progress)+startAngle;
        int[] point = getPointFromAngleAndRadius(currentAngle,radius);
        canvas.drawCircle(point[0],point[1],endCircleRadius,mEndCirclePaint);
    }

    /**
     * 画静态背景
     */
    private void drawStatic(Canvas canvas){
        drawCircle(startAngle,allAngle,outCircleWidth,outCircleRadius,outCircleColor,canvas);
        drawCircle(startAngle,allAngle,inCircleWidth,inCircleRadius,innerCircleColor,canvas);
        // Ticks are inset by 2 degrees at each end, so they span 152 to 388 degrees.
        drawDial(startAngle+2,allAngle-4,dialCount,dialPer,dialLongLength,dialShortLength,dialRadius,canvas);
    }

    /**
     * 画渐变上色的圆形
     */
    private void drawRingWithGradient(int startAngle, int allAngle,int width, int radius, Canvas canvas) {
        mRingPaint.setStrokeWidth(width);
        mRingPaint.setStyle(Paint.Style.STROKE);
        // The shader is rebuilt on every draw from the current centre.
        SweepGradient sweepGradient = new SweepGradient(centerPoint[0],centerPoint[1],gradientColor,gradientPosition);
        mRingPaint.setShader(sweepGradient);
        RectF oval = new RectF(centerPoint[0]-radius,centerPoint[1]-radius,centerPoint[0]+radius,centerPoint[1]+radius);
        canvas.drawArc(oval,startAngle,allAngle,false,mRingPaint);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Each call starts a new animator from 0 to the given value over 1500 ms. Earlier animators
     * are not kept, so overlapping calls all keep writing progress until they finish.
     */
    public void setProgress(int progress) {
        final ValueAnimator animator = ValueAnimator.ofInt(0,progress);
        animator.setDuration(1500);
        animator.setRepeatCount(0);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CustomEnvironmentView.this.progress = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * 画刻度
     */
    private void drawDial(int startAngle, int allAngle, int dialCount, int per, int longLength, int shortLength, int radius, Canvas canvas) {
        for (int i = 0; i <= dialCount; i++) {
            // Tick angles are truncated to whole degrees: 236 / 60 is about 3.93, so tick 1 lands
            // at 155 degrees.
            int currentAngle = (startAngle+(int) ((allAngle/(dialCount*1f)) * i));
            // Every per-th tick, including the first and the last, is long and drawn at the full
            // outer width; the others are short and half as wide. Each tick runs from radius
            // inward toward the centre.
            if(i%per==0){
                drawSingleDial(currentAngle,longLength,radius,outCircleWidth,canvas);
            }else{
                drawSingleDial(currentAngle,shortLength,radius,outCircleWidth/2,canvas);
            }
        }
    }

    private void drawSingleDial(int angle,int length,int radius,int width,Canvas canvas){
        int[] startP = getPointFromAngleAndRadius(angle,radius);
        int[] endP = getPointFromAngleAndRadius(angle,radius-length);
        mDialPaint.setColor(innerCircleColor);
        mDialPaint.setStrokeWidth(width);
        canvas.drawLine(startP[0],startP[1],endP[0],endP[1],mDialPaint);
    }

    /**
     * 画一个自定义颜色的圆
     */
    private void drawCircle(int startAngle,int allAngle,int width,int radius,int color,Canvas canvas){
        mCirclePaint.setStrokeWidth(width);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(color);
        RectF oval = new RectF(centerPoint[0]-radius,centerPoint[1]-radius,centerPoint[0]+radius,centerPoint[1]+radius);
        canvas.drawArc(oval,startAngle,allAngle,false,mCirclePaint);
    }

    /**
     * 根据角度和半径获取点坐标
     */
    private int[] getPointFromAngleAndRadius(int angle, int radius) {
        // Converts degrees to radians. Screen y points down, so positive sines move the point
        // down, which matches Canvas's clockwise angles; both coordinates are truncated to int.
        double theta = angle * Math.PI / 180;
        double x = radius * Math.cos(theta)+centerPoint[0];
        double y = radius * Math.sin(theta)+centerPoint[1];
        return new int[]{(int) x,(int) y};
    }

    /**
     * 根据跑动点获取渐变颜色
     */
    public int getColor(float radio){
        // Returns the last colour for 1 or more. Otherwise it takes the first stop at or above
        // radio and blends toward it from the previous stop: 0.45 falls between 0.4 and 0.5,
        // giving scale 0.5. Exact stop values resolve at scale 0 to the previous stop's colour, so
        // 0.5 gives gradientColor[1], and values of 0 or less give gradientColor[0].
        int currentColor = 0;
        double num = radio;
        if(num>=1){
            currentColor = gradientColor[gradientColor.length - 1];
        }else{
            for (int i = 0; i < gradientPosition.length; i++) {
                if (num <= gradientPosition[i]) {
                    if (i == 0) {
                        currentColor = gradientColor[0];
                    } else {
                        int startColor = gradientColor[i - 1];
                        int endColor = gradientColor[i];
                        float value = getAreaRadio(radio, gradientPosition[i - 1], gradientPosition[i]);
                        currentColor = getColorFrom(startColor, endColor, value);
                    }
                    break;
                }
                currentColor = -1;
            }
        }
        return currentColor;
    }

    public  float getAreaRadio(float value,float start,float end){
        // Returns where value sits between start and end, for example (0.45, 0.4, 0.5) gives 0.5.
        // Equal bounds give Infinity or NaN.
        return (value - start) / (end - start);
    }

    /**
     * ARGB分离,根据提供的起始颜色\最终颜色以及所在位置比例计算出中间颜色
     * @param scale     渐变的位置比例
     */
    public  int getColorFrom(int c1,int c2,float scale){
        // Alpha is forced to opaque, and each channel is blended separately with +0.5 rounding.
        // Scale 0 returns c1's channels and scale 1 returns c2's.
        int a = 255;
        int r1 = Color.red(c1);
        int b1 = Color.blue(c1);
        int g1 = Color.green(c1);

        int r2 = Color.red(c2);
        int b2 = Color.blue(c2);
        int g2 = Color.green(c2);

        //根据比例计算出目标颜色
        int r = (int) (r1 + ((r2 - r1) * scale + 0.5));
        int g = (int) (g1 + ((g2 - g1) * scale + 0.5));
        int b = (int) (b1 + ((b2 - b1) * scale + 0.5));
        return Color.argb(a, r, g, b);
    }
}
