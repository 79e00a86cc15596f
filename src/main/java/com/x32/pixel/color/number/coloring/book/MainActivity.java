/*
 * Shows a grid of images read from a content provider and pages through them with one restartable
 * loader: pull-to-refresh or the refresh action reloads from the top, and reaching the end of the
 * list fetches more from the bottom. onCreate does first-run setup and builds the views, but no
 * data loads until the base-class hook onQueryPurchasesSucceeded runs initAppFree or
 * initAppPremium, which both call updateOperation. Each request writes isBottomLoader and the
 * anchor date strings before restartLoader, because onCreateLoader reads them to build the loader,
 * and onLoadFinished then fills the adapter or shows the error panel. An interstitial is reloaded
 * on every resume, and its callbacks launch the pending intentColorActivity.
 */
package com.x32.pixel.color.number.coloring.book;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.eyalbira.loadingdots.LoadingDots;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.x32.pixel.color.number.coloring.book.adapter.ImagesAdapter;
import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.loader.ImagesLimitLoader;
import com.x32.pixel.color.number.coloring.book.provider.ContractClass;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;
import com.x32.pixel.color.number.coloring.book.settings.SettingsActivity;

import java.util.Calendar;
import java.util.Date;

public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The only loader id, so top and bottom requests share one loader; restartLoader with the same
     * id lets the newer request replace the older one's results.
     */
    private static final int REMOTE_DATA_LOADER = 1;

    /**
     * Time in ms of the last back press with the drawer closed; it starts at zero, so the first
     * press always shows the hint instead of leaving.
     */
    private long backPressed;
    /**
     * Set on every onResume; interstitials are only allowed once 10 seconds have passed since
     * then.
     */
    private long openTime;

    private RecyclerView mRecyclerView;

    private RelativeLayout noneContainer;
    private TextView errorText;

    private SwipeRefreshLayout mRefreshLayout;
    private ImagesAdapter mImagesAdapter;

    /**
     * Set after a user-started top reload so the next successful load can offer the info dialog;
     * onLoadFinished always clears it.
     */
    private boolean isTopLoader;
    /**
     * Chooses which loader onCreateLoader builds: updateOperation clears it and
     * updateBottomOperation sets it, each before restarting the loader.
     */
    private boolean isBottomLoader;

    /**
     * Date-time of the first row under DESC_ORDER, or empty when the provider has no rows; it
     * anchors top loads.
     */
    private String lastDateTime;
    /**
     * Date-time of the first row under ASC_ORDER and anchors bottom loads; only initRequest resets
     * it to empty.
     */
    private String upDateTime;

    /**
     * True from a bottom request until onLoadFinished, so the scroll listener cannot start a
     * second bottom load in the meantime.
     */
    private boolean loading;
    /**
     * Direction of the latest onScrolled; a zero or negative dy counts as not scrolling down.
     */
    private boolean scrollingDown;

    private LoadingDots loadingDots;
    private DrawerLayout drawerLayout;
    /**
     * Built on each item click and kept in a field so the interstitial callbacks can start it
     * after the ad closes or fails.
     */
    private Intent intentColorActivity;
    private AlertDialog infoDialog;

    // ADS CONTROL
    private AdRequest adRequest;
    private AdView adView;

    /**
     * Non-null only while a loaded interstitial is waiting to be shown; it is cleared on show,
     * failure or a failed load.
     */
    private InterstitialAd mInterstitialAdItem;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Set on every request and cleared after the no-connection toast, so that toast appears at
     * most once per request.
     */
    private boolean isAfterRemoteUpdate;
    /**
     * True until the first normal run of onQueryPurchasesSucceeded; onResume uses it to choose
     * between starting billing and checking for an unlimited change.
     */
    private boolean isFirstStartActivity;
    /**
     * The unlimited preference as this instance last saw it; onResume compares it with the stored
     * value.
     */
    private boolean isCurrentActivityUnlimited;

    protected int getLayout() {
        return R.layout.activity_main;
    }

    protected int getActivityType() {
        return ACTIVITY_MAIN;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // One-time setup: channel, topic subscription and install date; the flag is cleared last
        // so later launches skip the whole block.
        if (MainPreferences.getInstance(this).getFirstRun()) {
            createNotificationChannel();
            notificationSubscribe();
            MainPreferences.getInstance(this).setInstallDate();
            MainPreferences.getInstance(this).setFirstRun(false);
        }

        // initView must run before any load because updateOperation touches the views it finds;
        // loading itself waits for onQueryPurchasesSucceeded.
        initAppPreferences();
        initAttr();
        initView();
        initNavigationView();

    }

    private void createNotificationChannel() {
        // NotificationChannel exists only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.pref_notifications_title);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("10001", name, importance);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager mNotificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    private void notificationSubscribe() {
        // Subscribes to the same topic string that onCreateLoader passes to ImagesLimitLoader; the
        // task result is not inspected.
        FirebaseMessaging.getInstance().subscribeToTopic(".kids").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
            }
        });
    }

    private void initAppFree() {
        // Free path: the banner is attached first, then the first top load runs with the spinner
        // showing.
        initAdsBottom();
        updateOperation(true, true);
    }

    private void initAppPremium() {
        // Premium path: the drawer rows are shown or hidden for the current entitlements before
        // the first top load.
        updateNavigationView();
        updateOperation(true, true);
    }

    private void initAdsBottom() {
        // When this is false adView stays null, which is why onPause, onResume and onDestroy check
        // it before use.
        if (isShowAdsBottom()) {
            final String[] AD_BANNER_1_IDS = getResources().getStringArray(R.array.ad_banner_1_ids);
            adView = new AdView(this);
            adView.setAdSize(getAdSize());
            // The category index from MyApp selects which banner unit id in the resource array is
            // used.
            adView.setAdUnitId(AD_BANNER_1_IDS[MyApp.getCategoryResourceId()]);
            RelativeLayout adPanel = findViewById(R.id.adPanel);
            adPanel.addView(adView);
            adView.loadAd(adRequest);
        }
    }

    private void initAdsInterstitialItem() {
        final String[] AD_INTERSTITIAL_1_IDS = getResources().getStringArray(R.array.ad_interstitial_1_ids);
        // Requests a new interstitial on each call (once per onResume), using the unit id chosen
        // by the same category index as the banner.
        InterstitialAd.load(this, AD_INTERSTITIAL_1_IDS[MyApp.getCategoryResourceId()], adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                mInterstitialAdItem = interstitialAd;
                mInterstitialAdItem.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAdItem = null;
                        startActivity(intentColorActivity);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        mInterstitialAdItem = null;
                        startActivity(intentColorActivity);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared as soon as it is shown so the same ad object is never shown
                        // twice; the screen opens from the dismiss callback.
                        mInterstitialAdItem = null;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // With no loaded ad, item clicks fall through to a direct startActivity.
                mInterstitialAdItem = null;
            }
        });
    }

    private boolean isShowAdsBottom() {
        // Banner only for users who are not unlimited and while the stored ads period preference
        // holds.
        return !isUnlimited && MainPreferences.getInstance(this).isAdsPeriod();
    }

    private boolean isShowAdsInterstitial() {
        // Adds the 10-second open-time rule on top of the banner conditions.
        return !isUnlimited && MainPreferences.getInstance(this).isAdsPeriod() && isOverOpenTime();
    }

    private void initOverParams() {
        openTime = new Date().getTime();
    }

    private boolean isOverOpenTime() {
        // Example: resumed at t, a click at t+9,999 ms gives false and skips the ad; a click at
        // t+10,000 ms gives true.
        return new Date().getTime() - openTime >= 10000L;
    }

    private void initAttr() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        // One request object is built here and reused by the banner and every interstitial load,
        // so this must run before either.
        adRequest = new AdRequest.Builder().build();

        isFirstStartActivity = true;
        loading = false;
        scrollingDown = false;

        isCurrentActivityUnlimited = MainPreferences.getInstance(this).getIsUnlimited();
    }

    private void initView() {
        noneContainer = findViewById(R.id.noneContainer);
        // Hidden until a load comes back null or empty.
        noneContainer.setVisibility(View.GONE);
        errorText = findViewById(R.id.errorText);
        errorText.setTypeface(fontLight);
        MaterialButton btnTryAgain = findViewById(R.id.btnTryAgain);
        btnTryAgain.setTypeface(fontBold);

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry does a full top reload with the spinner shown.
                updateOperation(true, false);
            }
        });

        mRefreshLayout = findViewById(R.id.swipeRefresh);
        mRefreshLayout.setColorSchemeColors(secondColorAccent);
        // The spinner shows from creation and stays until the first onLoadFinished, since loading
        // only starts after the purchase query.
        mRefreshLayout.setRefreshing(true);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes false because the swipe gesture has already shown the refresh spinner;
                // the flag is set so this load can offer the info dialog.
                updateOperation(false, false);
                isTopLoader = true;
            }
        });

        loadingDots = findViewById(R.id.loadingDots);
        loadingDots.setVisibility(View.GONE);

        initRecyclerView();
        createInfoDialog();
    }

    private void initRecyclerView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        // Column count comes from resources, so it can differ by device configuration.
        final int columns = getResources().getInteger(R.integer.gallery_columns);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, columns));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                if (dy > 0) {
                    scrollingDown = true;
                } else {
                    scrollingDown = false;
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);

                // A bottom load starts only when scrolling has settled, the last movement was
                // downward, the list cannot scroll further down, and no load is running. Example:
                // a fling that reaches the end and stops triggers one request, and further flings
                // are ignored while loading is true.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (scrollingDown && !view.canScrollVertically(1)) {
                        if (!loading) {
                            updateBottomOperation();
                        }
                    }
                }
            }
        });

        mRecyclerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private void initAdapter() {
        // Created once, lazily from updateOperation; the unlimited flag, category index, current
        // Calendar, colors and font are fixed at construction.
        mImagesAdapter = new ImagesAdapter(this, isUnlimited, MyApp.getCategoryResourceId(), Calendar.getInstance(), colorAccent, secondColorAccent, thirdColorAccent, fontBlack);
        mRecyclerView.setAdapter(mImagesAdapter);

        mImagesAdapter.setOnItemClickListener(new ImagesAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v, int id, boolean type) {
                // Stops both progress indicators before leaving the screen.
                mRefreshLayout.setRefreshing(false);
                loadingDots.setVisibility(View.GONE);

                intentColorActivity = new Intent(getApplicationContext(), ColorActivity.class);
                intentColorActivity.putExtra("extra_id", id);
                intentColorActivity.putExtra("extra_type", type);

                // Shows the ad only when it is allowed and already loaded; otherwise the image
                // opens at once. When the ad is shown, the screen opens from its callbacks
                // instead.
                if (isShowAdsInterstitial() && mInterstitialAdItem != null) {
                    mInterstitialAdItem.show(MainActivity.this);
                } else {
                    startActivity(intentColorActivity);
                }
            }
        });
    }

    private void updateOperation(boolean topUpdate, boolean isFirst) {
        // Cleared first so onCreateLoader builds a top loader even if a bottom load ran before.
        isBottomLoader = false;

        noneContainer.setVisibility(View.GONE);

        if (topUpdate) {
            // False for a swipe refresh, whose layout already shows its spinner.
            mRefreshLayout.setRefreshing(true);
        }

        if (mImagesAdapter == null) {
            initAdapter();
        }

        // Must run before restartLoader because onCreateLoader reads lastDateTime.
        initRequest();
        isAfterRemoteUpdate = true;

        LoaderManager.getInstance(this).restartLoader(REMOTE_DATA_LOADER, Bundle.EMPTY, this);

    }

    private void initRequest() {
        lastDateTime = "";
        upDateTime = "";
        // The LIMIT clause is appended to the sort-order argument to fetch only the first row; the
        // query call has no separate limit argument.
        Cursor cursor = getContentResolver().query(ContractClass.Images.CONTENT_URI, null, null, null, ContractClass.Images.DESC_ORDER + " LIMIT 1");
        // With an empty table the cursor has no first row, so lastDateTime stays empty; the cursor
        // is closed either way.
        if (cursor != null && cursor.moveToFirst()) {
            lastDateTime = cursor.getString(cursor.getColumnIndex(ContractClass.Images.COLUMN_DATE_TIME_CREATE));
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private void updateBottomOperation() {
        // Set before the request so the scroll listener is blocked until onLoadFinished clears it.
        loading = true;
        isBottomLoader = true;

        // TRIGGER LOADING
        loadingDots.setVisibility(View.VISIBLE);

        initBottomRequest();
        isAfterRemoteUpdate = true;

        LoaderManager.getInstance(this).restartLoader(REMOTE_DATA_LOADER, Bundle.EMPTY, this);
    }

    private void initBottomRequest() {
        // Unlike initRequest this does not reset upDateTime first, so an empty table leaves the
        // previous value in place.
        Cursor cursor = getContentResolver().query(ContractClass.Images.CONTENT_URI, null, null, null, ContractClass.Images.ASC_ORDER + " LIMIT 1");
        if (cursor != null && cursor.moveToFirst()) {
            upDateTime = cursor.getString(cursor.getColumnIndex(ContractClass.Images.COLUMN_DATE_TIME_CREATE));
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // A bottom load anchors on the ASC_ORDER date and passes true; every other load anchors on
        // the DESC_ORDER date and passes false.
        if (isBottomLoader) {
            return new ImagesLimitLoader(this, upDateTime, ".kids", true);
        } else {
            return new ImagesLimitLoader(this, lastDateTime, ".kids", false);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // Both indicators are hidden first, whatever the result, since either kind of load may
        // have shown them.
        mRefreshLayout.setRefreshing(false);
        loadingDots.setVisibility(View.GONE);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // A fresh Calendar goes in with each cursor; a null or empty result leaves the
                // adapter's previous cursor in place.
                mImagesAdapter.setCursor(cursor, Calendar.getInstance());
                showData();

                // The info dialog is offered only after a user-started top load that succeeds
                // while online.
                if (CalcLab.isInternetConnection(this) && isTopLoader) {
                    importantInformation();
                }
                // Offline but with rows returned, the rows are shown and a toast warns once for
                // this request.
                if (!CalcLab.isInternetConnection(this) && isAfterRemoteUpdate) {
                    isAfterRemoteUpdate = false;
                    CalcLab.showMessage(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG, fontLight, colorToastBackground, colorToastText);
                }
            } else {
                noneData();
            }
        } else {
            noneData();
        }

        // Both flags are reset on every outcome so scrolling can start the next bottom load.
        loading = false;
        isTopLoader = false;
    }

    private void showData() {
        noneContainer.setVisibility(View.GONE);
    }

    private void noneData() {
        mRefreshLayout.setRefreshing(false);
        loadingDots.setVisibility(View.GONE);

        // The error text depends on connectivity at the moment the load returns nothing.
        if (!CalcLab.isInternetConnection(this)) {
            errorText.setText(getString(R.string.no_internet_connection));
        } else {
            errorText.setText(getString(R.string.wrong_error));
        }

        noneContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // The home button opens the drawer, provided it has been found.
            case android.R.id.home:
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                return true;
            case R.id.action_refresh:
                // Same as the retry button: a top reload with the spinner, marked as user-started.
                updateOperation(true, false);
                isTopLoader = true;
                return true;
            case R.id.action_menu_email:
                Intent intent = new Intent(getApplicationContext(), MessagesActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initNavigationView() {
        drawerLayout = findViewById(R.id.drawerLayout);

        // Each drawer row gets a tinted icon and its own click listener.
        initDrawerItem(R.id.drawer_item_settings, R.drawable.ic_settings_black_24dp);
        initDrawerItem(R.id.drawer_item_email, R.drawable.ic_email_black_24dp);
        initDrawerItem(R.id.drawer_item_report, R.drawable.ic_error_black_24dp);
        initDrawerItem(R.id.drawer_item_share, R.drawable.ic_share_black_24dp);
        initDrawerItem(R.id.drawer_item_rate, R.drawable.ic_favorite_black_24dp);
        initDrawerItem(R.id.drawer_item_noads, R.drawable.ic_clear_black_24dp);
        initDrawerItem(R.id.drawer_item_pro, R.drawable.ic_whatshot_white_24dp);
    }

    private void updateNavigationView() {
        LinearLayout noAds = findViewById(R.id.layout_item_noads);
        // The no-ads row is shown unless the user is unlimited; the pro row is shown unless isCode
        // is set.
        if (!isUnlimited) {
            noAds.setVisibility(View.VISIBLE);
        } else {
            noAds.setVisibility(View.GONE);
        }

        LinearLayout proLayout = findViewById(R.id.layout_item_premium);
        if (!isCode) {
            proLayout.setVisibility(View.VISIBLE);
        } else {
            proLayout.setVisibility(View.GONE);
        }
    }

    private void initDrawerItem(final int textViewId, int iconResId) {
        Drawable drawable = AppCompatResources.getDrawable(this, iconResId);
        // The icon is tinted with the accent color; in right-to-left layouts it is placed at the
        // end side instead of the start.
        drawable.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);

        TextView textView = findViewById(textViewId);
        textView.setTypeface(fontText);

        if (CalcLab.isRTL()) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent intent;
                // textViewId is captured per item, so each listener handles only its own case.
                switch (textViewId) {
                    case R.id.drawer_item_settings:
                        intent = new Intent(getApplicationContext(), SettingsActivity.class);
                        intent.putExtra("extra_category", 100);
                        startActivity(intent);
                        break;
                    case R.id.drawer_item_email:
                        intent = new Intent(getApplicationContext(), MessagesActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.drawer_item_report:
                        startSendActivity();
                        break;
                    case R.id.drawer_item_share:
                        shareLink();
                        break;
                    case R.id.drawer_item_rate:
                        if (CalcLab.isInternetConnection(MainActivity.this)) {
                            // Only when online is the rate-dialog preference cleared and the store
                            // opened; offline just shows a toast.
                            MainPreferences.getInstance(MainActivity.this).setIsDialog(MainPreferences.PREF_IS_RATE_DIALOG, false);
                            rateApp();
                        } else {
                            CalcLab.showMessage(MainActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG, fontLight, colorToastBackground, colorToastText);
                        }
                        break;
                    case R.id.drawer_item_noads:
                        startPremiumActivity("menu_noads");
                        break;
                    case R.id.drawer_item_pro:
                        startPremiumActivity("menu_unlimited");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void shareLink() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The share text is the app name followed by a link string formatted with this package
        // name.
        intent.putExtra(Intent.EXTRA_TEXT, getString(MyApp.getAppName()) + "\n" +
                getResources().getString(R.string.share_link_2, getPackageName()));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(MyApp.getAppName()));
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.drawer_item_share)));
    }

    private void rateApp() {
        // Tries the store URI first; if no app can handle it, the same package is opened through
        // the http link.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.link_market, getPackageName()))));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.link_http, getPackageName()))));
        }
    }

    private void startSendActivity() {
        Intent intent = new Intent(getApplicationContext(), SendActivity.class);
        // Forwards the entitlement flags held by the base activity to the send screen.
        intent.putExtra("is_unlimited", isUnlimited);
        intent.putExtra("is_sub_1", isSubscribed1);
        intent.putExtra("is_sub_2", isSubscribed2);
        intent.putExtra("is_sub_3", isSubscribed3);
        intent.putExtra("is_code", isCode);
        startActivity(intent);
    }

    private void startPremiumActivity(String eventType) {
        Intent intent = new Intent(getApplicationContext(), PremiumActivity.class);
        // The tag tells the premium screen which drawer item opened it.
        intent.putExtra("event_type", eventType);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; with it closed, two presses within 2000 ms send the user
        // to the home screen. Example: a press at t shows the hint and stores t; a press at
        // t+1,500 goes home because t+2,000 > t+1,500; a press at t+2,500 shows the hint again and
        // stores the new time.
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                if (backPressed + 2000 > System.currentTimeMillis()) {
                    Intent startMain = new Intent();
                    startMain.setAction(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    // A home intent only moves this task to the background; the activity is not
                    // finished.
                    startActivity(startMain);
                } else {
                    CalcLab.showMessage(this, getString(R.string.press_back), Toast.LENGTH_SHORT,
                            fontLight, colorToastBackground, colorToastText);
                }
                backPressed = System.currentTimeMillis();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // The banner is paused before super.onPause and resumed after super.onResume.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume restarts the 10-second window and requests a new interstitial.
        initOverParams();
        initAdsInterstitialItem();

        if (adView != null) {
            adView.resume();
        }

        if (isFirstStartActivity) {
            // On first start billing begins; data loading follows from onQueryPurchasesSucceeded.
            initBillingClient();
        } else {
            // If the unlimited state changed while away, a new MainActivity is started, because
            // the adapter and ads here were set up for the old value.
            if (isCurrentActivityUnlimited != MainPreferences.getInstance(this).getIsUnlimited()) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            } else {
                // If none of the mail conditions hold, the first toolbar item is hidden; otherwise
                // it is left as it is.
                if (MainPreferences.getInstance(getApplicationContext()).isRateMail()
                        || MainPreferences.getInstance(getApplicationContext()).isProtectedMail()
                        || MainPreferences.getInstance(getApplicationContext()).isUnlimitedMail(isUnlimited)) {
                } else {
                    toolbar.getMenu().getItem(0).setVisible(false);
                }

            }
        }
    }

    @Override
    void onQueryPurchasesSucceeded() {
        // Onboarding case: an unlimited onboarding is still pending and the user is not unlimited,
        // so a ColorActivity with fixed extras opens. isFirstStartActivity stays true, so the next
        // onResume starts billing again instead of doing the unlimited check.
        if (MainPreferences.getInstance(this).getUnlimitedOnBoardFirstStart() && !isUnlimited) {
            Intent intent = new Intent(getApplicationContext(), ColorActivity.class);
            intent.putExtra("extra_type", true);
            intent.putExtra("extra_flag", true);
            intent.putExtra("extra_id", 3011);
            intent.putExtra("extra_width", 34);
            intent.putExtra("extra_height", 28);
            intent.putExtra("extra_code", "209;133.181.0|243;88.120.0|277;133.181.0|311;133.181.0|210;133.181.0|244;133.181.0|278;133.181.0|312;133.181.0|380;88.120.0|177;164.224.0|211;133.181.0|245;133.181.0|279;133.181.0|313;133.181.0|347;255.59.59|381;88.120.0|178;164.224.0|212;133.181.0|246;88.120.0|280;133.181.0|314;133.181.0|348;255.59.59|382;88.120.0|179;164.224.0|213;133.181.0|247;133.181.0|281;133.181.0|315;133.181.0|349;255.59.59|383;88.120.0|180;133.181.0|214;133.181.0|248;133.181.0|282;133.181.0|316;133.181.0|350;255.59.59|384;88.120.0|181;133.181.0|215;133.181.0|249;133.181.0|283;133.181.0|317;133.181.0|351;255.59.59|385;88.120.0|453;88.120.0|487;88.120.0|182;133.181.0|216;133.181.0|250;133.181.0|284;133.181.0|318;133.181.0|352;255.59.59|386;88.120.0|420;214.224.16|454;214.224.16|183;133.181.0|217;133.181.0|251;0.0.0|285;0.0.0|319;133.181.0|353;133.181.0|387;88.120.0|421;214.224.16|455;214.224.16|489;214.224.16|523;214.224.16|557;214.224.16|591;214.224.16|625;214.224.16|184;133.181.0|218;133.181.0|252;133.181.0|286;133.181.0|320;133.181.0|354;133.181.0|388;133.181.0|422;133.181.0|456;214.224.16|490;214.224.16|524;214.224.16|558;214.224.16|592;214.224.16|626;214.224.16|660;214.224.16|694;133.181.0|219;88.120.0|253;133.181.0|287;133.181.0|321;133.181.0|355;133.181.0|389;133.181.0|423;133.181.0|457;88.120.0|491;88.120.0|525;133.181.0|559;133.181.0|593;133.181.0|627;214.224.16|661;214.224.16|695;88.120.0|763;88.120.0|254;88.120.0|288;88.120.0|322;133.181.0|356;133.181.0|390;133.181.0|424;88.120.0|458;88.120.0|492;133.181.0|526;133.181.0|560;133.181.0|594;133.181.0|628;214.224.16|662;214.224.16|696;88.120.0|730;88.120.0|764;88.120.0|323;88.120.0|357;88.120.0|391;133.181.0|425;133.181.0|459;133.181.0|493;133.181.0|527;133.181.0|561;133.181.0|595;133.181.0|629;133.181.0|663;214.224.16|392;88.120.0|426;133.181.0|460;133.181.0|494;133.181.0|528;133.181.0|562;133.181.0|596;133.181.0|630;133.181.0|664;133.181.0|698;133.181.0|427;88.120.0|461;133.181.0|495;133.181.0|529;133.181.0|563;133.181.0|597;133.181.0|631;133.181.0|665;133.181.0|699;133.181.0|767;88.120.0|462;164.224.0|496;133.181.0|530;133.181.0|564;133.181.0|598;133.181.0|632;133.181.0|666;88.120.0|700;88.120.0|734;88.120.0|768;88.120.0|463;164.224.0|497;133.181.0|531;133.181.0|565;133.181.0|599;133.181.0|633;88.120.0|464;164.224.0|498;133.181.0|532;133.181.0|566;133.181.0|600;133.181.0|634;88.120.0|431;164.224.0|465;133.181.0|499;133.181.0|533;133.181.0|567;88.120.0|601;88.120.0|398;164.224.0|432;133.181.0|466;133.181.0|500;133.181.0|534;88.120.0|399;133.181.0|433;133.181.0|467;88.120.0|501;88.120.0|400;133.181.0|434;88.120.0|401;133.181.0|435;88.120.0|436;88.120.0");
            startActivity(intent);
        } else {
            // Clearing the preference means the onboarding branch cannot be taken again once this
            // branch has run.
            MainPreferences.getInstance(this).setUnlimitedOnBoardFirstStart(false);
            isCurrentActivityUnlimited = MainPreferences.getInstance(this).getIsUnlimited();

            // The free or premium setup, including the first load, runs only once per activity
            // instance.
            if (isFirstStartActivity) {
                isFirstStartActivity = false;
                if (isUnlimited) {
                    initAppPremium();
                } else {
                    initAppFree();
                }
            }

            if (MainPreferences.getInstance(getApplicationContext()).isRateMail()
                    || MainPreferences.getInstance(getApplicationContext()).isProtectedMail()
                    || MainPreferences.getInstance(getApplicationContext()).isUnlimitedMail(isUnlimited)) {
                // When any mail condition holds, the first toolbar item is tinted and shown.
                MenuItem item = toolbar.getMenu().getItem(0);
                item.getIcon().setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
                item.setVisible(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // The banner is destroyed and billing released before super.onDestroy.
            adView.destroy();
        }
        resetBillingClient();
        super.onDestroy();
    }

    private void initAppPreferences() {
        // Adds one to the stored launch count on each onCreate.
        MainPreferences.getInstance(this).setLaunchTimes(MainPreferences.getInstance(this).getLaunchTimes() + 1);
    }

    private void importantInformation() {
        // Runs only while the protected-dialog preference is set; showing is delayed 500 ms and
        // skipped if the activity is finishing.
        if (MainPreferences.getInstance(this).getIsDialog(MainPreferences.PREF_IS_PROTECTED_DIALOG)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        showInfoDialog();
                    }
                }
            }, 500);
        }
    }

    private void createInfoDialog() {
        // Built once from initView and reused; showInfoDialog checks isShowing so repeated top
        // loads cannot show it twice.
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_alert, null);

        TextView text_title = dialogView.findViewById(R.id.text_title);
        text_title.setText(R.string.pref_notifications_new_items_title);
        text_title.setTypeface(fontBold);

        TextView text_message = dialogView.findViewById(R.id.text_message);
        text_message.setText(R.string.pref_notifications_not_working_message_pre);
        text_message.setTypeface(fontLight);

        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_Rounded);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(dialogView);
        infoDialog = alertDialogBuilder.create();

        View line_1 = dialogView.findViewById(R.id.line_1);
        line_1.setVisibility(View.GONE);
        MaterialButton btn_1 = dialogView.findViewById(R.id.btn_1);
        // Only the second button stays visible; it opens MessageActivity with extra_id 4 and then
        // dismisses the dialog.
        btn_1.setVisibility(View.GONE);
        MaterialButton btn_2 = dialogView.findViewById(R.id.btn_2);

        btn_2.setText(R.string.know_more_button);
        btn_2.setTypeface(fontBlack);
        btn_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                intent.putExtra("extra_id", 4);
                startActivity(intent);
                infoDialog.dismiss();
            }
        });
    }

    private void showInfoDialog() {
        if (!infoDialog.isShowing()) {
            infoDialog.show();
        }
    }
}
