/*
 * Draws a half-circle gauge: a centred dial bitmap, nine tick marks from −80° to +80° around the
 * centre, labels 10 to 90, and a pointer bitmap turned to currentAngle. animateTo takes values on
 * a 0–100 scale, turns them into 0–180°, and runs a ValueAnimator whose frames update currentAngle
 * and redraw. init creates paints and bitmaps; onMeasure makes the view a square as large as the
 * dial's shorter side; onSizeChanged derives tick and label positions from the real size; onDraw
 * then layers dial, ticks, labels and pointer in that order.
 */
package com.dornelor.test.sound.myview;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dornelor.test.sound.R;

public class ClockView extends View {

    /**
     * Set before init() runs, because init reads it to look up the tick colour.
     */
    Context context;
    private Bitmap pointerBitmap; // 指针
    private Bitmap dialBitmap;    //表盘
    private Paint tickPaint, pointerPaint, bitmapPaint, textPaint;   //刻度、指针
    /**
     * Position of the top label "50"; the other labels are placed on a circle whose radius is
     * derived from labelY.
     */
    private float labelX, labelY;//text的坐标
    private int textSize;//text的大小
    private float textWidth;
    private int width, height, tickWidth, tickLength, tickLeft, tickTop;  //控件的宽和高，中间刻度的宽和高，刻度所在的位置
    /**
     * Angles run from 0 to 180 for inputs of 0 to 100; currentAngle is what onDraw shows.
     */
    private float fromAngle, toAngle = 0, currentAngle = 0;//起始角度、需要到达的角度、当前的角度
    private ValueAnimator animator;  //转动动画

    /**
     * Passes a null attribute set so that every constructor ends in init().
     */
    public ClockView(Context context) {
        this(context, null);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        //刻度宽4dp、长17dp
        tickWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics());
        // The dp values are truncated to whole pixels; at density 2.0 a tick is 8 by 34 px.
        tickLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17f, getResources().getDisplayMetrics());

        //bitmap的画笔
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bitmapPaint.setStrokeWidth(10);
        bitmapPaint.setColor(Color.rgb(160, 82, 45));

        //刻度的画笔
        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.FILL);
        // Reads the colour through the field context, which the constructors assign before calling
        // init().
        tickPaint.setColor(ContextCompat.getColor(context, R.color.A4));

        //text的画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);

        //设置text的高度
        textSize = getResources().getDimensionPixelSize(R.dimen.s9);
        textPaint.setTextSize(textSize);
        //获取字体的宽
        textWidth = textPaint.measureText("10");
        //使用ebrima字体
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/EBRIMA.TTF");
        // textWidth was already measured with the default typeface, so labelX centres "10" as
        // measured before this font is applied.
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
        //指针
        pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        pointerPaint.setFilterBitmap(true);
        pointerPaint.setStyle(Paint.Style.FILL);
        // The pointer is loaded once here; setPointerBitmap can replace it later.
        pointerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.speed_pointer);

        //表盘
        dialBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.clock_dial_bj);

    }

    /**
     * Example: a 400×400 view with 8×34 px ticks gives tickLeft = 196 and tickTop = (200 − 34) / 2
     * = 83, so the ticks sit midway between the top edge and the centre, and labelY falls half a
     * text height above them.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;

        tickLeft = (width - tickWidth) / 2;
        tickTop = (height / 2 - tickLength) / 2;

        labelX = (width - textWidth) / 2;
        labelY = tickTop - getTextHeight(textPaint) / 2;
    }

    /**
     * The measure specs are ignored; the dial bitmap alone sets the size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reloads the dial if it is still null, because its size is needed just below.
        if(dialBitmap == null)
        {
            dialBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.clock_dial_bj);
        }
        // These width and height values only matter until onSizeChanged overwrites them with the
        // view's real size.
        width = dialBitmap.getWidth();
        height = dialBitmap.getHeight();

        // 取表盘宽高中较小的一边
        int size = width >= height ? height : width;

        // Square size: a 300×280 dial gives a 280×280 view.
        setMeasuredDimension(size, size);
    }

    /**
     * 旋转bitmap
     */
    private void drawRotatedBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float angle, float focusX, float focusY) {
        Matrix matrix = new Matrix();
        // The matrix moves the bitmap centre to the origin, rotates it there, then moves it so
        // that an unrotated bitmap would have its top-left at (focusX, focusY). Example: a 20×100
        // bitmap with focus (190, 150) turns about its centre at (200, 200).
        int bitmapX = (bitmap.getWidth() / 2);
        int bitmapY = (bitmap.getHeight() / 2);
        matrix.postTranslate(-bitmapX, -bitmapY);
        matrix.postRotate(angle);
        matrix.postTranslate(focusX + bitmapX, focusY + bitmapY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Later calls paint over earlier ones, so the pointer is drawn last and stays on top.
        drawDial(canvas);
        drawTicks(canvas);
        drawLabels(canvas);
        drawNeedle(canvas);

    }

    private void drawDial(Canvas canvas) {
        // Integer division centres the dial; a dial smaller than the view by an odd number of
        // pixels sits half a pixel up and left.
        canvas.drawBitmap(dialBitmap, (getWidth() - dialBitmap.getWidth()) / 2, (getHeight() - dialBitmap.getHeight()) / 2, bitmapPaint);
    }

    private void drawTicks(Canvas canvas) {
        // Angles 0, 20 … 160 give nine ticks; subtracting 80 spreads them from −80° to +80° about
        // the vertical, one for each label from 10 to 90.
        for (int angle = 0; angle < 180; angle += 20) {
            canvas.save();
            canvas.rotate(angle - 80, width / 2, height / 2);
            // The bottom edge works out to tickTop + tickLength, so each tick is tickLength tall
            // before rotation.
            canvas.drawRect(tickLeft, tickTop, tickLeft + tickWidth, (height / 2 - tickLength) / 2 + tickLength, tickPaint);
            canvas.restore();
        }
    }

    /**
     * "50" sits straight above the centre. The others lie on a circle of radius (width/2 − labelY)
     * at ±20°, ±40°, ±60° and ±80° from vertical: 60–90 to the right, 40–10 to the left. The x
     * offsets shift each text left of its point.
     */
    private void drawLabels(Canvas canvas) {
        canvas.drawText("50", labelX, labelY, textPaint);

        // Example: width 400 and labelY 60 give radius 140, so "60" sits at x ≈ 200 + 140·sin 20°
        // ≈ 247.9, minus half the text size.
        canvas.drawText("60", width / 2 + (width / 2 - labelY) * (float) Math.sin(Math.toRadians(20)) - textSize / 2, height / 2 - (height / 2 - labelY) * (float) Math.cos(Math.toRadians(20)), textPaint);
        canvas.drawText("70", width / 2 + (width / 2 - labelY) * (float) Math.sin(Math.toRadians(40)) - textSize / 2, height / 2 - (width / 2 - labelY) * (float) Math.cos(Math.toRadians(40)), textPaint);
        canvas.drawText("80", width / 2 + (width / 2 - labelY) * (float) Math.sin(Math.toRadians(60)) - textSize / 2, height / 2 - (width / 2 - labelY) * (float) Math.cos(Math.toRadians(60)), textPaint);
        canvas.drawText("90", width / 2 + (width / 2 - labelY) * (float) Math.sin(Math.toRadians(80)) - textSize / 2, height / 2 - (width / 2 - labelY) * (float) Math.cos(Math.toRadians(80)), textPaint);

        // The two far-left labels are shifted by textSize / 1.5 instead of textSize / 2.
        canvas.drawText("10", width / 2 - (width / 2 - labelY) * (float) Math.sin(Math.toRadians(80)) - textSize / 1.5f, height / 2 - (width / 2 - labelY) * (float) Math.cos(Math.toRadians(80)), textPaint);
        canvas.drawText("20", width / 2 - (width / 2 - labelY) * (float) Math.sin(Math.toRadians(60)) - textSize / 1.5f, height / 2 - (width / 2 - labelY) * (float) Math.cos(Math.toRadians(60)), textPaint);
        canvas.drawText("30", width / 2 - (width / 2 - labelY) * (float) Math.sin(Math.toRadians(40)) - textSize / 2, height / 2 - (width / 2 - labelY) * (float) Math.cos(Math.toRadians(40)), textPaint);
        canvas.drawText("40", width / 2 - (width / 2 - labelY) * (float) Math.sin(Math.toRadians(20)) - textSize / 2, height / 2 - (width / 2 - labelY) * (float) Math.cos(Math.toRadians(20)), textPaint);
    }

    private void drawNeedle(Canvas canvas) {
        // Subtracting 90 turns the 0–180 range into a rotation of −90 to +90, with 0 at value 50.
        // The int cast cuts toward zero, so 45.7 gives −44.
        if (currentAngle == 0) {
            drawNeedleAt(canvas, -90);
        } else {
            drawNeedleAt(canvas, (int) (currentAngle - 90));
        }

    }

    /**
     * 画指针
     *
     * @param canvas
     * @param degrees
     */
    private void drawNeedleAt(Canvas canvas, int degrees) {
        // Centres the pointer at (width / 2, width / 2); a bitmap set through setPointerBitmap
        // stays centred because its own size is used.
        drawRotatedBitmap(canvas,
                null,
                pointerBitmap,
                degrees,
                width / 2 - pointerBitmap.getWidth() / 2,
                width / 2 - pointerBitmap.getHeight() / 2);
    }

    /**
     * 获取text的高度
     *
     * @param paint Paint
     * @return 高度
     */
    public float getTextHeight(Paint paint) {
        // ascent is negative, so the difference is the full height from ascent to descent.
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private void startAnimation(long delay, long duration) {
        // A new animator is made on each call, after the running one is cancelled; every frame
        // stores currentAngle and requests a redraw.
        cancelAnimation();
        // fromAngle and toAngle are boxed to Float, which FloatEvaluator casts back.
        animator = ValueAnimator.ofObject(new FloatEvaluator(), fromAngle, toAngle);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAngle = (float) animation.getAnimatedValue();
                // postInvalidate asks for a redraw that runs on the UI thread at the next frame.
                postInvalidate();
            }
        });
        // 开始动画之前的等待时间
        animator.setStartDelay(delay);
        // 动画的时长
        animator.setDuration(duration);
        // The eased fraction reaches FloatEvaluator, so the pointer speeds up and then slows down
        // along a straight-line angle range.
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /**
     * 启动动画
     *
     * @param from     从多大的角度
     * @param to       到多大的角度
     * @param delay    动画延时
     * @param duration 动画时长
     */
    public void animateTo(float from, float to, long delay, long duration) {
        // Maps 0–100 onto 0–180°: to = 75 gives 135°, which drawNeedle draws as a rotation of 45.
        // Values are not clamped, so 120 gives 216°.
        this.toAngle = to * 1.8f; // 180/100
        this.fromAngle = from * 1.8f; // 180/100

        startAnimation(delay, duration);
    }

    /**
     * Linear interpolation: start 0, end 135 and fraction 0.5 give 67.5.
     */
    private class FloatEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float t, Object startValue, Object endValue) {
            return interpolate(t, (Float) startValue, (Float) endValue);
        }

        /**
         * 差值
         *
         * @param fraction   当前/总值总时长
         * @param startValue 初始角度
         * @param endValue   最终角度
         * @return 当前的角度
         */
        public Float interpolate(float fraction, Float startValue, Float endValue) {
            return startValue + fraction * (endValue - startValue);
        }

    }

    public void setPointerBitmap(Bitmap pointerBitmap) {
        // The new bitmap shows on the next redraw, which is requested right after.
        this.pointerBitmap = pointerBitmap;
        postInvalidate();
    }

    /**
     * 取消转动动画
     */
    public void cancelAnimation() {
        // Does nothing before the first animation; after a cancel, currentAngle keeps the last
        // value shown.
        if (animator != null) {
            animator.cancel();
        }
    }
}
