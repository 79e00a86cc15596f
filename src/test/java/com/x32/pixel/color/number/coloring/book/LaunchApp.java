package com.x32.pixel.color.number.coloring.book;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as a user would, with Robolectric as its host and the image-server stand-in
 * running: the launcher activity of the manifest, then a tap on each view or menu item named in
 * -Dclicks=id1,id2,... ("home" is the toolbar's menu or back icon, "back" presses Back),
 * following the screens they open and allowing the permissions a tap asks for. After each step
 * it writes target/screenshots/launch-N.png and prints the texts on the screen.
 * Run: mvn -q test -Dtest=LaunchApp [-Dclicks=drawer_item_settings]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    private static Dialog oldDialog;

    @Test
    public void launch() throws Exception {
        imageserver.ImageServer server = imageserver.ImageServer.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // As on a device, Pictures lies in the FileProvider's external-path, and is there
            ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
            Activity activity = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
            shoot(activity, 0);
            String[] clicks = System.getProperty("clicks", "").split(",");
            ShadowActivity.PermissionsRequest answered = null;
            for (int step = 1; step <= clicks.length; step++) {
                String name = clicks[step - 1];
                if (name.isEmpty()) continue;
                System.out.println("Tap " + name);
                Dialog dialog = openDialog();
                int id = name.equals("home") ? android.R.id.home
                        : activity.getResources().getIdentifier(name, "id", context.getPackageName());
                View view = dialog != null ? dialog.findViewById(id) : null;
                if (view == null) view = activity.findViewById(id);
                // A list item's view taps its row (the first with that id)
                while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                if (name.equals("back")) activity.onBackPressed();
                else if (view != null) view.performClick();
                else shadowOf(activity).clickMenuItem(id);
                settle(activity);
                Intent next = shadowOf(activity).getNextStartedActivity();
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request != null && request != answered) {
                    // The user taps Allow: all PERMISSION_GRANTED (0)
                    answered = request;
                    System.out.println("Allow " + Arrays.toString(request.requestedPermissions));
                    shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                            new int[request.requestedPermissions.length]);
                    settle(activity);
                    next = shadowOf(activity).getNextStartedActivity();
                }
                if (next != null && next.getComponent() != null) activity = start(next);
                else if (next != null) System.out.println("Intent " + next + " " + next.getExtras());
                Intent send = next != null ? next.getParcelableExtra(Intent.EXTRA_INTENT) : null;
                if (send != null) {
                    System.out.println("Sends " + send.getType() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
                }
                shoot(activity, step);
            }
        } finally {
            server.stop();
        }
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Started " + type.getName());
        oldDialog = ShadowDialog.getLatestDialog();
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(activity);
        return activity;
    }

    /**
     * Lets the loaders, the billing and ad stand-ins and the posted messages finish, two seconds
     * of frames, so that animations such as the drawer's slide run too.
     */
    private static void settle(Activity activity) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(frame));
            Thread.sleep(50);
        }
    }

    private static Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog != oldDialog && dialog.isShowing() ? dialog : null;
    }

    private static void shoot(Activity activity, int step) throws Exception {
        Dialog dialog = openDialog();
        View top = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(bitmap));
        File png = new File("target/screenshots", "launch-" + step + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot " + png);
        StringBuilder texts = new StringBuilder();
        collectTexts(top, texts);
        System.out.println("Texts:" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
