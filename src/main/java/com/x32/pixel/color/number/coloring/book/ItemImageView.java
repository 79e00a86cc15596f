/*
 * Shows one picture fitted into a square view: a background bitmap with a result bitmap drawn over
 * it, both stretched into the same centered rectangle. initBoard stores the picture's pixel size
 * and loads both bitmaps for an id, and onDraw recomputes the fit from the current view width on
 * every draw.
 */
package com.x32.pixel.color.number.coloring.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.x32.pixel.color.number.coloring.book.helper.CalcLab;

public class ItemImageView extends AppCompatImageView {

    private Paint paintImage;
    private Paint paintSrc;
    private int width;
    private int height;
    private float scale;
    private float offsetX;
    private float offsetY;
    private RectF square;
    private Bitmap backgroundBitmap;
    private Bitmap resultBitmap;
    private Context mContext;

    public ItemImageView(Context context) {
        super(context);
        mContext = context;
    }

    public ItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ItemImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Must be called before the view can show anything; until both bitmaps have loaded as
     * non-null, onDraw draws nothing.
     */
    public void initBoard(final int id, int width, int height) {
        this.width = width;
        this.height = height;
        offsetX = 0;
        offsetY = 0;

        paintImage = new Paint();
        paintImage.setAntiAlias(false);
        paintImage.setDither(true);
        // Filtering and anti-aliasing are off so that scaled-up pixels keep hard square edges.
        paintImage.setFilterBitmap(false);

        paintSrc = new Paint();
        paintSrc.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        backgroundBitmap = CalcLab.openImage(mContext, id, "_background");
        resultBitmap = CalcLab.openImage(mContext, id, "_result");

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int fieldWidth = getWidth();

        // The longer side fills the view width and the shorter one is centered. For a 60×40
        // picture in a 300 px view, scale is 5 and offsetY is (300 − 200) / 2 = 50, giving the
        // rectangle (0, 50)–(300, 250).
        if (width > height) {
            scale = fieldWidth / (float) width;
            offsetY = (fieldWidth - height * scale) / 2;

        } else {
            scale = fieldWidth / (float) height;
            offsetX = (fieldWidth - width * scale) / 2;

        }

        square = new RectF();
        square.left = 0;
        square.top = 0;
        square.right = width * scale;
        square.bottom = height * scale;
        square.offsetTo(offsetX, offsetY);

        if (backgroundBitmap != null && resultBitmap != null) {
            // A null source rect stretches each whole bitmap into the fitted rectangle, so the two
            // layers line up only if both bitmaps share the stored aspect ratio.
            canvas.drawBitmap(backgroundBitmap, null, square, paintImage);
            canvas.drawBitmap(resultBitmap, null, square, paintImage);
        }

    }

}
