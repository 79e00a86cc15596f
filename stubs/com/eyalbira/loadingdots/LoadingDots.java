package com.eyalbira.loadingdots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the LoadingDots view (com.eyalbira.loadingdots:loading-dots), not served here:
 * three grey dots in a row, centred, for a layout to show while something loads.
 */
public class LoadingDots extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private final float dotSpace;

    public LoadingDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotSize = 8 * density;
        dotSpace = 6 * density;
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (3 * dotSize + 2 * dotSpace) + getPaddingLeft() + getPaddingRight();
        int height = (int) dotSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Draws three fixed dots and reads none of the layout's custom attributes, unlike the library
     * view, which animates its dots.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float radius = dotSize / 2;
        float left = (getWidth() - (3 * dotSize + 2 * dotSpace)) / 2 + radius;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(left + i * (dotSize + dotSpace), centerY, radius, paint);
        }
    }
}
