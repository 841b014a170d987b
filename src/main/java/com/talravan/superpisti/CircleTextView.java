/*
 * Text view that paints a round badge behind its text: an outer circle in the stroke color, an
 * inner circle in the solid color shrunk by the stroke width, leaving a ring, then the normal text
 * on top. Colors are strings parsed by Color.parseColor, which throws IllegalArgumentException on
 * an unknown value; both stay 0, fully transparent, until set.
 */
package com.talravan.superpisti;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CircleTextView extends AppCompatTextView {
    private float strokeWidth;
    int solidColor;
    int strokeColor;

    public CircleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public CircleTextView(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint circlePaint = new Paint();
        circlePaint.setColor(solidColor);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint strokePaint= new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        int h = this.getHeight();
        int w = this.getWidth();

        // The larger side sets the circle: at 80 by 120 px the diameter is 120 and the radius 60,
        // centered at (60, 60).
        int diameter = ((h > w) ? h : w);
        int radius = diameter/2;

        this.setHeight(diameter);
        this.setWidth(diameter);

        canvas.drawCircle(radius,radius,radius,strokePaint);
        canvas.drawCircle(radius,radius,radius - strokeWidth,circlePaint);

        super.draw(canvas);
    }

    public void setSolidColor(String color)
    {
        this.solidColor= Color.parseColor(color);
    }

    public void setStrokeColor(String color)
    {
        this.strokeColor=Color.parseColor(color);
    }

    public void setStrokeWidth(int dp)
    {
        float scale= this.getContext().getResources().getDisplayMetrics().density;
        // Converts dp to pixels: 3 dp at density 2.0 gives 6 px, so a 60 px radius leaves a 54 px
        // inner circle.
        this.strokeWidth =dp*scale;
    }
}
