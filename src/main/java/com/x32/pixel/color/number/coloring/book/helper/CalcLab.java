package com.x32.pixel.color.number.coloring.book.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.x32.pixel.color.number.coloring.book.provider.ContractClass;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: toasts, connectivity, the picture files in the app's files dir, the stored date
 * form and the swatch bitmaps of the palette.
 */
public class CalcLab {

    /**
     * Dates are stored as text in this form so that ORDER BY sorts them. Locale.US keeps the
     * digits ASCII whatever the user's locale.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Corner radius of a swatch as a share of its side.
     */
    private static final float SWATCH_CORNER_COEFFICIENT = 0.2f;

    public static void showMessage(Context context, String text, int duration, Typeface font,
                                   int backgroundColor, int textColor) {
        float density = context.getResources().getDisplayMetrics().density;

        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(24 * density);

        TextView view = new TextView(context);
        view.setText(text);
        view.setTypeface(font);
        view.setTextColor(textColor);
        view.setBackground(background);
        view.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));

        Toast toast = Toast.makeText(context, text, duration);
        toast.setView(view);
        toast.show();
    }

    public static boolean isInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The text with its first letter in upper case, e.g. "know more" -> "Know more".
     */
    public static String getCapsSentences(String text) {
        if (text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Makes the picture files that are missing: <id>_background.png, the picture in grey with one
     * pixel a cell (254.254.254 cells white, cells not in the code transparent), and
     * <id>_foreground.png and <id>_result.png, transparent. Files already there keep their
     * progress. Returns false, writing nothing, when the code cannot be read.
     */
    public static boolean createImage(Context context, int id, int width, int height, String code) {
        int[] pixels;
        try {
            pixels = new int[width * height];
            for (String cell : code.split(ContractClass.SPLIT_PIXEL)) {
                int color = cellColor(cell);
                int grey = color == Color.rgb(254, 254, 254) ? 255 : greyFromRGB(Color.red(color), Color.green(color), Color.blue(color));
                pixels[cellPosition(cell)] = Color.rgb(grey, grey, grey);
            }
        } catch (RuntimeException e) {
            // A null or malformed code, or a cell outside the picture
            return false;
        }

        if (!context.getFileStreamPath(id + "_background.png").exists()) {
            saveImage(context, Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888),
                    id + "_background.png", true);
        }
        for (String name : new String[]{id + "_foreground.png", id + "_result.png"}) {
            if (!context.getFileStreamPath(name).exists()) {
                saveImage(context, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), name, true);
            }
        }
        return true;
    }

    /**
     * The position of a "pos;r.g.b" cell.
     */
    public static int cellPosition(String cell) {
        return Integer.parseInt(cell.split(ContractClass.SPLIT_DATA)[0]);
    }

    /**
     * The colour of a "pos;r.g.b" cell.
     */
    public static int cellColor(String cell) {
        String[] rgb = cell.split(ContractClass.SPLIT_DATA)[1].split(ContractClass.SPLIT_COLOR);
        return Color.rgb(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
    }

    /**
     * Reads <id><suffix>.png from the files dir, mutable so that a board can paint into it; null
     * when the file is absent.
     */
    public static Bitmap openImage(Context context, int id, String suffix) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        try (FileInputStream in = new FileInputStream(context.getFileStreamPath(id + suffix + ".png"))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveImage(Context context, Bitmap bitmap, String name, boolean recycle) {
        try (FileOutputStream out = new FileOutputStream(context.getFileStreamPath(name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // The picture is not saved
        }
        if (recycle) {
            bitmap.recycle();
        }
    }

    public static void deleteImage(Context context, String name) {
        context.deleteFile(name);
    }

    public static String getCurrentDateTime() {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * The Date of a stored text, null when the text is not in the stored form.
     */
    public static Date storeToDateTime(String text) {
        try {
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Calendar dateTimeToCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * The luminance of a colour (ITU-R BT.601 weights), 0..255.
     */
    public static int greyFromRGB(int red, int green, int blue) {
        return (299 * red + 587 * green + 114 * blue + 500) / 1000;
    }

    public static boolean isRTL() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * A maxSize square bitmap holding an opaque rounded swatch of side size, centred.
     */
    public static Bitmap drawFrame(Context context, int size, int maxSize, int color) {
        Bitmap bitmap = Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        float radius = size * SWATCH_CORNER_COEFFICIENT;
        new Canvas(bitmap).drawRoundRect(swatch(size, maxSize), radius, radius, paint);
        return bitmap;
    }

    /**
     * The 1 dp outline of the swatch drawFrame draws. No caller sets flag; it changes nothing.
     */
    public static Bitmap drawBorder(Context context, int size, int maxSize, int color, boolean flag) {
        Bitmap bitmap = Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.ARGB_8888);
        float stroke = context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        RectF rect = swatch(size, maxSize);
        rect.inset(stroke / 2, stroke / 2);
        float radius = size * SWATCH_CORNER_COEFFICIENT;
        new Canvas(bitmap).drawRoundRect(rect, radius, radius, paint);
        return bitmap;
    }

    private static RectF swatch(int size, int maxSize) {
        float offset = (maxSize - size) / 2f;
        return new RectF(offset, offset, offset + size, offset + size);
    }
}
