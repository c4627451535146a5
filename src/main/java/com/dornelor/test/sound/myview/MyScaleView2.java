/*
 * Draws a dial: twelve numerals at fixed spots around the view's horizontal centre, a pointer
 * bitmap rotated about a pivot three quarters of the way down, and, once the value is non-zero,
 * scale labels fanned along an arc up to the current value. onSizeChanged feeds updateCenter,
 * whose centerX and pivotY place the pointer and the arc labels, while the numerals are placed
 * from getWidth alone. setValue stores the reading and schedules a redraw, and onDraw then paints
 * the numerals first and the pointer and labels over them. Paints, sizes and the pointer image all
 * come from initAttributes, which both constructors run.
 */
package com.dornelor.test.sound.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dornelor.test.sound.R;

public class MyScaleView2 extends View {
    /**
     * Arc labels in drawing order; drawLabels shows entries 0 through floor(value / 24), and the
     * array length also sets the angular step between them, so replacing it through setLabels
     * changes the spacing as well as the text.
     */
    private String[] labels = {"", "10", "20", "30", "40", "50", "60", "70", "80",
            "90", ""};
    private float radius;
    private float scaleRadius;
    private float strokeWidth;
    private float padding;// 刻度盘左右的padding值
    private float textOffset;// 刻度文字到刻度线之间的距离
    /**
     * Added to scaleRadius and textOffset to give the distance from the pivot at which drawLabels
     * places each label.
     */
    private float textMargin;
    private Paint arcPaint;
    private Paint pointerPaint;
    private Paint blurPaint;
    private Paint valuePaint;
    private Paint labelPaint;
    private int arcStrokeWidth;

    private float centerX = 0;
    private float centerY = 0;

    private float pivotY = 0;
    private Bitmap pointerBitmap;
    private float unitOffset = 10;
    private float sweepAngle = 180;
    /**
     * Reading that drives both the pointer angle and how many arc labels are shown; 0 is handled
     * as the resting position, and drawPointer maps 0 to 100 onto half a turn before the 3/7
     * scaling.
     */
    private float value = 0;
    private int textSize = 24;
    private boolean switch_unit = true;//切换单位
    private float currentDegree = 0;
    OnAnimListener listener;

    /**
     * Only the attribute-set constructors exist, so the view can be created from layout but not
     * from a bare Context; both run initAttributes so paints and the pointer bitmap are ready
     * before the first draw.
     */
    public MyScaleView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public MyScaleView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    // 初始化属性值
    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.MyScaleView2);
        // Every position is read, so an attribute absent from the layout takes its dimen fallback
        // or the bundled pointer image. The cases match positions in the MyScaleView2 styleable
        // array.
        int n = typedArray.length();
        for (int attr = 0; attr < n; attr++) {
            switch (attr) {
                case R.styleable.MyScaleView2_radius:// 总半径
                    radius = typedArray.getDimension(attr, getResources()
                            .getDimension(R.dimen.d104));
                    break;
                case R.styleable.MyScaleView2_textOffset:
                    textOffset = typedArray.getDimension(attr, getResources()
                            .getDimension(R.dimen.d8));
                    break;
                case R.styleable.MyScaleView2_textMargin:
                    textMargin = typedArray.getDimension(attr, getResources()
                            .getDimension(R.dimen.d14));
                    break;
                case R.styleable.MyScaleView2_pointer:// 指针图片
                    // The drawable is cast to BitmapDrawable, so the pointer attribute has to
                    // reference a bitmap image.
                    BitmapDrawable d = (BitmapDrawable) typedArray.getDrawable(attr);
                    if (d != null) {
                        pointerBitmap = d.getBitmap();
                    } else {
                        pointerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.speed_pointer);
                    }
                    break;
                case R.styleable.MyScaleView2_scaleRadius:// 刻度半径
                    scaleRadius = typedArray.getDimension(attr, getResources()
                            .getDimension(R.dimen.d125));
                    break;
                case R.styleable.MyScaleView2_padding:
                    padding = typedArray.getDimension(attr, getResources()
                            .getDimension(R.dimen.d8));
                    break;
            }
        }
        typedArray.recycle();

        // getDimensionPixelSize rounds each dimen to whole pixels for the stroke widths.
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.d2);
        arcStrokeWidth = getResources().getDimensionPixelSize(R.dimen.d5);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);// 抗锯齿
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setColor(ContextCompat.getColor(getContext(),R.color.A1));// 画笔颜色
        arcPaint.setStrokeWidth(arcStrokeWidth);
        // This STROKE call replaces the FILL set above, so the paint draws outlines arcStrokeWidth
        // wide; blurPaint below repeats the same pattern.
        arcPaint.setStyle(Paint.Style.STROKE);

        blurPaint = new Paint();
        blurPaint.setAntiAlias(true);// 抗锯齿
        blurPaint.setStyle(Paint.Style.FILL);
        blurPaint.setColor(ContextCompat.getColor(getContext(),R.color.A2));// 画笔颜色
        blurPaint.setStrokeWidth(arcStrokeWidth);
        blurPaint.setStyle(Paint.Style.STROKE);
        //阴影设置
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // A SOLID blur of radius 15 keeps the stroke opaque and adds a soft halo outside it.
        blurPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.SOLID));

        pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setStrokeWidth(strokeWidth);

        // Label and value text share this pixel size, which replaces the default of 24.
        textSize = getResources().getDimensionPixelSize(R.dimen.s13);
        labelPaint = new TextPaint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.GRAY);
        labelPaint.setTextSize(textSize);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // This colour replaces the gray set two lines up, so the numerals draw in R.color.A1.
        labelPaint.setColor(ContextCompat.getColor(getContext(),R.color.A1));
        // Typeface.createFromAsset throws a RuntimeException when the asset cannot be found, so
        // the font file has to be present in assets.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/EBRIMA.TTF");
        if (typeface != null) {
            labelPaint.setTypeface(typeface);
        }
        valuePaint = new TextPaint();
        valuePaint.setAntiAlias(true);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setTextSize(textSize);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(ContextCompat.getColor(getContext(),R.color.A2));
        if (typeface != null) {
            valuePaint.setTypeface(typeface);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputing the centre here keeps the pointer pivot and the arc labels in step with the
        // new size before the next onDraw.
        updateCenter(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDial(canvas);
    }

    /**
     * The integer division happens before the float assignment: for w = 301 and h = 401 this gives
     * centerX 150, centerY 200 and pivotY 300 (1203 / 4).
     */
    private void updateCenter(int w, int h) {

        centerX = w / 2;
        centerY = h / 2;
        pivotY = 3 * h / 4;
    }

    private void drawDial(Canvas canvas) {
        // Numerals go first so the pointer and labels drawn afterwards sit on top of them.
        drawNumbers(canvas);
        drawPointer(canvas);
    }

    /**
     * Each numeral sits at half the width on both axes plus (r - 10) times cos 30 or cos 60
     * degrees, with cos 60 serving as sin 30 and the reverse, then gets fixed pixel nudges; 12, 3,
     * 6 and 9 use fixed edge offsets instead. The ring is therefore centred vertically at half the
     * width whatever the height. For width 300 and r = 125, numeral 1 lands at x = 150 + 0.5 * 115
     * - 20 = 187.5 and y = 150 - 0.866 * 115 + 20 ≈ 70.4.
     */
    private void drawNumbers(Canvas canvas) {
        int r = (int) scaleRadius;
        Log.e("chfq", "==getWidth()==" + getWidth());
        float x12 = getWidth() / 2 - 10;
        float y12 = 50;
        canvas.drawText("12", x12, y12, labelPaint);
        float x1 = (float) (getWidth() / 2 + Math.cos(Math.toRadians(60)) * (r - 10)) - 20;
        float y1 = (float) (getWidth() / 2 - Math.cos(Math.toRadians(30)) * (r - 10)) + 20;
        canvas.drawText("1", x1, y1, labelPaint);

        float x2 = (float) (getWidth() / 2 + Math.cos(Math.toRadians(30)) * (r - 10)) - 20;
        float y2 = (float) (getWidth() / 2 - Math.cos(Math.toRadians(60)) * (r - 10)) + 20;
        canvas.drawText("2", x2, y2, labelPaint);

        float x3 = getWidth() - 10 - 10 - 20;
        float y3 = getWidth() / 2 + 10;
        canvas.drawText("3", x3, y3, labelPaint);

        float x4 = (float) (getWidth() / 2 + Math.cos(Math.toRadians(30)) * (r - 10)) - 20;
        float y4 = (float) (getWidth() / 2 + Math.cos(Math.toRadians(60)) * (r - 10));
        canvas.drawText("4", x4, y4, labelPaint);

        float x5 = (float) (getWidth() / 2 + Math.cos(Math.toRadians(60)) * (r - 10)) - 15;
        float y5 = (float) (getWidth() / 2 + Math.cos(Math.toRadians(30)) * (r - 10)) - 5;
        canvas.drawText("5", x5, y5, labelPaint);

        float x6 = getWidth() / 2 - 10;
        float y6 = getWidth() - 10 - 10 - 10;
        canvas.drawText("6", x6, y6, labelPaint);

        float x7 = (float) (getWidth() / 2 - Math.cos(Math.toRadians(60)) * (r - 10));
        float y7 = (float) (getWidth() / 2 + Math.cos(Math.toRadians(30)) * (r - 10)) - 10;
        canvas.drawText("7", x7, y7, labelPaint);

        float x8 = (float) (getWidth() / 2 - Math.cos(Math.toRadians(30)) * (r - 10)) + 10;
        float y8 = (float) (getWidth() / 2 + Math.cos(Math.toRadians(60)) * (r - 10)) + 5;
        canvas.drawText("8", x8, y8, labelPaint);

        float x9 = 30;
        float y9 = getWidth() / 2 + 10;
        canvas.drawText("9", x9, y9, labelPaint);

        float x10 = (float) (getWidth() / 2 - Math.cos(Math.toRadians(30)) * (r - 10)) + 10;
        float y10 = (float) (getWidth() / 2 - Math.cos(Math.toRadians(60)) * (r - 10)) + 20;
        canvas.drawText("10", x10, y10, labelPaint);

        float x11 = (float) (getWidth() / 2 - Math.cos(Math.toRadians(60)) * (r - 10));
        float y11 = (float) (getWidth() / 2 - (r - 10) * Math.cos(Math.toRadians(30))) + 25;
        canvas.drawText("11", x11, y11, labelPaint);

        canvas.drawText("12", x12, y12, labelPaint);

    }

    private void drawLabels(Canvas canvas) {

        // The angular step is 4/3 of PI divided by the label count; with the 11 default labels
        // that is about 0.381 rad (21.8 degrees).
        double angle = Math.PI / labels.length * 4 / 3;// 每个刻度间的弧度
        float offset = scaleRadius + textOffset + textMargin;

        // For value 50, floor(50 / 24) = 2, so labels 0 to 2 are drawn; once the result reaches
        // labels.length nothing at all is drawn, and a negative value gives -1 and an empty loop.
        int maxPos = (int) Math.floor(value / 24);// 计算前需要多少个刻度
        if (maxPos < labels.length) {
            for (int i = 0; i <= maxPos; i++) {
                // Label i sits at (i - 1.25) steps, so label 0 is about 0.476 rad below the
                // horizontal on the left, and later labels climb over the top towards the right;
                // the x term is pushed out by half the text width because the paint centres its
                // text.
                double a = (i - 1.25) * angle;

                float textWidth = valuePaint.measureText(labels[i]);
                float x = (float) (centerX - Math.cos(a) * (offset + textWidth
                        / 2));
                float y = (float) (pivotY - Math.sin(a) * offset);

                canvas.drawText(labels[i], x,
                        y, valuePaint);
            }
        }
    }

    private void drawPointer(Canvas canvas) {
        // A zero value draws the pointer at its resting angle and skips the arc labels entirely.
        if (value == 0) {
            drawPointerAt(canvas, -291);// 默认放在最左边
        } else {
            // The value is mapped onto 180 degrees and shifted by -291 before drawPointerAt scales
            // it: value 50 gives (int) (90 - 291) = -201.
            drawPointerAt(canvas, (int) (180 * (value / 100) - 291));
            drawLabels(canvas);
        }
    }

    private void drawPointerAt(Canvas canvas, int degree) {
        // degree * 3 / 7 is integer division that truncates toward zero, so the resting -291
        // becomes -124 degrees, -201 becomes -86 and value 100's -111 becomes -47; the top-left
        // position is chosen so the bitmap's centre lands on (centerX, pivotY).
        drawRotatedBitmap(canvas, null, pointerBitmap, degree * 3 / 7, centerX - pointerBitmap.getWidth() / 2,
                pivotY - pointerBitmap.getHeight() / 2);
    }

    /**
     * Moves the bitmap's centre to the origin, rotates it there, then shifts it so the centre ends
     * at (x + half width, y + half height), which makes the rotation turn about the image centre
     * rather than its corner. The local centerX and centerY are the bitmap's half sizes and hide
     * the view fields of the same name, and a null paint draws with default settings.
     */
    private void drawRotatedBitmap(Canvas canvas, Paint paint, Bitmap bmp,
                                   float rotateDegree, float x, float y) {
        Matrix matrix = new Matrix();

        final int centerX = bmp.getWidth() / 2;
        final int centerY = bmp.getHeight() / 2;

        matrix.postTranslate(-centerX, -centerY);
        matrix.postRotate(rotateDegree);
        matrix.postTranslate(x + centerX, y + centerY);

        canvas.drawBitmap(bmp, matrix, paint);
    }

    public void setValue(float value) {
        this.value = value;
        // postInvalidate allows calls from any thread; the redraw itself runs later on the UI
        // thread.
        postInvalidate();
    }

    public void setSwitch_unit(boolean switch_unit) {
        this.switch_unit = switch_unit;
        postInvalidate();
    }

    public void setLabels(String[] labels) {
        // No redraw is requested here, so new labels show up only at the next invalidation, such
        // as the next setValue.
        this.labels = labels;
    }

    public void setOnAnimListener(OnAnimListener listener) {
        this.listener = listener;
    }

    public interface OnAnimListener {
    }

}
