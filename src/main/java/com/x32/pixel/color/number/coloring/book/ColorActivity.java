/*
 * Runs the screen where one numbered pixel image is colored, along with the billing, ad, analytics
 * and dialog logic around it. onCreate reads the image extras and builds the views and dialogs.
 * Whenever onResume reruns the billing setup, the base-class billing callbacks end in one of two
 * places: initApp, which loads ads and then calls initView once, or errorBillingConnection, which
 * shows a retry button and calls initView directly. initView loads the image data, passes it to
 * ColorBoardView and wires the palette RecyclerView to it. The done, back and reset actions may
 * first show a one-shot interstitial whose callbacks then complete the action, so each
 * interstitial field is cleared once used and must be loaded again before it can show.
 */
package com.x32.pixel.color.number.coloring.book;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.x32.pixel.color.number.coloring.book.adapter.ColorsAdapter;
import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.helper.HorizontalSpaceItemDecoration;
import com.x32.pixel.color.number.coloring.book.provider.ContractClass;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;
import com.x32.pixel.color.number.coloring.book.settings.SettingsActivity;

import java.util.Date;
import java.util.List;

public class ColorActivity extends BaseActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    private AdRequest adRequest;

    private RelativeLayout paidLayout;
    private TextView moreInfoText;
    private ImageView bottomDivider;
    private AdView adView;
    private AlertDialog finalDialog;
    private AlertDialog resetDialog;
    private AlertDialog likeDialog;
    private FrameLayout waitContainer;
    private RelativeLayout dataContainer;
    private MaterialButton btnPremium;
    private MaterialButton btnPremiumTryAgain;

    /**
     * Each interstitial is loaded ahead of time and set back to null as soon as it is shown or
     * fails, so a non-null field means a loaded ad that has not been used yet. The forward ad
     * leads to ShapeActivity, the back ad to finish() and the reset ad to resetColoring().
     */
    private InterstitialAd mInterstitialAdForward;
    private InterstitialAd mInterstitialAdBack;
    private InterstitialAd mInterstitialAdReset;

    /**
     * True while the wait screen and billing setup must run on the next onResume. It is set in
     * initAttr and onPurchaseSucceeded and cleared in initApp.
     */
    private boolean isFirstStartActivity;
    private boolean isOnBoardActivity;
    private boolean imagePaid;
    /**
     * Lets the ad path call initView at most once per billing run. It is set to true before each
     * run and cleared right after initView.
     */
    private boolean isInitAd;
    /**
     * initView can run more than once on the same RecyclerView, and each added decoration would
     * stack its offsets, so this flag lets the spacing decoration be added only the first time.
     */
    private boolean isFirstAddItemDecoration;
    /**
     * Set once the rate dialog has been offered on back press. After that it blocks a second offer
     * and also the back interstitial for this activity instance.
     */
    private boolean isShownDialog;
    private int imageId;
    private int imageWidth;
    private int imageHeight;
    private String imageCode;
    private String imageDraw;

    /**
     * Milliseconds at the last onResume. The done and back interstitials are held back until 10000
     * ms have passed since then.
     */
    private long openTime;
    private ColorBoardView view;
    /**
     * Built by initIntentShapeActivity just before the forward interstitial may show, because that
     * ad's callbacks start it later.
     */
    private Intent intentShapeActivity;
    private ColorsAdapter colorsAdapter;
    /**
     * Time of the last back press on the onboarding screen. It is 0 until the first press, so the
     * first press always shows the hint.
     */
    private long backPressed;

    @Override
    protected int getLayout() {
        return R.layout.activity_color;
    }

    @Override
    protected int getActivityType() {
        return ACTIVITY_IMAGE;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Vector drawables from resources are enabled before initLayout looks up and styles the
        // views. The billing and board setup is left to onResume.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        initAttr();
        initLayout();
    }

    @Override
    void onConnectionFailed() {

        // A paid image gets the error text and the retry button. A free image carries on with
        // initApp as if billing were not needed.
        if (imagePaid) {
            moreInfoText.setText(R.string.wrong_error);
            errorBillingConnection();
        } else {
            initApp();
        }
    }

    /**
     * Swaps the buy button for the retry button and still calls initView, so the screen leaves the
     * wait state even though billing failed.
     */
    private void errorBillingConnection() {
        btnPremium.setVisibility(View.GONE);
        btnPremiumTryAgain.setVisibility(View.VISIBLE);
        initView();
    }

    @Override
    void onQueryPurchasesSucceeded() {
        // With unlimited access no prices are needed, so setup goes straight to initApp. Otherwise
        // the subscription details are queried first to fill the buy panel.
        if (isUnlimited) {
            initApp();
        } else {
            querySkuDetails();
        }
    }

    @Override
    void onQuerySkuDetailsFailed(final int errorCode) {
        if (imagePaid) {
            // Error code 2 gets the no-internet text and any other code the generic error. For a
            // free image the failure is ignored and setup continues.
            if (errorCode == 2) {
                moreInfoText.setText(R.string.no_internet_connection);
            } else {
                moreInfoText.setText(R.string.wrong_error);
            }
            errorBillingConnection();
        } else {
            initApp();
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    void onQuerySkuDetailsSucceeded() {

        // Both buttons are set again here because an earlier retry may have left the retry button
        // visible.
        btnPremium.setVisibility(View.VISIBLE);
        btnPremiumTryAgain.setVisibility(View.GONE);

        // Reads the pricing phases of the first offer of the first subscription product. The price
        // shown always comes from the last phase, so in a two-phase list the cost is taken from
        // index 1.
        final List<ProductDetails.PricingPhase> sub1PricingPhaseList = productDetailsMap.get(skuSub1)
                .getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();

        final String cost = sub1PricingPhaseList.get(sub1PricingPhaseList.size() - 1).getFormattedPrice();

        // A list of exactly two phases selects the free-trial button and text. Any other length
        // shows the plain upgrade label and the price per period.
        if (sub1PricingPhaseList.size() == 2) {
            btnPremium.setText(CalcLab.getCapsSentences(getString(R.string.text_free_trial)));
            moreInfoText.setText(getString(R.string.premium_free_trial_info, getString(R.string.free_trial_days), cost + " / " + getString(R.string.text_sub_1)));
        } else {
            btnPremium.setText(CalcLab.getCapsSentences(getString(R.string.drawer_item_pro)));
            moreInfoText.setText(cost + " / " + getString(R.string.text_sub_1));
        }

        initApp();
    }

    private void unlimitedActivityClick(final String period) {
        // Logs an unlimited_click event with the image id, the entry point (onboarding or locked
        // image) and the chosen period. It uses the same id and type keys as the start event in
        // initView and the done event in onPurchaseSucceeded.
        final Bundle bundle = new Bundle();
        bundle.putString("id", Integer.toString(imageId));
        if (isOnBoardActivity) {
            bundle.putString("type", "unlimited_onboard");
        } else {
            bundle.putString("type", "unlimited_image_lock");
        }
        bundle.putString("period", period);
        mFirebaseAnalytics.logEvent("unlimited_click", bundle);
    }

    @Override
    void onPurchaseSucceeded() {

        // Makes the next onResume run the wait screen and billing setup again, which rebuilds the
        // screen with the purchase applied.
        isFirstStartActivity = true;

        final Bundle bundle = new Bundle();
        bundle.putString("id", Integer.toString(imageId));
        if (isOnBoardActivity) {
            bundle.putString("type", "unlimited_onboard");
            // One unlimited_done event is logged for the first subscription flag that is set,
            // checked in the order 1, 2, 3. If all three are false, nothing is logged.
            if (isSubscribed1) {
                bundle.putString("period", "sub_1");
                mFirebaseAnalytics.logEvent("unlimited_done", bundle);
            } else if (isSubscribed2) {
                bundle.putString("period", "sub_2");
                mFirebaseAnalytics.logEvent("unlimited_done", bundle);
            } else if (isSubscribed3) {
                bundle.putString("period", "sub_3");
                mFirebaseAnalytics.logEvent("unlimited_done", bundle);
            }
            // On onboarding a purchase sends the user straight on to the main screen. On a locked
            // image the screen stays and is rebuilt on resume.
            goToApp();
        } else {
            bundle.putString("type", "unlimited_image_lock");
            if (isSubscribed1) {
                bundle.putString("period", "sub_1");
                mFirebaseAnalytics.logEvent("unlimited_done", bundle);
            } else if (isSubscribed2) {
                bundle.putString("period", "sub_2");
                mFirebaseAnalytics.logEvent("unlimited_done", bundle);
            } else if (isSubscribed3) {
                bundle.putString("period", "sub_3");
                mFirebaseAnalytics.logEvent("unlimited_done", bundle);
            }
        }
    }

    private void initApp() {

        // The options menu is rebuilt because onCreateOptionsMenu depends on isUnlimited, which
        // billing may have just set.
        invalidateOptionsMenu();

        // Cleared so that later resumes, for example after returning from settings, do not rerun
        // billing or show the wait screen.
        isFirstStartActivity = false;

        initAds();
    }

    private void initAds() {

        // The back and reset interstitials are preloaded here. The forward one is loaded
        // separately in onResume.
        initAdsInterstitialBack();
        initAdsInterstitialReset();

        if (isShowAdsBottom()) {
            // The banner unit id is picked from the array by MyApp.getCategoryResourceId(), so the
            // array must have an entry at every index that call can return.
            final String[] adBannerIds = getResources().getStringArray(R.array.ad_banner_2_ids);
            adView = new AdView(this);
            adView.setAdSize(getAdSize());
            adView.setAdUnitId(adBannerIds[MyApp.getCategoryResourceId()]);

            final RelativeLayout adContainer = findViewById(R.id.adPanel);
            adContainer.addView(adView);

            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Success and failure both reveal the board, so a banner that never loads
                    // cannot leave the wait screen up.
                    if (isInitAd) {
                        initView();
                        isInitAd = false;
                    }
                }

                @Override
                public void onAdFailedToLoad(final LoadAdError adError) {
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
            // With no banner to wait for, the board is built at once, still only once per billing
            // run.
            if (isInitAd) {
                initView();
                isInitAd = false;
            }
        }
    }

    private void initAdsInterstitialForward() {
        // Called on every resume, so returning from ShapeActivity brings a fresh ad. A load
        // failure leaves the field null, and donePicture then opens ShapeActivity directly.
        final String[] adInterstitialIds = getResources().getStringArray(R.array.ad_interstitial_2_ids);
        InterstitialAd.load(this, adInterstitialIds[MyApp.getCategoryResourceId()], adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(final InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                mInterstitialAdForward = interstitialAd;
                mInterstitialAdForward.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(final AdError adError) {
                        mInterstitialAdForward = null;
                        // If the ad cannot be shown, ShapeActivity is opened anyway so the done
                        // action still completes.
                        startActivity(intentShapeActivity);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared as soon as the ad shows, because an interstitial can be shown
                        // only once. The follow-up action waits for dismissal.
                        mInterstitialAdForward = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAdForward = null;
                        startActivity(intentShapeActivity);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull final LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mInterstitialAdForward = null;
            }
        });
    }

    private void initAdsInterstitialBack() {
        // Loaded only from initAds. Once shown, its dismissal or show failure finishes the
        // activity, completing the back press that onBackPressed held back.
        final String[] adInterstitialIds = getResources().getStringArray(R.array.ad_interstitial_3_ids);
        InterstitialAd.load(this, adInterstitialIds[MyApp.getCategoryResourceId()], adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(final InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                mInterstitialAdBack = interstitialAd;
                mInterstitialAdBack.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(final AdError adError) {
                        mInterstitialAdBack = null;
                        finish();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mInterstitialAdBack = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAdBack = null;
                        finish();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull final LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mInterstitialAdBack = null;
            }
        });
    }

    private void initAdsInterstitialReset() {
        // Loaded from initAds and again after every reset. Its dismissal or show failure runs
        // resetColoring, which the reset dialog skipped when it showed the ad.
        final String[] adInterstitialIds = getResources().getStringArray(R.array.ad_interstitial_4_ids);
        InterstitialAd.load(this, adInterstitialIds[MyApp.getCategoryResourceId()], adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(final InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                mInterstitialAdReset = interstitialAd;
                mInterstitialAdReset.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(final AdError adError) {
                        mInterstitialAdReset = null;
                        resetColoring();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mInterstitialAdReset = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAdReset = null;
                        resetColoring();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull final LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mInterstitialAdReset = null;
            }
        });
    }

    @Override
    protected void onPause() {
        // The banner is paused before the superclass call and resumed after it in onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new forward ad is requested on every resume, replacing any unused one still held.
        initAdsInterstitialForward();

        // Only the first resume after creation or after a purchase shows the wait screen and
        // starts billing. The rest of the setup follows from the billing callbacks.
        if (isFirstStartActivity) {
            isInitAd = true;
            waitData();
            initBillingClient();
        }

        // Restarts the 10-second window during which the done and back interstitials are not
        // shown.
        initOverParams();

        if (adView != null) {
            adView.resume();
        }

        // view is null until initView has run. After that, the board re-reads its settings on each
        // return to this screen.
        if (view != null) {
            view.updateSettings();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the billing client and destroys the banner before the superclass teardown.
        resetBillingClient();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void initAttr() {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // MobileAds is initialized with an empty completion listener, and ad loads do not wait for
        // it to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull final InitializationStatus initializationStatus) {
            }
        });

        // One AdRequest is built here and reused for the banner and all three interstitials.
        adRequest = new AdRequest.Builder()
                .build();

        isFirstStartActivity = true;
        isShownDialog = false;
        isInitAd = true;
        isFirstAddItemDecoration = true;

        // Missing extras default to 0, false or null. imageWidth, imageHeight and imageCode are
        // overwritten from the content provider row when one is found, except on onboarding.
        imageId = getIntent().getIntExtra("extra_id", 0);
        imagePaid = getIntent().getBooleanExtra("extra_type", false);
        isOnBoardActivity = getIntent().getBooleanExtra("extra_flag", false);
        imageWidth = getIntent().getIntExtra("extra_width", 0);
        imageHeight = getIntent().getIntExtra("extra_height", 0);
        imageCode = getIntent().getStringExtra("extra_code");
        // imageDraw starts empty and is filled only from the provider, so an onboarding board
        // starts with no draw history.
        imageDraw = "";
    }

    private void initLayout() {

        if (isOnBoardActivity) {
            // Onboarding hides the toolbar's up arrow, and its continue button goes to the main
            // screen.
            toolbar.setNavigationIcon(null);

            final MaterialButton btnContinue = findViewById(R.id.btn_free);
            btnContinue.setTypeface(fontBold);
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    goToApp();
                }
            });

            final LinearLayout onboardLayout = findViewById(R.id.onboard_layout);
            onboardLayout.setVisibility(View.GONE);
        } else {
            final LinearLayout onboardLayout = findViewById(R.id.onboard_layout);
            onboardLayout.setVisibility(View.GONE);
        }

        waitContainer = findViewById(R.id.waitContainer);
        dataContainer = findViewById(R.id.dataContainer);

        paidLayout = findViewById(R.id.layoutPremium);
        bottomDivider = findViewById(R.id.bottomDivider);

        moreInfoText = findViewById(R.id.moreInfoText);
        moreInfoText.setTypeface(fontLight);

        btnPremium = findViewById(R.id.btnPremium);
        btnPremium.setTypeface(fontBlack);
        btnPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Starts the purchase of the first subscription product. The period logged for
                // this button is always sub_1.
                subscribe(productDetailsMap.get(skuSub1));
                unlimitedActivityClick("sub_1");
            }
        });

        btnPremiumTryAgain = findViewById(R.id.btnPremiumTryAgain);
        btnPremiumTryAgain.setTypeface(fontBlack);
        btnPremiumTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Retry repeats the onResume start-up path: wait screen, allow initView again,
                // then billing setup.
                isInitAd = true;
                waitData();
                initBillingClient();
            }
        });

        // The dialogs are created once here and only shown or dismissed later. onBackPressed
        // relies on all three being non-null.
        createFinalDialog();
        createResetDialog();
        createLikeDialog();
    }

    private void initView() {

        // initView can run again after a retry or a purchase, so each step here must tolerate
        // being repeated on the same views.
        view = findViewById(R.id.colorBoardView);
        view.updateSettings();

        showData();

        // The paid panel is shown and an unlimited_start event logged only for a paid image
        // without unlimited access. Otherwise the plain divider is shown instead.
        if (imagePaid && !isUnlimited) {
            final Bundle bundle = new Bundle();
            bundle.putString("id", Integer.toString(imageId));
            if (isOnBoardActivity) {
                bundle.putString("type", "unlimited_onboard");
            } else {
                bundle.putString("type", "unlimited_image_lock");
            }
            mFirebaseAnalytics.logEvent("unlimited_start", bundle);

            bottomDivider.setVisibility(View.GONE);
            paidLayout.setVisibility(View.VISIBLE);

            final TextView knowMoreText = findViewById(R.id.knowMoreText);
            knowMoreText.setTypeface(fontLight);
            knowMoreText.setText(R.string.know_more_text);
        } else {
            paidLayout.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.VISIBLE);
        }

        if (isOnBoardActivity) {
            // On onboarding the image is created from the intent extras rather than read from the
            // provider.
            CalcLab.createImage(this, imageId, imageWidth, imageHeight, imageCode);
        } else {
            // Other images take their size, code and draw history from the provider row. With no
            // row, the extras and an empty draw history are kept.
            Cursor cursor = getContentResolver().query(ContractClass.Images.CONTENT_URI,
                    null,
                    ContractClass.Images._ID + "=?",
                    new String[]{Integer.toString(imageId)},
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    imageWidth = cursor.getInt(cursor.getColumnIndex(ContractClass.Images.COLUMN_WIDTH));
                    imageHeight = cursor.getInt(cursor.getColumnIndex(ContractClass.Images.COLUMN_HEIGHT));
                    imageCode = cursor.getString(cursor.getColumnIndex(ContractClass.Images.COLUMN_CODE));
                    imageDraw = cursor.getString(cursor.getColumnIndex(ContractClass.Images.COLUMN_DRAW));
                    cursor.close();
                    // After a row is read, its recent column is set to 0 for this image id.
                    final ContentValues valuesImage = new ContentValues();
                    valuesImage.put(ContractClass.Images.COLUMN_RECENT, 0);
                    getContentResolver().update(ContractClass.Images.CONTENT_URI,
                            valuesImage,
                            ContractClass.Images._ID + "=?",
                            new String[]{Integer.toString(imageId)}
                    );
                } else {
                    cursor.close();
                }
            }
        }

        // The image data is complete only at this point, so the board is built after both
        // branches.
        view.initBoard(imageId, imageWidth, imageHeight, imageCode, imageDraw);

        if (isOnBoardActivity) {
            // On onboarding, the three work files for this id are deleted right after initBoard.
            CalcLab.deleteImage(this, imageId + "_background.png");
            CalcLab.deleteImage(this, imageId + "_foreground.png");
            CalcLab.deleteImage(this, imageId + "_result.png");
        }

        final RecyclerView recyclerView = findViewById(R.id.recyclerView);

        // The board is drawn on a hardware layer and the palette list on a software layer.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        recyclerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        if (isFirstAddItemDecoration) {
            recyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(
                    getResources().getDimensionPixelSize(R.dimen.recyclerview_horizontal_spacing_top),
                    getResources().getDimensionPixelSize(R.dimen.recyclerview_horizontal_spacing_between),
                    getResources().getDimensionPixelSize(R.dimen.recyclerview_horizontal_spacing_end)));
            isFirstAddItemDecoration = false;
        }

        // The adapter is built from the board's color-id and finished maps, so it must be created
        // after initBoard. A new adapter replaces the old one on every initView.
        colorsAdapter = new ColorsAdapter(this, view.getIdColorMap(), view.getIsFinalMap(), 0);
        recyclerView.setAdapter(colorsAdapter);

        // The board reports which palette position holds the custom color. Tapping that position
        // opens a color picker instead of selecting a color directly.
        final int customColorId = view.getCustomColorId();

        colorsAdapter.setOnItemClickListener(new ColorsAdapter.ClickListener() {
            @Override
            public void onItemClick(final int position, final View v, final int idx) {
                if (position != customColorId) {
                    view.setCurrentColorId(idx);
                    colorsAdapter.setCurrentColorId(idx);
                } else {
                    new ColorPickerDialog.Builder(ColorActivity.this)
                            .setPreferenceName("ColorPickerDialog")
                            .setPositiveButton(getString(android.R.string.ok),
                                    new ColorEnvelopeListener() {
                                        @Override
                                        public void onColorSelected(final ColorEnvelope envelope, final boolean fromUser) {
                                            int pickedColor = envelope.getColor();
                                            // Near-white picks are clamped to rgb(253, 253, 253)
                                            if ((Color.red(pickedColor) > 253) && (Color.green(pickedColor) > 253) && (Color.blue(pickedColor) > 253)) {
                                                pickedColor = Color.rgb(253, 253, 253);
                                            }
                                            // A picked color already in the map selects that color
                                            // id; otherwise the custom slot takes the new color.
                                            // Either way the adapter shows the pick in the custom
                                            // slot and highlights it. Example: rgb(255, 254, 255)
                                            // is first clamped to rgb(253, 253, 253), while
                                            // rgb(255, 253, 255) is kept because 253 is not above
                                            // 253.
                                            final int idColor = view.isInColorMap(pickedColor);
                                            if (idColor == -1) {
                                                view.setCurrentColorId(customColorId);
                                                view.setCustomColor(customColorId, pickedColor);
                                            } else {
                                                view.setCurrentColorId(idColor);
                                            }
                                            colorsAdapter.setCustomColor(pickedColor);
                                            colorsAdapter.setCurrentColorId(customColorId);
                                        }
                                    })
                            .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .attachAlphaSlideBar(false)
                            .attachBrightnessSlideBar(true)
                            .show();
                }

            }
        });

        // Each change in a color's finished state is passed to the adapter. When every color is
        // done, the final dialog is shown if it is not already open.
        view.setFinalColorListener(new ColorBoardView.OnFinalColorListener() {
            @Override
            public void onEvent(final int idColor, final boolean isFinal) {
                colorsAdapter.setIsFinal(idColor, isFinal);
                if (colorsAdapter.getIsDone()) {
                    showFinalDialog();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_close:
                goToApp();
                return true;
            case R.id.action_option_settings:
                // Settings, reset and done do nothing until initView has set view.
                if (view != null) {
                    final Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                    intent.putExtra("extra_category", 101);
                    startActivity(intent);
                }
                return true;
            case R.id.action_option_reset:
                if (view != null) {
                    showResetDialog();
                }
                return true;
            // The toolbar done item and the overflow done item both lead to donePicture.
            case R.id.action_done:
            case R.id.action_option_done:
                if (view != null) {
                    donePicture();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // For a paid image without unlimited access, the normal menu is withheld. Onboarding gets
        // only a close item tinted with the accent color, and other screens get an empty menu.
        if (imagePaid && !isUnlimited) {
            if (isOnBoardActivity) {
                getMenuInflater().inflate(R.menu.menu_close, menu);
                menu.findItem(R.id.action_close).getIcon().setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
            }
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void donePicture() {
        // The intent is built first because the forward ad's callbacks start it later. The ad is
        // used only when ads are allowed, 10 seconds have passed since the last resume and an ad
        // is loaded.
        initIntentShapeActivity();

        if (isShowAdsInterstitial() && mInterstitialAdForward != null) {
            mInterstitialAdForward.show(ColorActivity.this);
        } else {
            startActivity(intentShapeActivity);
        }
    }

    private void initIntentShapeActivity() {
        // Captures the board's draw history and whether every color is done at the moment of the
        // call.
        intentShapeActivity = new Intent(getApplicationContext(), ShapeActivity.class);

        intentShapeActivity.putExtra("extra_id", imageId);
        intentShapeActivity.putExtra("extra_width", imageWidth);
        intentShapeActivity.putExtra("extra_height", imageHeight);
        intentShapeActivity.putExtra("extra_code", imageCode);
        intentShapeActivity.putExtra("extra_draw", view.getDrawHistory());
        intentShapeActivity.putExtra("extra_done", colorsAdapter.getIsDone());
        intentShapeActivity.putExtra("is_unlimited", isUnlimited);
    }

    private void resetColoring() {

        // The reset interstitial is reloaded first, because the one that may have just been shown
        // is used up.
        initAdsInterstitialReset();

        final Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setDither(true);
        paint.setFilterBitmap(false);
        paint.setColor(Color.TRANSPARENT);

        final Rect rect = new Rect();
        rect.left = 0;
        rect.top = 0;
        rect.right = imageWidth;
        rect.bottom = imageHeight;

        // A transparent bitmap the size of the image replaces both the foreground and result
        // files, wiping saved progress. Width and height must both be above 0, or
        // Bitmap.createBitmap throws.
        final Bitmap bm = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bm);
        canvas.drawRect(rect, paint);

        CalcLab.saveImage(ColorActivity.this, bm, imageId + "_foreground.png", false);
        CalcLab.saveImage(ColorActivity.this, bm, imageId + "_result.png", false);
        // The bitmap is recycled right after both saves and must not be used afterwards.
        bm.recycle();

        // The stored draw history for this image is cleared so the image does not reload with old
        // strokes.
        final ContentValues values = new ContentValues();
        values.put(ContractClass.Images.COLUMN_DRAW, "");
        getContentResolver().update(ContractClass.Images.CONTENT_URI,
                values,
                ContractClass.Images._ID + "=?",
                new String[]{Integer.toString(imageId)});

        // The board is reset before its finished map is handed to the adapter, so the palette
        // shows the cleared state.
        view.resetDraw();
        colorsAdapter.setIsFinalMap(view.getIsFinalMap());
    }

    @Override
    public void onBackPressed() {

        // On onboarding, back never closes the screen. A second press within 2000 ms of the last
        // one opens the home screen; otherwise a hint is shown and the time is stored. Example:
        // presses at t and t + 1500 ms go home, while at t and t + 2500 ms the second press only
        // shows the hint again.
        if (isOnBoardActivity) {
            if ((backPressed + 2000) > System.currentTimeMillis()) {
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            } else {
                CalcLab.showMessage(this, getString(R.string.press_back), Toast.LENGTH_SHORT, fontLight, colorToastBackground, colorToastText);
                backPressed = System.currentTimeMillis();
            }
            return;
        }

        // Open dialogs are dismissed first, one per press, in the order reset, final, rate.
        if (resetDialog.isShowing()) {
            resetDialog.dismiss();
            return;
        }

        if (finalDialog.isShowing()) {
            finalDialog.dismiss();
            return;
        }

        if (likeDialog.isShowing()) {
            likeDialog.dismiss();
            return;
        }

        // The rate dialog is offered once per activity instance. It needs a connection, the rate
        // preference on, a built board and every color done, and that press goes no further.
        if (CalcLab.isInternetConnection(this) && MainPreferences.getInstance(this).isRateDialog() && view != null && colorsAdapter != null && colorsAdapter.getIsDone() && !isShownDialog) {
            isShownDialog = true;
            showLikeDialog();
            return;
        }

        // Otherwise a loaded back interstitial takes the press, and its callbacks finish the
        // activity. If the rate dialog was already offered or no ad is ready, back is handled
        // normally.
        if (isShowAdsInterstitial()) {
            if (!isShownDialog && mInterstitialAdBack != null) {
                mInterstitialAdBack.show(ColorActivity.this);
                return;
            }
        }

        super.onBackPressed();
    }

    private void waitData() {
        // waitData and showData switch between the wait container and the board. INVISIBLE keeps
        // each hidden view's layout space.
        dataContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.VISIBLE);
    }

    private void showData() {
        waitContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.VISIBLE);
    }

    private void initOverParams() {
        final Date date = new Date();
        openTime = date.getTime();
    }

    private boolean isOverOpenTime() {
        final Date date = new Date();
        // Example: resumed at 1,000,000 ms, a check at 1,009,999 ms gives 9,999 and returns false,
        // while a check at 1,010,000 ms returns true.
        return date.getTime() - openTime >= 10000;
    }

    private boolean isShowAdsBottom() {
        // Banners are never shown on paid images, even without unlimited access.
        return !isUnlimited && MainPreferences.getInstance(this).isAdsPeriod() && !imagePaid;
    }

    private boolean isShowAdsInterstitial() {
        // The done and back interstitials also need the 10-second window after resume to have
        // passed.
        return !isUnlimited && MainPreferences.getInstance(this).isAdsPeriod() && isOverOpenTime();
    }

    private boolean isShowAdsRestart() {
        // The reset interstitial skips the time check, so it can show right after a resume.
        return !isUnlimited && MainPreferences.getInstance(this).isAdsPeriod();
    }

    private void createFinalDialog() {
        // Reuses the shared alert layout with the first button and its divider hidden. The
        // remaining button runs donePicture and then closes the dialog.
        final View dialogContainer = getLayoutInflater().inflate(R.layout.dialog_alert, null);

        final TextView textTitle = dialogContainer.findViewById(R.id.text_title);
        textTitle.setText(R.string.final_coloring_title);
        textTitle.setTypeface(fontBold);

        final TextView textMessage = dialogContainer.findViewById(R.id.text_message);
        textMessage.setText(R.string.final_coloring_text);
        textMessage.setTypeface(fontLight);

        final AlertDialog.Builder b = new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_Rounded);
        b.setCancelable(true);
        b.setView(dialogContainer);
        finalDialog = b.create();

        dialogContainer.findViewById(R.id.line_1).setVisibility(View.GONE);
        dialogContainer.findViewById(R.id.btn_1).setVisibility(View.GONE);

        final MaterialButton btnDone = dialogContainer.findViewById(R.id.btn_2);
        btnDone.setText(R.string.option_image_done);
        btnDone.setTypeface(fontBlack);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                donePicture();
                finalDialog.dismiss();
            }
        });
    }

    private void showFinalDialog() {
        // The isShowing check keeps repeated finished events from calling show on an open dialog.
        if (!finalDialog.isShowing()) {
            finalDialog.show();
        }
    }

    private void createResetDialog() {
        final View dialogContainer = getLayoutInflater().inflate(R.layout.dialog_alert, null);

        final TextView textTitle = dialogContainer.findViewById(R.id.text_title);
        textTitle.setText(R.string.option_image_reset);
        textTitle.setTypeface(fontBold);

        final TextView textMessage = dialogContainer.findViewById(R.id.text_message);
        textMessage.setText(R.string.reset_image_message);
        textMessage.setTypeface(fontLight);

        final AlertDialog.Builder b = new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_Rounded);
        b.setCancelable(true);
        b.setView(dialogContainer);
        resetDialog = b.create();

        dialogContainer.findViewById(R.id.line_1).setVisibility(View.GONE);
        dialogContainer.findViewById(R.id.btn_1).setVisibility(View.GONE);

        final MaterialButton btnReset = dialogContainer.findViewById(R.id.btn_2);
        btnReset.setText(R.string.option_image_reset);
        btnReset.setTypeface(fontBlack);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With ads allowed and a reset ad loaded, the ad is shown and the reset runs from
                // its dismiss or failure callback; otherwise the reset runs now. The dialog closes
                // either way.
                if (isShowAdsRestart() && mInterstitialAdReset != null) {
                    mInterstitialAdReset.show(ColorActivity.this);
                } else {
                    resetColoring();
                }
                resetDialog.dismiss();
            }
        });
    }

    private void showResetDialog() {
        if (!resetDialog.isShowing()) {
            resetDialog.show();
        }
    }

    private void createLikeDialog() {
        final View dialogContainer = getLayoutInflater().inflate(R.layout.dialog_like, null);

        final TextView textTitle = dialogContainer.findViewById(R.id.text_title);
        textTitle.setTypeface(fontBold);

        final TextView textMessage = dialogContainer.findViewById(R.id.text_message);
        textMessage.setTypeface(fontLight);

        final AlertDialog.Builder b = new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_Rounded);
        b.setCancelable(true);
        b.setView(dialogContainer);
        likeDialog = b.create();

        final MaterialButton btnRate = dialogContainer.findViewById(R.id.btn_1);
        btnRate.setTypeface(fontBlack);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Rating needs a connection. The rate preference is turned off before the store
                // link is opened.
                if (CalcLab.isInternetConnection(ColorActivity.this)) {
                    MainPreferences.getInstance(ColorActivity.this).setIsDialog(MainPreferences.PREF_IS_RATE_DIALOG, false);

                    final String appPackageName = getPackageName();
                    try {
                        // The market link is tried first. If no app can handle it, the http link
                        // is opened instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_market, appPackageName))));
                    } catch (final ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_http, appPackageName))));
                    }
                    likeDialog.dismiss();
                } else {
                    CalcLab.showMessage(ColorActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG, fontLight, colorToastBackground, colorToastText);
                }
            }
        });

        final MaterialButton btnSend = dialogContainer.findViewById(R.id.btn_2);
        btnSend.setTypeface(fontBlack);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Sending feedback also turns off the rate dialog, and the purchase and code flags
                // are passed to SendActivity.
                MainPreferences.getInstance(ColorActivity.this).setIsDialog(MainPreferences.PREF_IS_RATE_DIALOG, false);
                likeDialog.dismiss();

                final Intent intent = new Intent(getApplicationContext(), SendActivity.class);
                intent.putExtra("extra_id", imageId);
                intent.putExtra("is_unlimited", isUnlimited);
                intent.putExtra("is_sub_1", isSubscribed1);
                intent.putExtra("is_sub_2", isSubscribed2);
                intent.putExtra("is_sub_3", isSubscribed3);
                intent.putExtra("is_code", isCode);
                startActivity(intent);
            }
        });

        final MaterialButton btnNo = dialogContainer.findViewById(R.id.btn_3);
        btnNo.setTypeface(fontBlack);
        // The label and action are fixed when the dialog is built in onCreate. With a remind
        // interval of 0 the button postpones the dialog by setting the interval; otherwise it
        // turns the rate dialog off.
        if (MainPreferences.getInstance(this).getRemindInterval(MainPreferences.PREF_REMIND_RATE_INTERVAL) == 0) {
            btnNo.setText(R.string.rate_dialog_cancel);
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    likeDialog.dismiss();
                    MainPreferences.getInstance(ColorActivity.this).setRemindInterval(MainPreferences.PREF_REMIND_RATE_INTERVAL);
                }
            });
        } else {
            btnNo.setText(R.string.rate_dialog_no);
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    likeDialog.dismiss();
                    MainPreferences.getInstance(ColorActivity.this).setIsDialog(MainPreferences.PREF_IS_RATE_DIALOG, false);
                }
            });
        }

        // Cancelling the dialog postpones it in the same way as the no button does when the remind
        // interval is 0.
        likeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                MainPreferences.getInstance(ColorActivity.this).setRemindInterval(MainPreferences.PREF_REMIND_RATE_INTERVAL);
            }
        });
    }

    private void showLikeDialog() {
        if (!likeDialog.isShowing()) {
            likeDialog.show();
        }
    }

    private void goToApp() {
        // Marks the onboarding first start as done, opens the main screen and finishes this one.
        // It is reached from the onboarding continue button, the close item and an onboarding
        // purchase.
        MainPreferences.getInstance(this).setUnlimitedOnBoardFirstStart(false);
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }
}
