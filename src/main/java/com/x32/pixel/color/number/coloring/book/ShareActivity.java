/*
 * Shows a finished picture loaded from storage, lets the user share it as a PNG combined with an
 * overlay layer, and may offer a rate dialog on leaving. onCreate reads the intent extras, hides
 * the content behind a wait panel, then either sets up a banner ad or calls initView directly.
 * When ads are shown, the ad's first load success or failure calls initView, which reveals the
 * content. A share tap runs shareImage, then getImage and its permission check, then makeImage,
 * which writes the file and sends it through a FileProvider URI. The rate dialog is built once at
 * layout time and shown at most once per activity instance.
 */
package com.x32.pixel.color.number.coloring.book;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.x32.pixel.color.number.coloring.book.helper.BounceInterpolator;
import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Uses fonts, colors and subscription flags inherited from BaseActivity, which supplies them
 * before onCreate reaches initLayout.
 */
public class ShareActivity extends BaseActivity {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * resume the share.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    private ImageView view;
    private FrameLayout waitContainer;
    private RelativeLayout dataContainer;
    private AdView adView;

    /**
     * Saved picture loaded in initView and drawn as the bottom layer in makeImage.
     */
    private Bitmap bitmap;
    /**
     * Target package for the share intent. It must be non-null before makeImage runs because
     * makeImage calls equals on it, and an empty string means the system chooser is used.
     */
    private String sharePackage;
    /**
     * True until initView has run once, so repeated ad callbacks cannot rebuild the view.
     */
    private boolean isInitAd;
    /**
     * Set on the first back press that shows the rate dialog, so the next back press leaves the
     * screen.
     */
    private boolean isShownDialog;
    /**
     * Read from the intent; when true, no banner ad is created.
     */
    private boolean isLocalUnlimited;
    /**
     * Intent flag that must be true for the rate dialog to be offered on back.
     */
    private boolean isSuccess;
    private BounceInterpolator interpolator;
    private AlertDialog likeDialog;
    private int imageId;
    private RelativeLayout overLayout;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initLayout must run before waitData because waitData uses the containers it finds.
        // initAdsBottom comes last because its callbacks call initView, which needs those views.
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        initAttr();
        initLayout();
        waitData();
        initAdsBottom();
    }

    @Override
    protected void onPause() {
        // Pauses the banner before the activity pauses; adView stays null when ads are off.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Frees the banner's resources before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected int getActivityType() {
        return ACTIVITY_LAST;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_share;
    }

    private void initAttr() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        isShownDialog = false;
        isInitAd = true;
        // Missing extras fall back to false and 0, so a missing id opens image 0.
        isLocalUnlimited = getIntent().getBooleanExtra("is_unlimited", false);
        imageId = getIntent().getIntExtra("extra_id", 0);
        isSuccess = getIntent().getBooleanExtra("extra_done", false);
    }

    private void initLayout() {
        waitContainer = findViewById(R.id.waitContainer);
        dataContainer = findViewById(R.id.dataContainer);
        overLayout = findViewById(R.id.overLayout);
        // The dialog is built once here, so the label and action of its third button reflect the
        // remind interval as it stood at creation time.
        createLikeDialog();
    }

    //Loading data
    private void waitData() {
        dataContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.VISIBLE);
    }

    //Data is received
    private void showData() {
        waitContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Content stays hidden until initView runs, so with ads on, the image appears only after the
     * ad reports either success or failure.
     */
    private void initAdsBottom() {
        // Check for ads
        if (isShowAdsBottom()) {
            // Mobile Ads SDK initialization
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            // Picks the ad unit by index from MyApp.getCategoryResourceId(), so the array needs an
            // entry at that index.
            String[] adUnitIds = getResources().getStringArray(R.array.ad_banner_4_ids);
            adView = new AdView(this);
            adView.setAdSize(getAdSize());
            adView.setAdUnitId(adUnitIds[MyApp.getCategoryResourceId()]);
            AdRequest adRequest = new AdRequest.Builder().build();
            RelativeLayout layout = findViewById(R.id.adPanel);
            layout.addView(adView);
            adView.loadAd(adRequest);
            // Both outcomes lead to the same one-time initView call, so a failed ad still reveals
            // the content.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (isInitAd) {
                        initView();
                        isInitAd = false;
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    if (isInitAd) {
                        initView();
                        isInitAd = false;
                    }
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }
            });
        } else {
            // Without ads, the content is shown straight away.
            if (isInitAd) {
                initView();
                isInitAd = false;
            }
        }
    }

    /**
     * Loads the picture, wires the share button and swaps the wait panel for the content. After
     * this, view is non-null, which shareImage and onBackPressed depend on.
     */
    private void initView() {
        // Load bitmap from storage
        bitmap = CalcLab.openImage(this, imageId, "_share");
        // Show image
        view = findViewById(R.id.imageView);
        view.setImageBitmap(bitmap);
        // Initiation the interpolator
        interpolator = new BounceInterpolator(0.2, 20.0);
        // Initiation the animation
        final Animation animationShare = AnimationUtils.loadAnimation(this, R.anim.bounce);
        // The same Animation instance drives both the share icon and the logo, so they bounce
        // together.
        animationShare.setInterpolator(interpolator);

        final RelativeLayout layout = findViewById(R.id.shareLayout);
        final ColorImageView shareView = findViewById(R.id.shareView);
        layout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        shareView.setCurrentStatus(true);
        shareView.setBackgroundColor(colorAccent);
        shareView.setImageDrawable(getResources().getDrawable(R.drawable.ic_dots_horizontal));
        final ImageView shareLogo = findViewById(R.id.shareLogo);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareView.startAnimation(animationShare);
                shareLogo.startAnimation(animationShare);
                // makeImage calls equals on sharePackage, so it must be set before every share. An
                // empty string means the system chooser is shown rather than a fixed package.
                sharePackage = "";
                // The share itself is delayed inside shareImage, so the bounce animation starts
                // first.
                shareImage();
            }
        });
        shareView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        showData();
    }

    /**
     * Does nothing until initView has set view. It otherwise runs getImage 300 ms later on the
     * main thread, where any IOException is only logged.
     */
    public void shareImage() {
        if (view != null) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        getImage();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, 300);
        }
    }

    /**
     * With permission already held, the image is built at once. Otherwise the flow continues in
     * onRequestPermissionsResult, and a denial ends it silently.
     */
    private void getImage() throws IOException {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            makeImage();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE:
                // Only the first result is checked, because exactly one permission is requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    makeImage();
                }
        }
    }

    /**
     * The canvas takes the view's size, and the stored bitmap is drawn unscaled at the top-left.
     * For example, a 1080x1080 view with a 540x540 bitmap gives a white border on the right and
     * bottom, while a larger bitmap is cropped.
     */
    private void makeImage() {
        // Create bitmap screen capture from combined layers
        Bitmap image = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        overLayout.setDrawingCacheEnabled(true);
        overLayout.buildDrawingCache();
        Bitmap overlayBitmap = overLayout.getDrawingCache();
        // The overlay's drawing cache is drawn over the picture at the same origin, so the overlay
        // must line up with the image view.
        canvas.drawBitmap(overlayBitmap, 0, 0, null);
        // Releases the cache right after use so the next share rebuilds it from the current
        // overlay.
        overLayout.destroyDrawingCache();

        // Save this bitmap to a file
        FileOutputStream outputStream = null;
        // Name file as a current date/time
        String path = Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_PICTURES).toString();
        File picturesDir = new File(path);
        Calendar calendar = Calendar.getInstance();
        // Name pattern is <id>_<year>_<month>_<day>_<hour>_<minute>_<second>.png. The month is
        // shifted by one because Calendar months start at zero, and the fields are not
        // zero-padded.
        File file = new File(picturesDir, imageId + "_" + calendar.get(Calendar.YEAR) + "_" +
                (calendar.get(Calendar.MONTH) + 1) + "_" + calendar.get(Calendar.DAY_OF_MONTH) + "_" +
                calendar.get(Calendar.HOUR_OF_DAY) + "_" + calendar.get(Calendar.MINUTE) + "_" +
                calendar.get(Calendar.SECOND) + ".png");
        try {
            outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing was written, so nothing is shared.
            CalcLab.showMessage(this, getString(R.string.wrong_error), Toast.LENGTH_LONG, fontLight,
                    colorToastBackground, colorToastText);
            return;
        } finally {
            // The finally block also runs when the catch block returns. The bitmap is recycled
            // only if the stream was opened.
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                    image.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The authority string must match the provider declared in the manifest, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(ShareActivity.this,
                "com.x32.pixel.color.number.coloring.book.kids.provider.GenericFileProvider", file);

        // Asks the media scanner to index the new file so it shows up in the gallery.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        sendBroadcast(scanIntent);

        // The file is already saved, but no share is started for an activity that is closing.
        if (isFinishing()) {
            return;
        }

        // Share image
        Intent intent = new Intent();
        if (!sharePackage.equals("")) {
            intent.setPackage(sharePackage);
        }
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The subject is the app name. The text adds a formatted line built from the package name
        // and the image id.
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(MyApp.getAppName()));
        intent.putExtra(Intent.EXTRA_TEXT, getString(MyApp.getAppName()) + "\n" +
                getResources().getString(R.string.share_screenshot_2, getPackageName(), Integer.toString(imageId)));
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        // A set package goes straight to that app; an empty one opens the chooser.
        if (!sharePackage.equals("")) {
            startActivity(intent);
        } else {
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.drawer_item_share)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_share:
                // Clears the package so makeImage uses the chooser, as the on-screen share button
                // does.
                sharePackage = "";
                shareImage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The first back press that meets every condition shows the dialog instead of leaving. Because
     * isShownDialog is set, the next press closes the screen. A null view means the content never
     * loaded, so no dialog is shown.
     */
    @Override
    public void onBackPressed() {
        // Show rate dialog once
        if (MainPreferences.getInstance(this).isRateDialog() &&
                CalcLab.isInternetConnection(this) &&
                view != null &&
                isSuccess &&
                !isShownDialog) {
            isShownDialog = true;
            showLikeDialog();
        } else {
            super.onBackPressed();
        }
    }

    private boolean isShowAdsBottom() {
        // Ads only without unlimited access and within the ads period
        return !isLocalUnlimited && MainPreferences.getInstance(this).isAdsPeriod();
    }

    /**
     * Builds the rate dialog with three buttons: rate, feedback, and decline or later. All of them
     * either turn off the rate-dialog preference or set its remind interval.
     */
    private void createLikeDialog() {
        // Dialog layout
        View view = getLayoutInflater().inflate(R.layout.dialog_like, null);
        TextView textTitle = view.findViewById(R.id.text_title);
        textTitle.setTypeface(fontBold);
        TextView textMessage = view.findViewById(R.id.text_message);
        textMessage.setTypeface(fontLight);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ShareActivity.this, R.style.MaterialAlertDialog_Rounded);
        builder.setCancelable(true);
        builder.setView(view);
        likeDialog = builder.create();
        MaterialButton btn1 = view.findViewById(R.id.btn_1);
        btn1.setTypeface(fontBlack);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating needs a connection. Without one, a toast appears and the dialog stays
                // open.
                if (CalcLab.isInternetConnection(ShareActivity.this)) {
                    MainPreferences.getInstance(ShareActivity.this).setIsDialog(MainPreferences.PREF_IS_RATE_DIALOG, false);
                    final String appPackageName = getPackageName();
                    try {
                        // Tries the market link first and falls back to the web link when no app
                        // can handle it.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.link_market, appPackageName))));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.link_http, appPackageName))));
                    }
                    likeDialog.dismiss();
                } else {
                    CalcLab.showMessage(ShareActivity.this,
                            getString(R.string.no_internet_connection),
                            Toast.LENGTH_LONG,
                            fontLight,
                            colorToastBackground,
                            colorToastText);
                }
            }
        });
        MaterialButton btn2 = view.findViewById(R.id.btn_2);
        btn2.setTypeface(fontBlack);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending feedback also turns off future rate prompts before opening SendActivity
                // with this picture's id and the access flags.
                MainPreferences.getInstance(ShareActivity.this).setIsDialog(MainPreferences.PREF_IS_RATE_DIALOG, false);
                likeDialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), SendActivity.class);
                intent.putExtra("extra_id", imageId);
                intent.putExtra("is_unlimited", isLocalUnlimited);
                intent.putExtra("is_sub_1", isSubscribed1);
                intent.putExtra("is_sub_2", isSubscribed2);
                intent.putExtra("is_sub_3", isSubscribed3);
                intent.putExtra("is_code", isCode);
                startActivity(intent);
            }
        });
        MaterialButton btn3 = view.findViewById(R.id.btn_3);
        btn3.setTypeface(fontBlack);
        long timeLeft = MainPreferences.getInstance(ShareActivity.this).getRemindInterval
                (MainPreferences.PREF_REMIND_RATE_INTERVAL);
        // A zero remind interval gives a "later" choice that sets a new interval. Otherwise, the
        // button turns the prompt off for good.
        if (timeLeft == 0L) {
            btn3.setText(R.string.rate_dialog_cancel);
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likeDialog.dismiss();
                    MainPreferences.getInstance(ShareActivity.this).setRemindInterval(MainPreferences.PREF_REMIND_RATE_INTERVAL);
                }
            });
        } else {
            btn3.setText(R.string.rate_dialog_no);
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likeDialog.dismiss();
                    MainPreferences.getInstance(ShareActivity.this).setIsDialog(MainPreferences.PREF_IS_RATE_DIALOG, false);
                }
            });
        }
        // Cancelling by back or an outside tap sets the remind interval. Calls to dismiss() from
        // the buttons do not reach this listener.
        likeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                MainPreferences.getInstance(ShareActivity.this).setRemindInterval(MainPreferences.PREF_REMIND_RATE_INTERVAL);
            }
        });
    }

    private void showLikeDialog() {
        // Guards against calling show on a dialog that is already visible.
        if (!likeDialog.isShowing()) {
            likeDialog.show();
        }
    }

}
