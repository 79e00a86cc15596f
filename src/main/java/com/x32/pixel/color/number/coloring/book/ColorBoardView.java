package com.x32.pixel.color.number.coloring.book;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.provider.ContractClass;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The colouring board: the grey picture with the number of each cell's colour, and the painted
 * cells over it. A tap or a drag paints cells with the current colour id (0 erases, the custom id
 * paints the custom colour). Palette ids are 1..n in the order the colours first appear in the
 * code; 254.254.254 cells are white and take no colour.
 */
public class ColorBoardView extends View {

    public interface OnFinalColorListener {
        void onEvent(int idColor, boolean isFinal);
    }

    private OnFinalColorListener mListener;
    private int id, width, height;
    private int currentColorId, customColorId, customColor;
    private TreeMap<Integer, Integer> idColorMap;
    private TreeMap<Integer, Boolean> isFinalMap;
    /**
     * Palette id of each cell, 0 for cells that take no colour.
     */
    private int[] cellIds;
    /**
     * Painted colour of each cell, 0 when not painted.
     */
    private int[] painted;
    /**
     * Cells of each palette id that do not hold their colour yet.
     */
    private int[] left;
    private Bitmap backgroundBitmap, foregroundBitmap;
    private boolean isVibration, isSound, isChanged;
    private final Paint paintImage = new Paint();
    private final Paint paintCell = new Paint();
    private final Paint paintNumber = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF boardRect = new RectF();
    private float cellSize;
    private Context mContext;

    public ColorBoardView(Context context) {
        super(context);
        mContext = context;
    }

    public ColorBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ColorBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * code and draw are "pos;r.g.b" entries joined by "|"; in draw later entries win and
     * 255.255.255 erases. The files <id>_background.png and <id>_foreground.png must exist.
     */
    public void initBoard(int id, int width, int height, String code, String draw) {
        setWillNotDraw(false);
        this.id = id;
        this.width = width;
        this.height = height;
        paintImage.setFilterBitmap(false);
        paintNumber.setTextAlign(Paint.Align.CENTER);
        cellIds = new int[width * height];
        painted = new int[width * height];
        idColorMap = new TreeMap<>();
        idColorMap.put(0, Color.WHITE);
        Map<Integer, Integer> colorIds = new LinkedHashMap<>();
        for (String entry : code.split(ContractClass.SPLIT_PIXEL)) {
            int pos = CalcLab.cellPosition(entry);
            int color = CalcLab.cellColor(entry);
            if (color != Color.rgb(254, 254, 254)) {
                if (!colorIds.containsKey(color)) {
                    colorIds.put(color, colorIds.size() + 1);
                    idColorMap.put(colorIds.size(), color);
                }
                cellIds[pos] = colorIds.get(color);
            }
        }
        customColorId = idColorMap.size();
        customColor = Color.WHITE;
        currentColorId = 0;

        backgroundBitmap = CalcLab.openImage(mContext, id, "_background");
        // Opened mutable: painting sets its pixels, and it is saved as both painted files.
        foregroundBitmap = CalcLab.openImage(mContext, id, "_foreground");
        if (!draw.equals("")) {
            for (String entry : draw.split(ContractClass.SPLIT_PIXEL)) {
                int color = CalcLab.cellColor(entry);
                setCell(CalcLab.cellPosition(entry), color == Color.WHITE ? 0 : color);
            }
        }

        isFinalMap = new TreeMap<>();
        countFinals();
    }

    /**
     * Counts the cells of each colour that do not hold it yet, and sets the final states.
     */
    private void countFinals() {
        left = new int[customColorId];
        for (int pos = 0; pos < cellIds.length; ++pos) {
            if (cellIds[pos] != 0 && painted[pos] != idColorMap.get(cellIds[pos])) {
                left[cellIds[pos]]++;
            }
        }
        for (int i = 1; i < customColorId; ++i) {
            isFinalMap.put(i, left[i] == 0);
        }
        invalidate();
    }

    private void setCell(int pos, int color) {
        painted[pos] = color;
        foregroundBitmap.setPixel(pos % width, pos / width, color == 0 ? Color.TRANSPARENT : color);
    }

    public void updateSettings() {
        isVibration = MainPreferences.getInstance(mContext).getWrongVibrationEnable();
        isSound = MainPreferences.getInstance(mContext).getColoringSoundEnable();
    }

    /**
     * Fits the board into the view and centres it.
     */
    private void calculate() {
        cellSize = Math.min(getWidth() / (float) width, getHeight() / (float) height);
        float startX = (getWidth() - cellSize * width) / 2f;
        float startY = (getHeight() - cellSize * height) / 2f;
        boardRect.set(startX, startY, startX + cellSize * width, startY + cellSize * height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cellIds == null) {
            return;
        }
        calculate();
        canvas.drawBitmap(backgroundBitmap, null, boardRect, paintImage);
        canvas.drawBitmap(foregroundBitmap, null, boardRect, paintImage);
        paintNumber.setTextSize(cellSize / 2f);
        float textOffset = (paintNumber.descent() + paintNumber.ascent()) / 2f;
        for (int pos = 0; pos < cellIds.length; ++pos) {
            if (cellIds[pos] == 0 || painted[pos] == idColorMap.get(cellIds[pos])) {
                continue;
            }
            float x = boardRect.left + (pos % width) * cellSize;
            float y = boardRect.top + (pos / width) * cellSize;
            // The cells of the current colour are tinted with it.
            if (cellIds[pos] == currentColorId) {
                paintCell.setColor(idColorMap.get(currentColorId));
                paintCell.setAlpha(100);
                canvas.drawRect(x, y, x + cellSize, y + cellSize, paintCell);
            }
            int shown = painted[pos] != 0 ? painted[pos] : backgroundBitmap.getPixel(pos % width, pos / width);
            int grey = CalcLab.greyFromRGB(Color.red(shown), Color.green(shown), Color.blue(shown));
            paintNumber.setColor(grey < 128 ? Color.WHITE : Color.BLACK);
            canvas.drawText(Integer.toString(cellIds[pos]), x + cellSize / 2f, y + cellSize / 2f - textOffset, paintNumber);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cellIds == null) {
            return false;
        }
        calculate();
        int x = (int) Math.floor((event.getX() - boardRect.left) / cellSize);
        int y = (int) Math.floor((event.getY() - boardRect.top) / cellSize);
        if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
                && x >= 0 && x < width && y >= 0 && y < height) {
            paint(y * width + x);
        }
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && isChanged) {
            isChanged = false;
            save();
        }
        return true;
    }

    /**
     * Paints one cell with the current colour; nothing happens when the cell already holds it.
     */
    private void paint(int pos) {
        int cellId = cellIds[pos];
        int color = currentColorId == 0 ? 0 : currentColorId == customColorId ? customColor : idColorMap.get(currentColorId);
        if (cellId == 0 || painted[pos] == color) {
            return;
        }
        int right = idColorMap.get(cellId);
        left[cellId] += (painted[pos] == right ? 1 : 0) - (color == right ? 1 : 0);
        setCell(pos, color);
        isChanged = true;
        if (isSound) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        if (isVibration && color != 0 && color != right) {
            ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
        }
        invalidate();
        if (isFinalMap.get(cellId) != (left[cellId] == 0)) {
            isFinalMap.put(cellId, left[cellId] == 0);
            if (mListener != null) {
                mListener.onEvent(cellId, left[cellId] == 0);
            }
        }
    }

    /**
     * Writes the painted cells to both picture files and the history to the picture's row.
     */
    private void save() {
        CalcLab.saveImage(mContext, foregroundBitmap, id + "_foreground.png", false);
        CalcLab.saveImage(mContext, foregroundBitmap, id + "_result.png", false);
        ContentValues values = new ContentValues();
        values.put(ContractClass.Images.COLUMN_DRAW, getDrawHistory());
        mContext.getContentResolver().update(ContractClass.Images.CONTENT_URI, values,
                ContractClass.Images._ID + "=?", new String[]{Integer.toString(id)});
    }

    /**
     * The painted cells as "pos;r.g.b" entries joined by "|".
     */
    public String getDrawHistory() {
        StringBuilder history = new StringBuilder();
        for (int pos = 0; pos < painted.length; ++pos) {
            if (painted[pos] == 0) {
                continue;
            }
            if (history.length() > 0) {
                history.append(ContractClass.SEPARATOR_PIXEL);
            }
            history.append(pos).append(ContractClass.SEPARATOR_DATA).append(Color.red(painted[pos]))
                    .append(ContractClass.SEPARATOR_COLOR).append(Color.green(painted[pos]))
                    .append(ContractClass.SEPARATOR_COLOR).append(Color.blue(painted[pos]));
        }
        return history.toString();
    }

    /**
     * Clears the painting and the final states; the caller clears the files and the row.
     */
    public void resetDraw() {
        for (int pos = 0; pos < painted.length; ++pos) {
            setCell(pos, 0);
        }
        countFinals();
    }

    public Map<Integer, Integer> getIdColorMap() {
        return idColorMap;
    }

    public Map<Integer, Boolean> getIsFinalMap() {
        return isFinalMap;
    }

    public int getCustomColorId() {
        return customColorId;
    }

    public void setCurrentColorId(int id) {
        currentColorId = id;
        invalidate();
    }

    /**
     * The palette id (1..n) of the colour, or -1 when the picture has no such colour.
     */
    public int isInColorMap(int color) {
        for (int i = 1; i < customColorId; ++i) {
            if (idColorMap.get(i) == color) {
                return i;
            }
        }
        return -1;
    }

    public void setCustomColor(int id, int color) {
        customColor = color;
    }

    public void setFinalColorListener(OnFinalColorListener listener) {
        mListener = listener;
    }
}
