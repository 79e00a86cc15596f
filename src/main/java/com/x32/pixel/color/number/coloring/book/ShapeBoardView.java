/*
 * Renders a pixel-art coloring board as a grid of width by height cells, either as two stretched
 * bitmaps or as one drawable shape per cell. initBoard must run before the first draw, because it
 * loads the background and result bitmaps, parses the color and pixel strings into
 * position-to-color maps, and prepares the paints and shape drawables. The first onDraw fixes the
 * cell size and grid offset once. Each draw then goes through drawOnCanvasImage before notifying
 * the listener. setCurrentShapeId and updateSettings change what is drawn and request a redraw,
 * while darker, lighter and adjustAlpha are standalone color helpers.
 */
package com.x32.pixel.color.number.coloring.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ShapeBoardView extends View {
    private OnCustomEventListener mListener;

    /**
     * Board bitmaps loaded in initBoard; in square, square-line and Lego modes they are stretched
     * into mainSquare, background first.
     */
    private Bitmap resultBitmap;
    private Bitmap backgroundBitmap;
    private int width, height, id;
    /**
     * Cell color by position, keyed as row * width + column; filled from colorData and from
     * pixelData entries of 254,254,254, which become white.
     */
    private HashMap<Integer, Integer> pixelToColorMap;
    /**
     * Grey versions of pixelData colors for cells that had no entry in pixelToColorMap when they
     * were parsed; drawn only when the background preference is on.
     */
    private HashMap<Integer, Integer> pixelToColorBackgroundMap;
    private float displayWidth;
    private float displayHeight;
    /**
     * One-cell rectangle, mSquareWidth on each side, moved to each cell in turn while shapes are
     * drawn.
     */
    private RectF mSquare;
    /**
     * Rectangle covering the whole grid at its offset; both board bitmaps are stretched into it.
     */
    private RectF mainSquare;
    private float mSquareWidth;
    /**
     * Set once the layout is computed on the first draw; only initBoard clears it, so a later
     * change of view size keeps the old layout.
     */
    private boolean isCalculated;
    private float canvasWidth;
    private float canvasHeight;
    private Paint paintImageSquare;

    public final static int SHAPE_SQUARE_ID = 0;
    public final static int SHAPE_SQUARE_LINE_ID = 1;
    public final static int SHAPE_SQUARE_MINI_ID = 10;
    public final static int SHAPE_SQUARE_MINI_ROUND_ID = 11;
    public final static int SHAPE_CIRCLE_ID = 12;
    public final static int SHAPE_CIRCLE_MINI_ID = 13;
    public final static int SHAPE_HEART_ID = 14;
    public final static int SHAPE_HEART_BROKEN_ID = 15;
    public final static int SHAPE_HEART_BOX_ID = 16;
    public final static int SHAPE_BANDCAMP_ID = 17;
    public final static int SHAPE_RHOMBUS_ID = 18;
    public final static int SHAPE_OCTAGRAM_ID = 19;
    public final static int SHAPE_HEXAGON_ID = 20;
    public final static int SHAPE_NUT_ID = 21;
    public final static int SHAPE_PUZZLE_ID = 22;
    public final static int SHAPE_STAR_ID = 23;
    public final static int SHAPE_STAR_CIRCLE_ID = 24;
    public final static int SHAPE_CLOSE_ID = 25;
    public final static int SHAPE_MULTIPLICATION_ID = 26;
    public final static int SHAPE_CROSS_STITCH_ID = 27;
    public final static int SHAPE_PEARL_BEAD_ID = 28;
    public final static int SHAPE_DIAMOND_ID = 29;
    public final static int SHAPE_LEGO_ID = 100;
    public final static int SHAPE_LEGO_DARK_ID = 101;

    private int currentShapeId;
    private Paint paintImage;
    private Paint paintLine;
    /**
     * Top-left offset of the grid, cached by onDrawCustom for drawOnCanvasImage.
     */
    private float startX;
    private float startY;
    /**
     * Drawables by shape id, filled in initBoard; Lego modes read both stud drawables whichever of
     * the two is selected.
     */
    private Map<Integer, Drawable> shapeMap;
    private boolean isBackground;
    private Context mContext;
    private Paint paintShape;
    private Paint paintLego;
    private float imageWidth;
    private float imageHeight;

    public interface OnCustomEventListener {
        void onEvent();
    }

    public ShapeBoardView(Context context) {
        super(context);
        mContext = context;
    }


    public ShapeBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ShapeBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Must be called before the view draws, since drawing reads the maps, paints and bitmaps set
     * here. Both strings hold entries split by '|', each written as position;red.green.blue.
     * colorData may be empty, leaving no colored cells; pixelData is split without that check and
     * needs at least one entry.
     */
    public void initBoard(int id, int width, int height, String pixelData, String colorData) {
        isBackground = MainPreferences.getInstance(mContext).getBackgroundEnable();
        // Clears the will-not-draw flag so onDraw is called for this view.
        setWillNotDraw(false);
        this.id = id;
        this.width = width;
        this.height = height;
        isCalculated = false;
        // Each board starts in plain square mode, which draws the two bitmaps without per-cell
        // shapes.
        currentShapeId = SHAPE_SQUARE_ID;
        paintLine = new Paint();
        paintLine.setStrokeWidth(0);
        paintLine.setColor(Color.argb(155, 255, 255, 255));

        paintImage = new Paint();
        // Without anti-aliasing or bitmap filtering, stretched bitmaps keep hard pixel edges
        // instead of blending between cells.
        paintImage.setAntiAlias(false);
        paintImage.setDither(true);
        paintImage.setFilterBitmap(false);

        backgroundBitmap = CalcLab.openImage(mContext, id, "_background");
        resultBitmap = CalcLab.openImage(mContext, id, "_result");

        paintImageSquare = new Paint();

        paintShape = new Paint();
        paintShape.setAntiAlias(true);
        paintShape.setFilterBitmap(true);
        paintShape.setDither(true);

        paintLego = new Paint();
        paintLego.setAntiAlias(true);
        paintLego.setFilterBitmap(true);
        paintLego.setDither(true);

        pixelToColorMap = new HashMap<>();

        // Later entries win: a color replaces any earlier one for the same position, 255,255,255
        // removes it, and 254,254,254 is ignored here.
        if (!colorData.equals("")) {
            ArrayList<String> colorArr = new ArrayList<>(Arrays.asList(colorData.split("\\|")));
            for (int i = 0; i < colorArr.size(); ++i) {
                ArrayList<String> pixelColor = new ArrayList<>(Arrays.asList(colorArr.get(i).split(";")));
                int posColor = Integer.parseInt(pixelColor.get(0));
                ArrayList<String> color = new ArrayList<>(Arrays.asList(pixelColor.get(1).split("\\.")));
                int red = Integer.parseInt(color.get(0));
                int green = Integer.parseInt(color.get(1));
                int blue = Integer.parseInt(color.get(2));
                if (!(red == 254 && green == 254 && blue == 254)) {
                    if (red == 255 && green == 255 && blue == 255) {
                        pixelToColorMap.remove(posColor);
                    } else {
                        pixelToColorMap.put(posColor, Color.rgb(red, green, blue));
                    }
                }
            }
        }

        pixelToColorBackgroundMap = new HashMap<>();
        // Runs after colorData, so a cell colored there is left out of the background map.
        // 254,254,254 marks a cell as white in the color map instead; other colors become a grey
        // from CalcLab.greyFromRGB.
        ArrayList<String> colorArr = new ArrayList<>(Arrays.asList(pixelData.split("\\|")));
        for (int i = 0; i < colorArr.size(); ++i) {
            ArrayList<String> pixelColor = new ArrayList<>(Arrays.asList(colorArr.get(i).split(";")));
            int posColor = Integer.parseInt(pixelColor.get(0));
            ArrayList<String> color = new ArrayList<>(Arrays.asList(pixelColor.get(1).split("\\.")));
            int red = Integer.parseInt(color.get(0));
            int green = Integer.parseInt(color.get(1));
            int blue = Integer.parseInt(color.get(2));
            if (red == 254 && green == 254 && blue == 254) {
                pixelToColorMap.put(posColor, Color.rgb(255, 255, 255));
            } else {
                if (pixelToColorMap.get(posColor) == null) {
                    int grey = CalcLab.greyFromRGB(red, green, blue);
                    pixelToColorBackgroundMap.put(posColor, Color.rgb(grey, grey, grey));
                }
            }
        }

        shapeMap = new HashMap<>();
        shapeMap.put(SHAPE_SQUARE_MINI_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_square_mini, null));
        shapeMap.put(SHAPE_SQUARE_MINI_ROUND_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_square_mini_round, null));
        shapeMap.put(SHAPE_CIRCLE_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_circle, null));
        shapeMap.put(SHAPE_CIRCLE_MINI_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_circle_mini, null));
        shapeMap.put(SHAPE_HEART_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_heart, null));
        shapeMap.put(SHAPE_RHOMBUS_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_rhombus, null));
        shapeMap.put(SHAPE_OCTAGRAM_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_octagram, null));
        shapeMap.put(SHAPE_HEXAGON_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_hexagon, null));
        shapeMap.put(SHAPE_STAR_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_star, null));
        shapeMap.put(SHAPE_STAR_CIRCLE_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_star_circle, null));
        shapeMap.put(SHAPE_CLOSE_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_close, null));
        shapeMap.put(SHAPE_CROSS_STITCH_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_cross_stitch, null));
        shapeMap.put(SHAPE_PEARL_BEAD_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_pearl_bead, null));
        shapeMap.put(SHAPE_DIAMOND_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_diamond, null));


        // The Lollipop and later overload takes a theme argument, which is null here; older
        // versions use the one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shapeMap.put(SHAPE_LEGO_ID, mContext.getResources().getDrawable(R.drawable.circle_shadow, null));
            shapeMap.put(SHAPE_LEGO_DARK_ID, mContext.getResources().getDrawable(R.drawable.circle_shadow_dark, null));
        } else {
            shapeMap.put(SHAPE_LEGO_ID, mContext.getResources().getDrawable(R.drawable.circle_shadow));
            shapeMap.put(SHAPE_LEGO_DARK_ID, mContext.getResources().getDrawable(R.drawable.circle_shadow_dark));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onDrawCustom(canvas);
    }

    /**
     * Example: a 1080x1920 view with a 20x30 grid gives scaleX 54 and scaleY 64, so cells are 54
     * px and the image is 1080x1620. startX is then 0 and startY is (1920 - 1620) / 2 = 150.
     */
    protected void onDrawCustom(Canvas canvas) {
        float startX;
        float startY;
        if (!isCalculated) {
            displayWidth = getWidth();
            displayHeight = getHeight();
            // check orientation
            boolean isLandscape = displayWidth > displayHeight;
            canvasWidth = isLandscape ? displayHeight : displayWidth;
            canvasHeight = isLandscape ? displayWidth : displayHeight;
            float scaleX = canvasWidth / width;
            float scaleY = canvasHeight / height;
            // The smaller scale keeps the whole grid inside the canvas with square cells.
            mSquareWidth = Math.min(scaleX, scaleY);
            imageWidth = mSquareWidth * width;
            imageHeight = mSquareWidth * height;

            // The grid fills the axis with the smaller scale and is centered along the other.
            if (scaleX < scaleY) {
                startX = 0f;
                startY = (canvasHeight - imageHeight) / 2f;
            } else {
                startX = (canvasWidth - imageWidth) / 2f;
                startY = 0f;
            }

            this.startX = startX;
            this.startY = startY;

            mSquare = new RectF();
            mSquare.left = 0;
            mSquare.top = 0;
            mSquare.right = mSquareWidth;
            mSquare.bottom = mSquareWidth;

            mainSquare = new RectF();
            mainSquare.left = 0;
            mainSquare.top = 0;
            mainSquare.right = mSquareWidth * width;
            mainSquare.bottom = mSquareWidth * height;
            mainSquare.offsetTo(startX, startY);

            isCalculated = true;
        }

        drawOnCanvasImage(canvas);

        // The listener is notified after every draw, once the layout fields are set.
        if (mListener != null) {
            mListener.onEvent();
        }
    }

    /**
     * Draws in two passes. Square, square-line and Lego modes first draw the background bitmap if
     * enabled, then the result bitmap over the whole grid. Every mode except the two square ones
     * then draws one shape per cell on top, so Lego studs sit over the stretched bitmap.
     */
    public void drawOnCanvasImage(Canvas canvas) {

        if (currentShapeId == SHAPE_SQUARE_ID || currentShapeId == SHAPE_SQUARE_LINE_ID || currentShapeId == SHAPE_LEGO_ID || currentShapeId == SHAPE_LEGO_DARK_ID) {

            if (isBackground) {
                canvas.drawBitmap(backgroundBitmap, null, mainSquare, paintImage);
            }

            canvas.drawBitmap(resultBitmap, null, mainSquare, paintImage);
            if (currentShapeId == SHAPE_SQUARE_LINE_ID) {
                // Draws width - 1 vertical and height - 1 horizontal lines, only between cells and
                // not on the outer edge.
                for (int i = 1; i < width; ++i) {
                    canvas.drawLine(startX + i * mSquareWidth, startY, startX + i * mSquareWidth, startY + height * mSquareWidth, paintLine);
                }
                for (int i = 1; i < height; ++i) {
                    canvas.drawLine(startX, startY + i * mSquareWidth, startX + width * mSquareWidth, startY + i * mSquareWidth, paintLine);
                }
            }
        }

        if (currentShapeId != SHAPE_SQUARE_ID && currentShapeId != SHAPE_SQUARE_LINE_ID) {
            Bitmap bmp = null;
            Bitmap bmp_light = null;
            Bitmap bmp_dark = null;

            // Local alias of the shared field; offsetTo below moves that shared rectangle, whose
            // size stays one cell.
            RectF mSquare = this.mSquare;

            // Both stud images are built because each cell picks the light or dark one by its
            // color.
            if (currentShapeId == SHAPE_LEGO_ID || currentShapeId == SHAPE_LEGO_DARK_ID) {
                Drawable shape = shapeMap.get(SHAPE_LEGO_ID);
                // Each drawable is rasterized at its intrinsic size and then scaled to the cell
                // width, truncated to whole pixels; this happens on every draw.
                Bitmap mutableBitmap = Bitmap.createBitmap(shape.getIntrinsicWidth(), shape.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas newCanvas = new Canvas(mutableBitmap);
                shape.setBounds(0, 0, newCanvas.getWidth(), newCanvas.getHeight());
                shape.draw(newCanvas);
                bmp_light = Bitmap.createScaledBitmap(mutableBitmap, (int) mSquareWidth, (int) mSquareWidth, true);

                shape = shapeMap.get(SHAPE_LEGO_DARK_ID);
                mutableBitmap = Bitmap.createBitmap(shape.getIntrinsicWidth(), shape.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                newCanvas = new Canvas(mutableBitmap);
                shape.setBounds(0, 0, newCanvas.getWidth(), newCanvas.getHeight());
                shape.draw(newCanvas);
                bmp_dark = Bitmap.createScaledBitmap(mutableBitmap, (int) mSquareWidth, (int) mSquareWidth, true);
            } else {
                Drawable shape = shapeMap.get(currentShapeId);
                Bitmap mutableBitmap = Bitmap.createBitmap(shape.getIntrinsicWidth(), shape.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas newCanvas = new Canvas(mutableBitmap);
                shape.setBounds(0, 0, newCanvas.getWidth(), newCanvas.getHeight());
                shape.draw(newCanvas);
                bmp = Bitmap.createScaledBitmap(mutableBitmap, (int) mSquareWidth, (int) mSquareWidth, true);
            }

            for (Map.Entry<Integer, Integer> entry : pixelToColorMap.entrySet()) {
                int pixelPos = entry.getKey();
                int color = entry.getValue();
                // With width 20, position 45 gives y = 2 and x = 5.
                int y = pixelPos / width;
                int x = pixelPos - width * y;
                // A cell's top-left corner is the grid offset plus its column and row times the
                // cell width.
                mSquare.offsetTo(startX + x * mSquareWidth, startY + y * mSquareWidth);
                if (currentShapeId != SHAPE_LEGO_ID && currentShapeId != SHAPE_LEGO_DARK_ID) {
                    // SRC_IN keeps the shape's alpha and replaces its color with the cell color,
                    // so one shape image serves every cell color.
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
                    paintShape.setColorFilter(filter);
                    canvas.drawBitmap(bmp, null, mSquare, paintShape);
                } else {

                    // Cells with a grey level below 72 use the dark stud image, and the rest use
                    // the light one.
                    if (CalcLab.greyFromRGB(Color.red(color), Color.green(color), Color.blue(color)) < 72) {
                        canvas.drawBitmap(bmp_dark, null, mSquare, paintLego);
                    } else {
                        canvas.drawBitmap(bmp_light, null, mSquare, paintLego);
                    }
                }
            }

            // Grey background cells are drawn after the colored ones.
            if (isBackground) {
                for (Map.Entry<Integer, Integer> entry : pixelToColorBackgroundMap.entrySet()) {
                    int pixelPos = entry.getKey();
                    int color = entry.getValue();
                    int y = pixelPos / width;
                    int x = pixelPos - width * y;
                    mSquare.offsetTo(startX + x * mSquareWidth, startY + y * mSquareWidth);
                    if (currentShapeId != SHAPE_LEGO_ID && currentShapeId != SHAPE_LEGO_DARK_ID) {
                        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
                        paintShape.setColorFilter(filter);
                        canvas.drawBitmap(bmp, null, mSquare, paintShape);
                    } else {

                        // Background colors are stored with equal grey channels, so red alone
                        // gives their grey level for the same 72 cutoff.
                        if (Color.red(color) < 72) {
                            canvas.drawBitmap(bmp_dark, null, mSquare, paintLego);
                        } else {
                            canvas.drawBitmap(bmp_light, null, mSquare, paintLego);
                        }
                    }
                }
            }

        }

    }

    /**
     * Scales each RGB channel by factor and keeps alpha, so red 200 with factor 0.8 becomes 160.
     * Negative results are clamped to 0.
     */
    public static int darker(int color, float factor) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a,
                Math.max((int) (r * factor), 0),
                Math.max((int) (g * factor), 0),
                Math.max((int) (b * factor), 0));
    }

    /**
     * Moves each channel toward 255 by factor, as channel * (1 - factor) + 255 * factor. Example:
     * red 100 with factor 0.5 gives (100 * 0.5 / 255 + 0.5) * 255 = 177.5, truncated to 177. Alpha
     * is kept.
     */
    public static int lighter(int color, float factor) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        float invfactor = 1.0f - factor;
        return Color.argb(Color.alpha(color),
                (int) ((r * invfactor / 255 + factor) * 255),
                (int) ((g * invfactor / 255 + factor) * 255),
                (int) ((b * invfactor / 255 + factor) * 255));
    }

    /**
     * Scales only alpha, with rounding: alpha 255 with factor 0.5 gives 127.5, which rounds to
     * 128.
     */
    private int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * The cached layout stays valid because it depends on the grid and view size, not on the
     * shape; the next draw uses the new mode.
     */
    public void setCurrentShapeId(int id) {
        currentShapeId = id;
        invalidate();
    }


    /**
     * Only one listener is kept: a new one replaces the old, and null stops the callbacks.
     */
    public void setCustomEventListener(OnCustomEventListener eventListener) {
        mListener = eventListener;
    }

    /**
     * Re-reads the background preference and redraws only when it changed, since both the bitmap
     * pass and the shape pass check isBackground.
     */
    public void updateSettings() {
        boolean isBackgroundAfter = MainPreferences.getInstance(mContext).getBackgroundEnable();
        if (isBackground != isBackgroundAfter) {
            isBackground = isBackgroundAfter;
            invalidate();
        }
    }
}
