/*
 * Draws a horizontal progress bar as three rectangles: a full-size background, a fill whose width
 * is currentValue percent of the view, and a narrow indicator just past the fill. setProgress
 * decides whether the progress rose, updates the indicator anchor and starts a ValueAnimator from
 * a caller-given start to the new percent. Each animation frame sets currentValue and redraws. The
 * indicator follows the moving fill while the progress rises and otherwise waits at lastPercent,
 * and after four non-rising updates in a row it jumps to the latest percent.
 */
package com.dornelor.test.sound.myview;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dornelor.test.sound.R;

/**
 * 进度条
 */
public class ProgressView extends View {

    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint indicatorPaint;

    private int viewWidth;//控件宽度
    private int viewHeight;//控件高度
    private float previousValue = 0;//上一个进度值
    private float currentValue = 0;//当前绘制的进度值
    private int progressColor;//进度条颜色
    private int indicatorColor;//进度条指示器颜色

    private boolean increasing;//当前进度值是否大于上个进度值
    private int steadyCount;//进度值连续未增长计数器
    private float lastPercent;//记录当增长时的进度

    private ValueAnimator animator;//动画
    private float startValue;//动画起始值
    Context context;

    private int indicatorWidth;//指示器宽度

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    public ProgressView(Context context) {
        this(context, null);
    }

    /**
     * 初始化Paint，背景色，进度值，指示器颜色
     */
    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.A5));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressColor = ContextCompat.getColor(context, R.color.A2);
        progressPaint.setColor(progressColor);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorColor = ContextCompat.getColor(context, R.color.A00);
        indicatorPaint.setColor(indicatorColor);

        indicatorWidth = getResources().getDimensionPixelSize(R.dimen.d3);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Drawing reads these stored sizes; until the first layout they are 0 and nothing is
        // visible.
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever the mode, so wrap_content takes all the space offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawProgress(canvas);
        drawIndicator(canvas);
    }

    /**
     * 绘制进度条背景色
     */
    private void drawBackground(Canvas canvas) {
        canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);
    }

    /**
     * 绘制当前的进度值
     */
    private void drawProgress(Canvas canvas) {
        // For viewWidth 300 and currentValue 40 the fill ends at x = 120.
        canvas.drawRect(0, 0, viewWidth * currentValue / 100, viewHeight, progressPaint);
    }

    /**
     * 绘制进度条指示器，进度增大时跟随在进度条后面，
     * 否则停在最后一次增长的进度后面
     */
    private void drawIndicator(Canvas canvas) {
        if (increasing) {
            // The indicator runs from one indicatorWidth to two past the anchor: with width 300,
            // percent 50 and indicatorWidth 3 it covers x 153 to 156, leaving a 3 px gap after the
            // fill.
            canvas.drawRect(viewWidth * currentValue / 100 + indicatorWidth, 0, viewWidth * currentValue / 100 + indicatorWidth * 2,
                    viewHeight, indicatorPaint);
        } else {
            canvas.drawRect(viewWidth * lastPercent / 100 + indicatorWidth, 0, viewWidth * lastPercent / 100 + indicatorWidth * 2,
                    viewHeight, indicatorPaint);
        }
    }

    /**
     * 设置动画 从起始值过渡到最新的进度值 更新控件
     */
    private void animateTo(long delay, long time) {
        // Animates from startValue to previousValue, which setProgress has already set to the new
        // percent. Each call cancels the running animator before it starts a new one.
        cancelAnimation();
        // Both ends are autoboxed to Float, which FloatEvaluator casts back before interpolating.
        animator = ValueAnimator.ofObject(new FloatEvaluator(), startValue, previousValue);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // currentValue changes only here, so the fill moves only through animation frames.
                currentValue = (Float) animation.getAnimatedValue();
                postInvalidate();//重绘
            }
        });
        animator.setStartDelay(delay);//动画延时
        animator.setDuration(time);//新一轮动画的时长
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /**
     * 设置当前进度值（0-100）
     *
     * @param value--动画起始值
     * @param percent--进度值
     * @param delay--动画延时
     * @param time--动画时长
     */
    public void setProgress(float value, float percent, long delay, long time) {
        //设置动画
        increasing = percent > previousValue;
        // The comparison is with the previous call's percent, and an equal value counts as not
        // rising.
        if (increasing) {//上升
            steadyCount = 0;
            lastPercent = percent;
        } else {
            // For example, after 40, calls with 35, 30, 28 and 25 raise the count to 1, 2, 3 and
            // 4; on the fourth the indicator is moved forward to 25 and the count restarts, while
            // a rise at any point resets it to 0.
            steadyCount += 1;
            if (steadyCount == 4) {
                steadyCount = 0;
                increasing = true;
                lastPercent = percent;
            }
        }
        previousValue = percent;
        // The animation starts from this caller-given value rather than from the current fill, so
        // the fill can jump to it when a new animation begins.
        this.startValue = value;
        animateTo(delay, time);
    }

    /**
     * 设置进度条颜色--进度色和指示色
     */
    public void setColors(int progressColor, int indicatorColor) {
        this.progressColor = progressColor;
        progressPaint.setColor(progressColor);
        this.indicatorColor = indicatorColor;
        indicatorPaint.setColor(indicatorColor);
        postInvalidate();
    }

    public void cancelAnimation() {
        // Cancelling stops further frames; currentValue and the drawn fill stay where the last
        // frame left them.
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * 自定义的浮点类型插值取值类型
     */
    private class FloatEvaluator implements TypeEvaluator {
        /**
         * 通过插值计算动画的值（和当前时间点相关联）
         *
         * @param fraction--当前时间点的值
         */
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (Float) startValue, (Float) endValue);
        }

        public Float interpolate(float fraction, Float startValue, Float endValue) {
            // A linear blend of the fraction the interpolator has already eased: start 20, end 60
            // and fraction 0.5 give 40.
            return startValue + fraction * (endValue - startValue);
        }
    }
}
