/*
 * Draws one bitmap resource scaled into a square as wide as the view, without smoothing, so its
 * pixels stay sharp. initBoard decodes the image, builds the paints and requests a redraw. onDraw
 * rebuilds the square from the current width on every pass and draws only once a bitmap exists, so
 * nothing appears before initBoard runs.
 */
package com.x32.pixel.color.number.coloring.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AppImageView extends AppCompatImageView {

    private static final int WIDTH = 48;
    private static final int HEIGHT = 48;

    private Context mContext;
    private RectF square;
    private float scale;
    private float offsetX;
    private float offsetY;

    private Paint paintImage;
    private Paint paintSrc;
    private Bitmap backgroundBitmap;

    public AppImageView(Context context) {
        super(context);
        this.mContext = context;
    }

    public AppImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public AppImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    public void initBoard(final int imageResId) {
        offsetX = 0;
        offsetY = 0;
        paintImage = new Paint();
        // Anti-aliasing and bitmap filtering are off so that enlarged pixels keep hard edges
        // instead of blurring.
        paintImage.setAntiAlias(false);
        paintImage.setDither(true);
        paintImage.setFilterBitmap(false);

        paintSrc = new Paint();
        paintSrc.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // preparing the bitmap
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), imageResId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float squareSize = getWidth();
        // For example, a 480-pixel-wide view gives scale 10, so the square becomes 480 by 480 and
        // offsetX is (480 - 480) / 2 = 0.
        scale = squareSize / WIDTH;
        offsetX = (squareSize - WIDTH * scale) / 2;

        square = new RectF();
        square.left = 0;
        square.top = 0;
        square.right = (scale * WIDTH);
        square.bottom = (scale * HEIGHT);
        square.offsetTo(offsetX, offsetY);

        // draws the background image first
        if (backgroundBitmap != null) {
            // A null source rectangle draws the whole bitmap, stretched to fit the square.
            canvas.drawBitmap(backgroundBitmap, null, square, paintImage);
        }
    }

}
