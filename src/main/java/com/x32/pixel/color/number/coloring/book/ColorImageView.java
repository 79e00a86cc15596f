/*
 * Draws one palette cell. It may first draw a marker circle, either a dashed ring or a filled
 * disc, on the top-right corner of a centered inner square. It then masks everything drawn so far
 * through a frame bitmap and may paint a border bitmap on top. The setters only store flags and
 * colors and never call invalidate, so changes appear on the next onDraw. The view's width is used
 * for both sides.
 */
package com.x32.pixel.color.number.coloring.book;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.x32.pixel.color.number.coloring.book.helper.CalcLab;

public class ColorImageView extends AppCompatImageView {

    /**
     * Fraction of the width drawn when the cell is not current: a 100 px view gives an 80 px inner
     * square.
     */
    final float NO_CURRENT_COEFFICIENT = 0.8f;
    /**
     * Marker radius as a fraction of the drawn size: 0.35 × 80 = 28 px for a non-current 100 px
     * cell, 35 px for a current one.
     */
    final float TICKET_LINE_RADIUS_COEFFICIENT = 0.35f;
    /**
     * Stroke width in dp; onDraw multiplies it by the display density, so 1 becomes 3 px at
     * density 3.
     */
    final float TICKET_LINE_STROKE_WIDTH = 1f;

    final int FONT_SIZE = 35;
    final int FONT_SIZE_CURRENT = 48;

    private Context mContext;
    /**
     * Fill paint used when the cell is final, so the marker becomes a solid disc instead of a
     * dashed ring.
     */
    private Paint paintFinal;
    private Paint paintCircle;
    /**
     * The dash patterns are 5 px on and 5 px off from phase 0 for normal cells, and 7 on and 7 off
     * shifted by 13 for the current cell.
     */
    private DashPathEffect dashEffect;
    private DashPathEffect dashEffectCurrent;
    private Paint paintNumber;
    private boolean isTicketLine;
    private boolean isFinal;
    private boolean isBorder;
    private boolean isCurrent;
    private int color;
    private int position;

    public ColorImageView(Context context) {
        super(context);
        init(context);
    }

    public ColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        final Typeface fontBold = Typeface.createFromAsset(context.getAssets(), getResources().getString(R.string.custom_font_bold));

        paintFinal = new Paint();
        paintFinal.setAntiAlias(true);
        paintFinal.setStyle(Paint.Style.FILL);

        paintCircle = new Paint();
        paintCircle.setAntiAlias(true);
        paintCircle.setStyle(Paint.Style.STROKE);
        dashEffect = new DashPathEffect(new float[] {5,5}, 0);
        dashEffectCurrent = new DashPathEffect(new float[] {7,7}, 13);

        paintNumber = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintNumber.setTypeface(fontBold);
        paintNumber.setAntiAlias(true);
        paintNumber.setFilterBitmap(true);

        isTicketLine = false;
        isBorder = false;

    }

    public void setTicketLine(boolean flag) {
        isTicketLine = flag;
    }

    public void setIsFinal(boolean flag) {
        isFinal = flag;
    }

    public void setColor(int value) {
        color = value;
    }

    public void setPosition(int value) {
        position = value;
    }

    public void setIsBorder(boolean flag) {
        isBorder = flag;
    }

    public void setCurrentStatus(boolean flag) {
        isCurrent = flag;
    }

    /**
     * Colors both marker paints at once; until this is called they keep Paint's default opaque
     * black.
     */
    public void setTicketLineColor(int color) {
        paintFinal.setColor(color);
        paintCircle.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        paintCircle.setStrokeWidth(TICKET_LINE_STROKE_WIDTH * scale);

        Paint paint = new Paint();
        // DST_IN keeps what is already on the canvas only where the frame bitmap has alpha, so the
        // marker drawn before it is cut to the frame's shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        final int maxSize = getWidth();

        Rect rect = new Rect();
        rect.left = 0;
        rect.top = 0;
        rect.right = maxSize;
        rect.bottom = maxSize;

        int fontSize;
        int size;
        // The current cell uses the full width, larger text and the shifted dash pattern; the
        // others shrink to 80%.
        if (isCurrent) {
            size = maxSize;
            fontSize = FONT_SIZE_CURRENT;
            paintNumber.setTextSize(fontSize);
            paintCircle.setPathEffect(dashEffectCurrent);

        } else {
            size = (int) (maxSize * NO_CURRENT_COEFFICIENT);
            fontSize = FONT_SIZE;
            paintCircle.setPathEffect(dashEffect);
        }

        paintNumber.setTextSize(fontSize);

        // The marker must be drawn before the masking frame so the frame's alpha applies to it;
        // moved after, it would stay uncut.
        if (isTicketLine) {
            if (isFinal) {
                paintCircle(canvas, paintFinal, maxSize, size);
            } else {
                paintCircle(canvas, paintCircle, maxSize, size);
            }
        }

        canvas.drawBitmap(
                CalcLab.drawFrame(
                        mContext,
                        size,
                        maxSize,
                        ContextCompat.getColor(mContext, R.color.color_background)
                ),
                0,
                0,
                paint
        );

        // The border uses a null paint, so it composites normally over the masked result rather
        // than masking it again.
        if (isBorder) {
            canvas.drawBitmap(
                    CalcLab.drawBorder(
                            mContext,
                            size,
                            maxSize,
                            ContextCompat.getColor(mContext, R.color.color_background_border),
                            false
                    ),
                    0,
                    0,
                    null
            );
        }

    }

    private void paintCircle(Canvas canvas, Paint paint, int maxSize, int size) {
        // offset is half the margin around the inner square, and the circle is centered on that
        // square's top-right corner. At width 100, a non-current cell has size 80, offset 10,
        // center (90, 10) and radius 28. A current cell has center (100, 0), so three quarters of
        // its circle lies outside the view.
        int offset = (maxSize - size) / 2;

        canvas.drawCircle(
                maxSize - offset,
                offset,
                size * TICKET_LINE_RADIUS_COEFFICIENT,
                paint
        );

    }

}
