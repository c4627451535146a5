/*
 * Draws a line chart: a rounded frame divided by a 5-row, 6-column grid, y labels 0 to 100, x
 * labels 0sec, 15sec and 30sec, a (dB) tag, and a polyline through the stored points. onMeasure
 * takes the full spec sizes and calls computeLayout, which sets the margins, spacing and pixel
 * step per point that onDraw reads. setData scales each new value by chartHeight and appends it,
 * dropping the oldest once maxPoints is reached, so the curve scrolls left. Because chartHeight is
 * only set by the first measure pass, values added before it are stored as 0.
 */
package com.dornelor.test.sound.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.dornelor.test.sound.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图
 */
public class MyView extends View {
    //控件绘制实际宽高
    private int viewWidth;
    private int viewHeight;

    private Paint curvePaint;
    private Paint unitPaint;
    private Paint gridPaint;
    private Paint labelPaint;
    private float leftMargin;
    private float topMargin;
    private float rowSpacing;
    private float columnSpacing;
    private float bottomMargin;
    private float chartHeight;
    private float chartWidth;

    private float strokeWidth;//线宽
    private int curveColor;
    private int labelColor;

    private float xScale = 8;//x轴缩放
    private int maxPoints = 50;//x轴最多能够展示的点数

    //y轴的刻度值
    private String[] axisLabels = new String[6];
    private Context context;
    //数据点集合
    private List<Float> dataPoints = new ArrayList<>();
    private int cornerRadius;

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        for (int i = 0; i < axisLabels.length; i++) {
            // Produces 0, 20, ..., 100, one label for each of the six horizontal lines counted up
            // from the bottom.
            axisLabels[i] = String.valueOf(i * 20);
        }
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever the mode, so wrap_content fills all the space the
        // parent offers.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
        computeLayout();
    }

    /**
     * 计算图表各部分尺寸
     */
    private void computeLayout() {
        // Centres a chart of width d296 horizontally: with a 1000 px view and an 888 px dimen,
        // leftMargin is 56, chartWidth 888, columnSpacing 148 and xScale 2.96 px per point.
        leftMargin = (viewWidth - context.getResources().getDimensionPixelSize(R.dimen.d296)) / 2f;
        topMargin = context.getResources().getDimensionPixelSize(R.dimen.d5);
        bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.d15);

        // Five rows give the six horizontal lines that carry the y labels.
        rowSpacing = (viewHeight - topMargin - bottomMargin) / 5.0f;
        chartHeight = (viewHeight - topMargin - bottomMargin);
        columnSpacing = (viewWidth - 2 * leftMargin) / 6.0f;
        chartWidth = (viewWidth - 2 * leftMargin);
        // maxPoints is raised from 50 to 300 to match xScale, so the last of 300 points lands at
        // leftMargin + 299 * xScale, one step inside the right edge.
        maxPoints = 300;
        xScale = chartWidth / 300;
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.d5);
    }

    /**
     * 初始化Paint
     */
    private void initPaints() {
        curveColor = ContextCompat.getColor(context, R.color.A2);
        labelColor = ContextCompat.getColor(context, R.color.A1);
        //数据曲线Paint
        curvePaint = new Paint();
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setAntiAlias(true);
        curvePaint.setColor(curveColor);
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.d1);
        curvePaint.setStrokeWidth(strokeWidth);

        //单位Paint---(dB)
        unitPaint = new Paint();
        unitPaint.setStyle(Paint.Style.STROKE);
        unitPaint.setAntiAlias(true);
        unitPaint.setColor(labelColor);
        unitPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.s8));

        //nsec标签字体Paint
        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.s10));

        //框架的线Paint
        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(labelColor);
        gridPaint.setStrokeWidth(strokeWidth);

        //字体
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/EBRIMA.TTF");
        if (typeface != null) {
            unitPaint.setTypeface(typeface);
            labelPaint.setTypeface(typeface);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRoundRect(new RectF(leftMargin, topMargin, viewWidth - leftMargin,
                viewHeight - bottomMargin), cornerRadius, cornerRadius, gridPaint);
        //绘制水平网格
        for (int i = 1; i < 5; i++) {
            // Only the four inner lines are drawn here; the rounded frame supplies the top and
            // bottom edges.
            canvas.drawLine(leftMargin, topMargin + rowSpacing * i,
                    viewWidth - leftMargin, rowSpacing * i + topMargin, gridPaint);
        }

        //绘制垂直网格
        for (int i = 1; i < 6; i++) {
            canvas.drawLine(columnSpacing * i + leftMargin, topMargin,
                    columnSpacing * i + leftMargin, viewHeight - bottomMargin, gridPaint);
        }

        //绘制y轴标签
        for (int i = 0; i < axisLabels.length; i++) {
            // Each label is right-aligned 6 px left of the frame, with its baseline topMargin
            // below the grid line it names.
            float textWidth = labelPaint.measureText(axisLabels[i]);
            canvas.drawText(axisLabels[i],
                    leftMargin - textWidth - 6f,
                    viewHeight - i * rowSpacing - bottomMargin + topMargin,
                    labelPaint);
        }

        //绘制x轴标签
        canvas.drawText("0sec", leftMargin, viewHeight, labelPaint);
        // The x labels sit on the view's bottom edge inside bottomMargin; 15sec is centred on the
        // whole view width and 30sec is right-aligned to the frame.
        float textWidth = labelPaint.measureText("15sec");
        canvas.drawText("15sec", (viewWidth - textWidth) / 2, viewHeight, labelPaint);
        textWidth = labelPaint.measureText("30sec");
        canvas.drawText("30sec", viewWidth - leftMargin - textWidth, viewHeight, labelPaint);

        // The unit tag goes just inside the top-left corner, offset by multiples of the stroke
        // width.
        canvas.drawText("(dB)", leftMargin + strokeWidth * 2, 2 * topMargin + 4 * strokeWidth, unitPaint);

        // A segment needs at least two points; segment i joins point i - 1 to point i, with x
        // stepping by xScale and y measured up from the chart bottom, so a stored height above
        // chartHeight is drawn above the frame.
        if (dataPoints.size() > 1) {
            for (int i = 1; i < dataPoints.size(); i++) {
                canvas.drawLine(leftMargin + (i - 1) * xScale,
                        viewHeight - bottomMargin - dataPoints.get(i - 1),
                        leftMargin + i * xScale,
                        viewHeight - bottomMargin - dataPoints.get(i),
                        curvePaint);
            }
        }
    }

    /**
     * 添加数据点，超过最大尺寸移除最早的点，并重绘曲线
     */
    public void setData(float value) {
        // Once maxPoints values are held, the oldest is dropped before the new one is added, so
        // the count never goes past the limit.
        if (dataPoints.size() >= maxPoints) {
            dataPoints.remove(0);//移除最早的点
        }
        // The value is a percentage of chartHeight: with chartHeight 400, value 50 stores 200 px,
        // and values outside 0 to 100 are stored as given.
        dataPoints.add(chartHeight * value / 100);
        postInvalidate();//重绘曲线
    }

    /**
     * 设置曲线颜色 标签文字颜色
     */
    public void setColors(int curveColor, int labelColor) {
        // The colour fields are kept in step with the paints, and all three label-coloured paints
        // change together.
        this.curveColor = curveColor;
        this.labelColor = labelColor;
        curvePaint.setColor(curveColor);
        unitPaint.setColor(labelColor);
        labelPaint.setColor(labelColor);
        gridPaint.setColor(labelColor);
        postInvalidate();
    }
}
