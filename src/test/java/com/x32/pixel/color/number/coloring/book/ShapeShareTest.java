package com.x32.pixel.color.number.coloring.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.provider.ContractClass.Images;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The shape and share screens after a 2 x 2 picture is coloured (red, blue on top; red and a
 * white cell below), opened with the extras ColorActivity's Done passes, and the like dialog on
 * Back in the colouring, shape and share screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeShareTest {

    private static final int ID = 43;
    private static final String CODE = "0;200.0.0|1;0.0.200|2;200.0.0|3;254.254.254";
    /** Red and blue painted, the red cell below still grey */
    private static final String DRAW = "0;200.0.0|1;0.0.200";
    private static final int RED = Color.rgb(200, 0, 0);
    private final Context context = RuntimeEnvironment.getApplication();
    private boolean unlimited;

    @Before
    public void storeColouredPicture() {
        Fixtures.freshPreferences();
        // As the gallery stores it and the colouring board leaves it with the top row painted
        Fixtures.storePicture(context, ID, CODE, DRAW);
        Bitmap result = CalcLab.openImage(context, ID, "_result");
        result.setPixel(0, 0, RED);
        result.setPixel(1, 0, Color.rgb(0, 0, 200));
        CalcLab.saveImage(context, result, ID + "_result.png", true);
    }

    private static void idle(long ms) {
        // The ad stand-ins fail "no fill" on the main looper; the screens set up in that callback
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, boolean done) {
        Intent intent = new Intent(context, type);
        // ColorActivity's Done passes these to ShapeActivity, which passes id, done and
        // is_unlimited on to ShareActivity
        intent.putExtra("extra_id", ID);
        intent.putExtra("extra_width", 2);
        intent.putExtra("extra_height", 2);
        intent.putExtra("extra_code", CODE);
        intent.putExtra("extra_draw", DRAW);
        intent.putExtra("extra_done", done);
        intent.putExtra("is_unlimited", unlimited);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(100);
        return controller;
    }

    @Test
    public void theBannerFollowsTheUnlimitedStateHandedOn() {
        for (boolean isUnlimited : new boolean[]{false, true}) {
            unlimited = isUnlimited;
            for (Class<? extends Activity> type : Arrays.asList(ShapeActivity.class, ShareActivity.class)) {
                android.view.ViewGroup adPanel = open(type, true).get().findViewById(R.id.adPanel);
                assertEquals(type.getSimpleName(), isUnlimited ? 0 : 1, adPanel.getChildCount());
            }
        }
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void eachShapeRedrawsTheBoardBackgroundSwitchIsStoredAndDoneOpensShare() {
        ShapeActivity activity = open(ShapeActivity.class, false).get();
        View board = activity.findViewById(R.id.shapeBoardView);
        RecyclerView shapes = activity.findViewById(R.id.recyclerView);
        // The middle of the top left, bottom left and bottom right cells
        int x1 = board.getWidth() / 4, x2 = x1 * 3, y1 = board.getHeight() / 4, y2 = y1 * 3;
        // Plain squares: the painted cell in colour, the grey background, the white cell
        Bitmap square = draw(board);
        assertEquals(RED, square.getPixel(x1, y1));
        int grey = CalcLab.greyFromRGB(200, 0, 0);
        assertEquals(Color.rgb(grey, grey, grey), square.getPixel(x1, y2));
        assertEquals(Color.WHITE, square.getPixel(x2, y2));

        // Each style the user picks redraws the board differently (after ShapeActivity's 450 ms)
        List<Bitmap> drawn = new ArrayList<>();
        drawn.add(square);
        for (int i = 1; i < shapes.getAdapter().getItemCount(); ++i) {
            shapes.scrollToPosition(i);
            idle(50);
            shapes.findViewHolderForAdapterPosition(i).itemView.performClick();
            idle(500);
            Bitmap bitmap = draw(board);
            for (Bitmap other : drawn) {
                assertFalse("style " + i, bitmap.sameAs(other));
            }
            drawn.add(bitmap);
        }
        // The last style, hexagon, colours the middle of a cell
        assertEquals(RED, drawn.get(drawn.size() - 1).getPixel(x1, y1));

        // The background switch hides the grey of unpainted cells and is stored
        shapes.scrollToPosition(0);
        idle(50);
        shapes.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(500);
        SwitchCompat background = activity.findViewById(R.id.switchDisplay);
        assertTrue(background.isChecked());
        background.performClick();
        assertFalse(MainPreferences.getInstance(context).getBackgroundEnable());
        Bitmap plain = draw(board);
        assertEquals(RED, plain.getPixel(x1, y1));
        assertEquals(0, Color.alpha(plain.getPixel(x1, y2)));

        // Done saves the board as <id>_share.png and opens the share screen
        shadowOf(activity).clickMenuItem(R.id.action_done);
        Bitmap share = CalcLab.openImage(context, ID, "_share");
        assertTrue(plain.sameAs(share));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ID, next.getIntExtra("extra_id", 0));
        assertFalse(next.getBooleanExtra("extra_done", true));

        // Settings opens the share settings
        shadowOf(activity).clickMenuItem(R.id.action_option_settings);
        assertEquals(102, shadowOf(activity).getNextStartedActivity().getIntExtra("extra_category", 0));

        // Not done: Back leaves without a dialog
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        // Opened again, the switch and the board follow the stored choice
        activity = open(ShapeActivity.class, false).get();
        assertFalse(((SwitchCompat) activity.findViewById(R.id.switchDisplay)).isChecked());
        assertTrue(plain.sameAs(draw(activity.findViewById(R.id.shapeBoardView))));
    }

    @Test
    public void shareWritesThePngUnderPicturesAndOpensTheChooser() throws Exception {
        // ShapeActivity's Done has saved the board as <id>_share.png
        CalcLab.saveImage(context, CalcLab.openImage(context, ID, "_result"), ID + "_share.png", true);
        ShareActivity activity = open(ShareActivity.class, false).get();
        // As on a device, Pictures lies in the FileProvider's external-path, and is there
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();

        // Without the storage permission it is asked for and nothing is written
        activity.findViewById(R.id.shareLayout).performClick();
        idle(300);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, pictures.list().length);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // With storage that takes no file (Pictures leads to a folder that takes none, as
        // read-only storage does), the user is told and nothing is shared
        pictures.delete();
        Files.createSymbolicLink(pictures.toPath(), Paths.get("/proc"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.shareLayout).performClick();
        idle(300);
        assertEquals(activity.getString(R.string.wrong_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        pictures.delete();
        pictures.mkdirs();
        activity.findViewById(R.id.shareLayout).performClick();
        idle(300);
        File[] files = pictures.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches(ID + "_[0-9_]+\\.png"));
        Bitmap png;
        try (InputStream in = new FileInputStream(files[0])) {
            png = BitmapFactory.decodeStream(in);
        }
        // The picture on white, the size of its view
        View view = activity.findViewById(R.id.imageView);
        assertEquals(view.getWidth(), png.getWidth());
        assertEquals(RED, png.getPixel(0, 0));
        assertEquals(Color.WHITE, png.getPixel(0, 1));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(BuildConfig.APPLICATION_ID + ".provider.GenericFileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(files[0].getName()));

        // The toolbar's share item does the same
        shadowOf(activity).clickMenuItem(R.id.action_share);
        idle(300);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private Dialog back(Activity activity) {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.rate_dialog_title),
                ((TextView) dialog.findViewById(R.id.text_title)).getText().toString());
        return dialog;
    }

    private static Button button(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void backOnADonePictureShowsTheLikeDialogOnce() {
        // Every colour painted
        ContentValues values = new ContentValues();
        values.put(Images.COLUMN_DRAW, DRAW + "|2;200.0.0");
        context.getContentResolver().update(Images.CONTENT_URI, values, "_id=?", new String[]{Integer.toString(ID)});
        MainPreferences preferences = MainPreferences.getInstance(context);
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(context);
        String market = context.getString(R.string.link_market, BuildConfig.APPLICATION_ID);
        for (Class<? extends Activity> type : Arrays.asList(ColorActivity.class, ShapeActivity.class, ShareActivity.class)) {
            String name = type.getSimpleName();
            // Never put off: Back shows it with "Later"; Back on it puts it off; Back then leaves
            stored.edit().clear().commit();
            Activity activity = open(type, true).get();
            Dialog dialog = back(activity);
            assertEquals(name, activity.getString(R.string.rate_dialog_cancel), button(dialog, R.id.btn_3).getText().toString());
            dialog.onBackPressed();
            // The cancel listener runs from the main looper
            idle(0);
            assertFalse(name, dialog.isShowing());
            assertFalse(name, preferences.isRateDialog());
            activity.onBackPressed();
            assertTrue(name, activity.isFinishing());

            // Put off two days ago: "No, thanks" stops it; Back then leaves
            stored.edit().putLong(MainPreferences.PREF_REMIND_RATE_INTERVAL, System.currentTimeMillis() - 2 * 86400000L).commit();
            activity = open(type, true).get();
            dialog = back(activity);
            assertEquals(name, activity.getString(R.string.rate_dialog_no), button(dialog, R.id.btn_3).getText().toString());
            button(dialog, R.id.btn_3).performClick();
            assertFalse(name, dialog.isShowing());
            assertFalse(name, preferences.getIsDialog(MainPreferences.PREF_IS_RATE_DIALOG));
            activity.onBackPressed();
            assertTrue(name, activity.isFinishing());

            // Rate opens the store page; write us opens the report screen; both stop it
            for (int id : new int[]{R.id.btn_1, R.id.btn_2}) {
                preferences.setIsDialog(MainPreferences.PREF_IS_RATE_DIALOG, true);
                activity = open(type, true).get();
                dialog = back(activity);
                button(dialog, id).performClick();
                assertFalse(name, dialog.isShowing());
                assertFalse(name, preferences.getIsDialog(MainPreferences.PREF_IS_RATE_DIALOG));
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (id == R.id.btn_1) {
                    assertEquals(name, Intent.ACTION_VIEW, next.getAction());
                    assertEquals(name, market, next.getDataString());
                } else {
                    assertEquals(name, SendActivity.class.getName(), next.getComponent().getClassName());
                    assertEquals(name, ID, next.getIntExtra("extra_id", 0));
                }
            }
        }
    }
}
