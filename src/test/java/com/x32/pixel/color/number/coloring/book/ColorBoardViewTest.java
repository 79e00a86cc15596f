/*
 * Robolectric tests that drive ColorActivity end to end on a stored picture. The helpers open the
 * activity, tap palette rows, send touch drags at cell centres, read the row's draw column and
 * sample the pixels the board draws. The tests cover right, wrong and erased paint; the final
 * dialog; progress kept across a reopen and cleared by reset; the paid lock; a provider that
 * answers no cursor; and the onboarding picture opened from its extras.
 */
package com.x32.pixel.color.number.coloring.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.provider.ContractClass;
import com.x32.pixel.color.number.coloring.book.provider.ContractClass.Images;
import com.x32.pixel.color.number.coloring.book.provider.DatabaseContentProvider;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/**
 * Colouring a stored 2 x 2 picture through ColorActivity as the gallery opens it: red, blue on
 * top, red and a white cell that takes no colour below. Palette: 0 eraser, 1 red, 2 blue, 3 custom.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorBoardViewTest {

    /**
     * Serves as the row id and as the prefix of the picture files, as in 41_result.png.
     */
    private static final int ID = 41;
    /**
     * Red comes first in the code, so it gets palette id 1, and 0.0.200 gets id 2.
     */
    private static final int RED = Color.rgb(200, 0, 0);
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void storePicture() {
        // Not coloured yet: the draw column's default
        Fixtures.storePicture(context, ID, "0;200.0.0|1;0.0.200|2;200.0.0|3;254.254.254", "");
    }

    /**
     * extra_type false opens the picture unlocked; the paid test passes true and sees the
     * subscribe panel.
     */
    private ActivityController<ColorActivity> open() {
        Intent intent = new Intent(context, ColorActivity.class);
        intent.putExtra("extra_id", ID);
        intent.putExtra("extra_type", false);
        ActivityController<ColorActivity> controller = Robolectric.buildActivity(ColorActivity.class, intent).setup();
        // Billing and the ad stand-ins answer on the main looper
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static ColorBoardView board(ColorActivity activity) {
        return activity.findViewById(R.id.colorBoardView);
    }

    /** Taps a palette entry as a user does. */
    private static void pick(ColorActivity activity, int position) {
        // Lets the palette lay out its items (layout passes wait for the next frame)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView palette = activity.findViewById(R.id.recyclerView);
        palette.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Touches the first cell and drags across the others, then lifts the finger. */
    private static void drag(ColorBoardView board, int... cells) {
        // This follows ColorBoardView.calculate for a 2 x 2 board: the cell side is the smaller of
        // half the width and half the height, and the board is centred. For example, a 1080 x 1500
        // view gives 540 px cells and a top offset of (1500 - 1080) / 2 = 210.
        float cell = Math.min(board.getWidth() / 2f, board.getHeight() / 2f);
        float left = (board.getWidth() - 2 * cell) / 2f, top = (board.getHeight() - 2 * cell) / 2f;
        long time = SystemClock.uptimeMillis();
        // The loop runs one step past the cells. Step 0 is ACTION_DOWN, the middle steps are
        // ACTION_MOVE, and the extra step repeats the last cell as ACTION_UP, which is what makes
        // the board save. For cells 0 and 2 this gives DOWN on 0, MOVE on 2 and UP on 2.
        for (int i = 0; i <= cells.length; ++i) {
            int pos = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each point sits at a cell centre (plus half a cell), so the floor in onTouchEvent
            // falls well inside the intended cell.
            MotionEvent event = MotionEvent.obtain(time, time, action,
                    left + (pos % 2 + 0.5f) * cell, top + (pos / 2 + 0.5f) * cell, 0);
            board.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private String storedDraw() {
        // Reads the draw column that ColorBoardView.save writes on ACTION_UP.
        try (Cursor cursor = context.getContentResolver().query(Images.CONTENT_URI, null, "_id=?",
                new String[]{Integer.toString(ID)}, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(Images.COLUMN_DRAW));
        }
    }

    /** The colours the board draws inside a cell. */
    private static Set<Integer> cellColors(ColorBoardView board, int pos) {
        Bitmap drawn = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(drawn));
        // The integer cell side here can differ from the board's float side by under a pixel. The
        // 2-pixel inset on each side keeps every sample inside the cell.
        int cell = Math.min(board.getWidth(), board.getHeight()) / 2;
        // Its edges left out
        int left = (board.getWidth() - 2 * cell) / 2 + pos % 2 * cell + 2, top = (board.getHeight() - 2 * cell) / 2 + pos / 2 * cell + 2;
        Set<Integer> colors = new HashSet<>();
        // Walks the inner square of side cell - 4 row by row: i % (cell - 4) is the column and i /
        // (cell - 4) is the row.
        for (int i = 0; i < (cell - 4) * (cell - 4); ++i) {
            colors.add(drawn.getPixel(left + i % (cell - 4), top + i / (cell - 4)));
        }
        return colors;
    }

    private boolean isVibrating() {
        // paint vibrates only when a colour lands on a cell that wants a different one.
        return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /**
     * The expected getIsFinalMap for palette ids 1 and 2. Map equality compares entries, so this
     * HashMap can equal the board's TreeMap.
     */
    private static Map<Integer, Boolean> finals(boolean red, boolean blue) {
        Map<Integer, Boolean> map = new HashMap<>();
        map.put(1, red);
        map.put(2, blue);
        return map;
    }

    @Test
    public void paintingRightAndWrongAndErasing() {
        ColorActivity activity = open().get();
        ColorBoardView board = board(activity);
        assertTrue(board.getWidth() > 0);
        // A TreeMap prints in key order. Id 0 is white, and 254.254.254 adds no entry.
        assertEquals("{0=" + Color.WHITE + ", 1=" + RED + ", 2=" + Color.rgb(0, 0, 200) + "}",
                board.getIdColorMap().toString());
        // The custom id is the map size, 3, one past the last palette colour.
        assertEquals(3, board.getCustomColorId());
        // The four palette rows are eraser, red, blue and custom.
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // A drag over both red cells with red finishes red, without vibrating
        pick(activity, 1);
        drag(board, 0, 2);
        // A cell painted with the colour it wants never vibrates.
        assertFalse(isVibrating());
        // Red's count of cells still to paint goes from 2 to 0, so it turns final; blue still has
        // cell 1 left.
        assertEquals(finals(true, false), board.getIsFinalMap());
        assertEquals("0;200.0.0|2;200.0.0", board.getDrawHistory());
        assertEquals(board.getDrawHistory(), storedDraw());

        // Red on the blue cell is wrong: painted, and it vibrates; the white cell takes nothing
        drag(board, 1);
        assertTrue(isVibrating());
        // Cell 3 has palette id 0, so paint returns at once and the history gains no entry.
        drag(board, 3);
        assertEquals("0;200.0.0|1;200.0.0|2;200.0.0", storedDraw());
        // save writes the foreground bitmap to the result file, and pixel (1, 0) is cell 1 because
        // x = pos % width.
        assertEquals(RED, CalcLab.openImage(context, ID, "_result").getPixel(1, 0));
        // A right cell shows nothing over its colour; a wrong one its number, and blue's tint
        assertEquals(Collections.singleton(RED), cellColors(board, 0));
        // Cell 1 holds red but wants blue, so its number is drawn over it.
        assertTrue(cellColors(board, 1).size() > 1);
        pick(activity, 2);
        // With blue current, the alpha-100 blue tint covers all of cell 1, so no pure red pixel is
        // left.
        assertFalse(cellColors(board, 1).contains(RED));

        // The eraser clears a red cell, so red is no longer final
        pick(activity, 0);
        // Id 0 paints colour 0, which raises red's count back to 1.
        drag(board, 0);
        assertEquals(finals(false, false), board.getIsFinalMap());
        assertEquals("1;200.0.0|2;200.0.0", storedDraw());
        // setCell writes colour 0 into the foreground bitmap as a transparent pixel.
        assertEquals(Color.TRANSPARENT, CalcLab.openImage(context, ID, "_foreground").getPixel(0, 0));

        // The custom entry opens the colour picker; its white paints as 253.253.253
        pick(activity, 3);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Laid out, it selects its centre, white
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Idling afterwards lets the picker's results reach the board before the drag.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cell 0 is empty after the eraser, so the custom colour differs from what it holds and
        // paints it.
        drag(board, 0);
        assertEquals("0;253.253.253|1;200.0.0|2;200.0.0", storedDraw());
    }

    @Test
    public void everyColourDoneShowsTheFinalDialogAndProgressStaysUntilReset() {
        ActivityController<ColorActivity> controller = open();
        ColorActivity activity = controller.get();
        pick(activity, 1);
        // Red finishes on cells 0 and 2 and then blue on cell 1, so every count reaches zero.
        drag(board(activity), 0, 2);
        pick(activity, 2);
        drag(board(activity), 1);
        // The final dialog is identified by its title text, not by its type.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.final_coloring_title),
                ((TextView) dialog.findViewById(R.id.text_title)).getText().toString());
        // btn_2 is expected to start ShapeActivity with the full history and extra_done set.
        dialog.findViewById(R.id.btn_2).performClick();
        Intent shape = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShapeActivity.class.getName(), shape.getComponent().getClassName());
        assertEquals("0;200.0.0|1;0.0.200|2;200.0.0", shape.getStringExtra("extra_draw"));
        assertTrue(shape.getBooleanExtra("extra_done", false));

        // Reopened, the picture keeps its paint, and the gallery's thumbnail file shows it
        controller.pause().stop().destroy();
        controller = open();
        activity = controller.get();
        assertEquals("0;200.0.0|1;0.0.200|2;200.0.0", board(activity).getDrawHistory());
        assertEquals(finals(true, true), board(activity).getIsFinalMap());
        // The result file keeps the painted red at cell 0 across the reopen.
        assertEquals(RED, CalcLab.openImage(context, ID, "_result").getPixel(0, 0));

        // Reset clears the board, the row and the files
        shadowOf(activity).clickMenuItem(R.id.action_option_reset);
        // The reset has to be confirmed in its dialog, through btn_2.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_2).performClick();
        assertEquals("", board(activity).getDrawHistory());
        assertEquals("", storedDraw());
        assertEquals(finals(false, false), board(activity).getIsFinalMap());
        // Blue on cell 1 after the reset saves only that cell. The transparent cell 0 in the
        // result file shows that the reset cleared the file as well.
        pick(activity, 2);
        drag(board(activity), 1);
        assertEquals("1;0.0.200", storedDraw());
        assertEquals(Color.TRANSPARENT, CalcLab.openImage(context, ID, "_result").getPixel(0, 0));
    }

    @Test
    public void aPaidPictureStaysLockedBehindTheSubscribePanel() {
        Intent intent = new Intent(context, ColorActivity.class);
        intent.putExtra("extra_id", ID);
        // extra_type true marks the picture as paid.
        intent.putExtra("extra_type", true);
        ColorActivity activity = Robolectric.buildActivity(ColorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = activity.findViewById(R.id.layoutPremium);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("$1.99 / " + activity.getString(R.string.text_sub_1),
                ((TextView) activity.findViewById(R.id.moreInfoText)).getText().toString());
        // The billing stand-in ends the purchase unpaid
        activity.findViewById(R.id.btnPremium).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase ends without payment, so the panel stays up and the board stays behind it.
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void withNoCursorFromTheProviderThePictureComesFromItsIntent() {
        // This provider answers null to every query. Registered under the app's authority, it
        // makes the activity fall back to the width, height and code extras.
        DatabaseContentProvider provider = new DatabaseContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                return null;
            }
        };
        provider.attachInfo(context, null);
        ShadowContentResolver.registerProviderInternal(ContractClass.AUTHORITY, provider);
        Intent intent = new Intent(context, ColorActivity.class);
        intent.putExtra("extra_id", ID);
        intent.putExtra("extra_width", 2);
        intent.putExtra("extra_height", 2);
        intent.putExtra("extra_code", "0;200.0.0|1;0.0.200|2;200.0.0|3;254.254.254");
        ColorActivity activity = Robolectric.buildActivity(ColorActivity.class, intent).setup().get();
        // White at id 0 plus red and blue gives three entries.
        assertEquals(3, board(activity).getIdColorMap().size());
    }

    @Test
    public void theOnboardingPictureOpensFromItsIntent() {
        Intent intent = new Intent(context, ColorActivity.class);
        // Both flags set is how the onboarding opens this picture.
        intent.putExtra("extra_type", true);
        intent.putExtra("extra_flag", true);
        intent.putExtra("extra_id", 3011);
        intent.putExtra("extra_width", 3);
        intent.putExtra("extra_height", 1);
        intent.putExtra("extra_code", "0;133.181.0|1;255.59.59|2;133.181.0");
        ColorActivity activity = Robolectric.buildActivity(ColorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Map<Integer, Integer> palette = board(activity).getIdColorMap();
        // 133.181.0 appears twice but gets id 1 once, and 255.59.59 gets id 2, so with white the
        // map has three entries.
        assertEquals(3, palette.size());
        assertEquals(Color.rgb(255, 59, 59), (int) palette.get(2));
        // Its files were made for the board only
        assertFalse(context.getFileStreamPath("3011_background.png").exists());
        // Closing the onboarding picture is expected to start MainActivity and finish this
        // activity.
        activity.findViewById(R.id.action_close).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
