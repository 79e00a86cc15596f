/*
 * Shared base for the app's screens. onCreate resolves theme colors, sets the subclass layout,
 * hides the status bar, loads custom typefaces and sets up a toolbar whose icon, title and options
 * menu depend on getActivityType. It also holds a Play Billing client. initBillingClient builds
 * product IDs, connects and then queries subscription purchases. processPurchases turns the
 * results into the isSubscribed, isAutoRenew and purchaseToken fields and a stored unlimited flag.
 * Subclasses call querySkuDetails, subscribe or update and get results through empty hook methods,
 * which are always invoked on the UI thread. getAdSize sizes an anchored adaptive banner to the
 * screen width.
 */
package com.x32.pixel.color.number.coloring.book;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdSize;
import com.google.common.collect.ImmutableList;
import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Activity type codes returned by getActivityType. They decide status-bar handling, the
     * toolbar navigation icon, whether the title text is set and which options menu is inflated.
     */
    public static final int ACTIVITY_MAIN = 0;
    public static final int ACTIVITY_LAST = 1;
    public static final int ACTIVITY_IMAGE = 2;
    public static final int ACTIVITY_SHAPE = 3;
    public static final int ACTIVITY_LOCAL = 4;
    public static final int ACTIVITY_STATUS_BAR = 5;
    public static final int ACTIVITY_SIMPLE = 6;

    /**
     * Resolved once in initAttributes during onCreate. colorAccent tints the toolbar icon and menu
     * icons, and the two toast colors style billing error messages.
     */
    protected int colorAccent;
    protected int secondColorAccent;
    protected int thirdColorAccent;
    protected int colorToastBackground;
    protected int colorToastText;
    /**
     * Loaded from assets in initFonts. fontTitle goes on the toolbar title and fontLight on the
     * billing error messages.
     */
    protected Typeface fontTitle;
    protected Typeface fontText;
    protected Typeface fontLight;
    protected Typeface fontBold;
    protected Typeface fontBlack;
    protected Toolbar toolbar;
    protected TextView toolbarTitle;

    /**
     * Layout passed to setContentView. It must contain a view with id toolbar that holds a
     * TextView with id toolbarTitle, because initToolBar looks both up and uses them directly.
     */
    protected abstract int getLayout();
    /**
     * Must return one of the ACTIVITY_ constants. It is first read inside super.onCreate, so it
     * must not depend on fields a subclass assigns after calling super.
     */
    protected abstract int getActivityType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Colors are resolved before the toolbar is built, because initToolBar tints the
        // navigation icon with colorAccent.
        initAttributes();

        setContentView(getLayout());

        hideStatusBar();

        // Fonts must exist before initToolBar, which applies fontTitle to the title view.
        initFonts();

        initToolBar();

    }

    private void initAttributes() {
        // The theme attributes are read as color resource IDs, not as color values. Each
        // getResourceId(i, 0) gives the resource referenced by attrs[i], and
        // ContextCompat.getColor turns it into an ARGB int. A missing attribute yields id 0, and
        // getColor then throws, so the theme must define all three as color references.
        int[] attrs = {R.attr.colorAccent, R.attr.secondColorAccent, R.attr.thirdColorAccent};
        TypedArray ta = obtainStyledAttributes(attrs);
        this.colorAccent = ContextCompat.getColor(this, ta.getResourceId(0, 0));
        this.secondColorAccent = ContextCompat.getColor(this, ta.getResourceId(1, 0));
        this.thirdColorAccent = ContextCompat.getColor(this, ta.getResourceId(2, 0));
        // The TypedArray must be recycled after use. All three values have already been read.
        ta.recycle();

        // Toast colors come from fixed color resources rather than from the theme, so they do not
        // change with it.
        this.colorToastBackground = ContextCompat.getColor(this, R.color.color_text_secondary);
        this.colorToastText = ContextCompat.getColor(this, R.color.color_text_title);
    }

    private void hideStatusBar() {
        // Every type except ACTIVITY_STATUS_BAR gets SYSTEM_UI_FLAG_FULLSCREEN. The flag is
        // assigned, not OR'ed, so it replaces any other system UI visibility flags set on the
        // decor view.
        if (getActivityType() != ACTIVITY_STATUS_BAR) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private void initFonts() {
        // Each asset path comes from a string resource. createFromAsset throws if the asset cannot
        // be found, which would abort onCreate.
        this.fontTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_title));
        this.fontText = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font));
        this.fontLight = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_light));
        this.fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_bold));
        this.fontBlack = Typeface.createFromAsset(getAssets(), getString(R.string.custom_font_black));
    }

    private void initToolBar() {
        // init toolbar
        this.toolbar = findViewById(R.id.toolbar);
        // The title TextView is searched for inside the toolbar, not in the whole layout.
        this.toolbarTitle = this.toolbar.findViewById(R.id.toolbarTitle);
        // set title font
        this.toolbarTitle.setTypeface(fontTitle);

        // set toolbar icons
        Drawable drawable = AppCompatResources.getDrawable(this,
                (getActivityType() == ACTIVITY_MAIN ? R.drawable.ic_menu_black_24dp : R.drawable.ic_arrow_back_black_24dp));
        // ACTIVITY_MAIN gets the menu icon and every other type gets the back arrow. SRC_IN keeps
        // the icon's shape and paints it fully in colorAccent.
        drawable.setColorFilter(this.colorAccent, PorterDuff.Mode.SRC_IN);

        // init action bar
        setSupportActionBar(this.toolbar);
        // The tinted icon becomes the home-as-up indicator. Its taps arrive as android.R.id.home
        // in onOptionsItemSelected, which treats them as back for every type, ACTIVITY_MAIN
        // included, unless a subclass overrides that.
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // hide default title
        getSupportActionBar().setTitle("");

        // set activity title
        if (getActivityType() != ACTIVITY_LOCAL && getActivityType() != ACTIVITY_STATUS_BAR) {
            // ACTIVITY_LOCAL and ACTIVITY_STATUS_BAR keep whatever title the layout or subclass
            // sets. All other types show the string resource id returned by MyApp.getTitleName.
            this.toolbarTitle.setText(getString(MyApp.getTitleName()));
        }
    }

    /**
     * Four types inflate their own menu: MAIN, SHAPE, LAST and IMAGE. Each tints its action icon
     * with colorAccent and returns true so the menu is shown. Overflow titles are the option text
     * followed by the three_dots string. Any other type falls back to the superclass result.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; add items to the action bar if it is present.
        if (getActivityType() == ACTIVITY_MAIN) {
            getMenuInflater().inflate(R.menu.menu_refresh, menu);
            menu.findItem(R.id.action_refresh).getIcon().setColorFilter(this.colorAccent, PorterDuff.Mode.SRC_IN);
            return true;
        }
        if (getActivityType() == ACTIVITY_SHAPE) {
            getMenuInflater().inflate(R.menu.menu_shape_settings, menu);
            menu.findItem(R.id.action_done).getIcon().setColorFilter(this.colorAccent, PorterDuff.Mode.SRC_IN);
            menu.findItem(R.id.action_option_done).setTitle(getString(R.string.option_image_done) +
                    getString(R.string.three_dots));
            menu.findItem(R.id.action_option_settings).setTitle(getString(R.string.drawer_settings) +
                    getString(R.string.three_dots));
            return true;
        }
        if (getActivityType() == ACTIVITY_LAST) {
            getMenuInflater().inflate(R.menu.menu_share, menu);
            menu.findItem(R.id.action_share).getIcon().setColorFilter(this.colorAccent, PorterDuff.Mode.SRC_IN);
            return true;
        }
        if (getActivityType() == ACTIVITY_IMAGE) {
            getMenuInflater().inflate(R.menu.menu_image_settings, menu);
            menu.findItem(R.id.action_done).getIcon().setColorFilter(this.colorAccent, PorterDuff.Mode.SRC_IN);
            menu.findItem(R.id.action_option_done).setTitle(getString(R.string.option_image_done) +
                    getString(R.string.three_dots));
            menu.findItem(R.id.action_option_reset).setTitle(getString(R.string.option_image_reset) +
                    getString(R.string.three_dots));
            menu.findItem(R.id.action_option_settings).setTitle(getString(R.string.drawer_settings) +
                    getString(R.string.three_dots));
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // home button event
        if (id == android.R.id.home) {
            // The toolbar home button behaves exactly like the system back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * billingClient is replaced on each initBillingClient call. skuList holds the three
     * subscription IDs in skuSub1, skuSub2, skuSub3 order, and querySkuDetails reads them by index
     * 0 to 2.
     */
    private BillingClient billingClient;
    private List<String> skuList;

    /**
     * Filled by querySkuDetails, keyed by product ID, so a subclass can look up the ProductDetails
     * for skuSub1 to skuSub3 to pass to subscribe or update.
     */
    protected Map<String, ProductDetails> productDetailsMap;

    /**
     * skuSub1, skuSub2 and skuSub3 are the subscription IDs from the weekly, monthly and yearly
     * arrays. skuCode is the ID from the inappbilling_premium array. All four are set in
     * initBillingClient.
     */
    protected String skuSub1;
    protected String skuSub2;
    protected String skuSub3;
    protected String skuCode;
    /**
     * Entitlement state, rebuilt from scratch by each processPurchases run. isUnlimited is true
     * when any of the four known products is purchased. isAutoRenewEnabled is true when any
     * matched subscription auto-renews.
     */
    protected boolean isSubscribed1;
    protected boolean isSubscribed2;
    protected boolean isSubscribed3;
    protected boolean isAutoRenewEnabled;
    protected boolean isAutoRenewEnabled1;
    protected boolean isAutoRenewEnabled2;
    protected boolean isAutoRenewEnabled3;
    protected boolean isUnlimited;
    protected boolean isCode;
    protected String purchaseToken;

    /**
     * Purchase tokens of the active subscriptions for skuSub1 to skuSub3, or empty when none. One
     * of these is what update expects as its oldSku argument.
     */
    protected String purchaseToken1;
    protected String purchaseToken2;
    protected String purchaseToken3;

    /**
     * Must run before queryPurchases, querySkuDetails, subscribe or update, because they all use
     * billingClient directly. Each product ID is the package name, a dot, and the entry at index
     * MyApp.getCategoryResourceId in the matching string array. For an entry e, the ID is
     * packageName + "." + e.
     */
    public void initBillingClient() {

        skuList = new ArrayList<>();

        productDetailsMap = new HashMap<>();

        String[] sub1 = getResources().getStringArray(R.array.subscription_weekly);
        skuSub1 = getPackageName() + "." + sub1[MyApp.getCategoryResourceId()];
        String[] sub3 = getResources().getStringArray(R.array.subscription_monthly);
        // skuSub2 comes from the monthly array and skuSub3 from the yearly array.
        skuSub2 = getPackageName() + "." + sub3[MyApp.getCategoryResourceId()];
        String[] sub2 = getResources().getStringArray(R.array.subscription_yearly);
        skuSub3 = getPackageName() + "." + sub2[MyApp.getCategoryResourceId()];
        String[] inapp = getResources().getStringArray(R.array.inappbilling_premium);
        skuCode = getPackageName() + "." + inapp[MyApp.getCategoryResourceId()];

        // Only the three subscription IDs are listed. skuCode is therefore never queried for
        // details, although processPurchases still recognises it.
        skuList.add(skuSub1);
        skuList.add(skuSub2);
        skuList.add(skuSub3);

        // State is reset to not entitled before connecting. It stays that way until a successful
        // purchase query or purchase update arrives.
        isUnlimited = false;
        isSubscribed1 = false;
        isSubscribed2 = false;
        isSubscribed3 = false;
        isAutoRenewEnabled = false;
        isAutoRenewEnabled1 = false;
        isAutoRenewEnabled2 = false;
        isAutoRenewEnabled3 = false;
        isCode = false;
        purchaseToken1 = "";
        purchaseToken2 = "";
        purchaseToken3 = "";

        // Any previous client is disconnected and dropped before the new one is built, so repeated
        // calls do not leave an older connection open.
        resetBillingClient();

        billingClient = BillingClient
                .newBuilder(this)
                .enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // Runs for purchases made through subscribe or update. On OK,
                        // processPurchases updates the fields first, then onPurchaseSucceeded runs
                        // on the UI thread. Any other response code, including a user cancel, goes
                        // to onPurchaseFailed with that code.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            processPurchases(purchases);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onPurchaseSucceeded();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onPurchaseFailed(billingResult.getResponseCode());
                                }
                            });
                        }
                    }
        }).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult responseCode) {
                // Purchases are queried only when the client reports CONNECTED and setup returned
                // OK. Every other outcome, and a later service disconnect, reports
                // onConnectionFailed. This class does not reconnect; calling initBillingClient
                // again builds a new client.
                if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
                    if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        queryPurchases();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onConnectionFailed();
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onConnectionFailed();
                        }
                    });
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onConnectionFailed();
                    }
                });
            }
        });
    }

    /**
     * endConnection is called only on a ready client, but the reference is cleared either way.
     * After this, the query and purchase methods must not run until initBillingClient builds a new
     * client.
     */
    public void resetBillingClient() {
        if (billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
            }
            billingClient = null;
        }
    }

    /**
     * Asks only for SUBS purchases. A purchase of the one-time skuCode product is therefore seen
     * only through the purchase-update listener, so isCode can be true only after a purchase made
     * in this session.
     */
    public void queryPurchases() {
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // processPurchases finishes before the hook is posted, so
                            // onQueryPurchasesSucceeded sees current flags and tokens. A failed
                            // query reports onConnectionFailed rather than a separate hook.
                            processPurchases(list);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onQueryPurchasesSucceeded();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onConnectionFailed();
                                }
                            });
                        }
                    }
                }
            );
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onConnectionFailed();
                }
            });
        }
    }

    /**
     * Hook methods with empty default bodies. They are package-private, so only subclasses in this
     * package can override them. All of them are called via runOnUiThread.
     */
    void onQueryPurchasesSucceeded() {

    }

    void onPurchaseSucceeded() {

    }

    void onConnectionFailed() {

    }

    /**
     * result is the BillingResponseCode from the purchase update.
     */
    void onPurchaseFailed(int result) {

    }

    /**
     * Requests details for the three subscription IDs, in skuList order. The client must be
     * connected; otherwise only onConnectionFailed runs.
     */
    public void querySkuDetails() {
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            ImmutableList<QueryProductDetailsParams.Product> skuList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(this.skuList.get(0))
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(this.skuList.get(1))
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(this.skuList.get(2))
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
            );

            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(skuList)
                    .build();

            billingClient.queryProductDetailsAsync(
                    params,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Process the result.
                                if (productDetails != null && productDetails.size() >= BaseActivity.this.skuList.size()) {
                                    for (ProductDetails soloProduct : productDetails) {
                                        productDetailsMap.put(soloProduct.getProductId(), soloProduct);
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onQuerySkuDetailsSucceeded();
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onQuerySkuDetailsFailed(billingResult.getResponseCode());
                                        }
                                    });
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onQuerySkuDetailsFailed(billingResult.getResponseCode());
                                    }
                                });
                            }
                        }
                    }
            );
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onConnectionFailed();
                }
            });
        }
    }

    void onQuerySkuDetailsSucceeded() {

    }

    void onQuerySkuDetailsFailed(int result) {

    }

    /**
     * Starts a flow that replaces an existing subscription with sku. oldSku goes to
     * setOldPurchaseToken, so it must be a purchase token such as purchaseToken1, not a product
     * ID. sku must be a subscription ProductDetails with at least one offer, because the first
     * offer's token is read without checks.
     */
    public void update(final ProductDetails sku, final String oldSku) {

        if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            // If the device does not support subscriptions, the no_subscriptions message is shown
            // directly, without posting to the UI thread.
            BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                final BillingFlowParams.SubscriptionUpdateParams updateParam = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(oldSku)
                        .setReplaceProrationMode(5)
                        .build();

                String offerToken = sku.getSubscriptionOfferDetails().get(0).getOfferToken();

                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParams =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(sku)
                                        .setOfferToken(offerToken)
                                        .build()
                        );

                final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParams)
                        .setSubscriptionUpdateParams(updateParam)
                        .build();

                // launchBillingFlow runs on the UI thread. Its result only says whether the flow
                // started; a failure shows the wrong_error message. The purchase outcome arrives
                // later through the purchase-update listener.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BillingResult billingResult = billingClient.launchBillingFlow(BaseActivity.this, billingFlowParams);
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            CalcLab.showMessage(BaseActivity.this, getString(R.string.wrong_error), Toast.LENGTH_LONG, fontLight, colorToastBackground, colorToastText);
                        }
                    }
                });
            } else {
                CalcLab.showMessage(this, getString(R.string.no_subscriptions), Toast.LENGTH_LONG, fontLight, colorToastBackground, colorToastText);
            }
        }
        else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onConnectionFailed();
                }
            });
        }

    }

    /**
     * Same as update but without SubscriptionUpdateParams, so it starts a new purchase instead of
     * replacing one. It also reads the first subscription offer of sku, which must exist.
     */
    public void subscribe(final ProductDetails sku) {

        if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                String offerToken = sku.getSubscriptionOfferDetails().get(0).getOfferToken();

                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParams =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(sku)
                                        .setOfferToken(offerToken)
                                        .build()
                        );

                final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParams)
                        .build();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BillingResult billingResult = billingClient.launchBillingFlow(BaseActivity.this, billingFlowParams);
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            CalcLab.showMessage(BaseActivity.this, getString(R.string.wrong_error), Toast.LENGTH_LONG, fontLight, colorToastBackground, colorToastText);
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CalcLab.showMessage(BaseActivity.this, getString(R.string.no_subscriptions), Toast.LENGTH_LONG, fontLight, colorToastBackground, colorToastText);
                    }
                });
            }
        }
        else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onConnectionFailed();
                }
            });
        }

    }

    /**
     * Clears every flag and token, then sets them from each purchase in the PURCHASED state;
     * pending ones are skipped. Example: a weekly purchase that auto-renews plus a yearly one that
     * does not gives isUnlimited, isSubscribed1, isSubscribed3, isAutoRenewEnabled and
     * isAutoRenewEnabled1 true, isAutoRenewEnabled3 false, tokens 1 and 3 set, and token 2 empty.
     */
    private void processPurchases(List<Purchase> purchasesList) {

        isUnlimited = false;

        isSubscribed1 = false;
        isSubscribed2 = false;
        isSubscribed3 = false;

        isAutoRenewEnabled = false;

        isAutoRenewEnabled1 = false;
        isAutoRenewEnabled2 = false;
        isAutoRenewEnabled3 = false;

        isCode = false;

        purchaseToken1 = "";
        purchaseToken2 = "";
        purchaseToken3 = "";

        if (purchasesList != null) {
            for (Purchase purchase : purchasesList) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Only the first product ID of each purchase is compared, against skuSub1,
                    // skuSub2, skuSub3 and then skuCode. Only the first match counts.
                    if (purchase.getProducts().get(0).equals(skuSub1)) {
                        isUnlimited = true;
                        isSubscribed1 = true;
                        purchaseToken1 = purchase.getPurchaseToken();
                        if (purchase.isAutoRenewing()) {
                            isAutoRenewEnabled = true;
                            isAutoRenewEnabled1 = true;
                        }
                    }
                    else if (purchase.getProducts().get(0).equals(skuSub2)) {
                        isUnlimited = true;
                        isSubscribed2 = true;
                        purchaseToken2 = purchase.getPurchaseToken();
                        if (purchase.isAutoRenewing()) {
                            isAutoRenewEnabled = true;
                            isAutoRenewEnabled2 = true;
                        }
                    }
                    else if (purchase.getProducts().get(0).equals(skuSub3)) {
                        isUnlimited = true;
                        isSubscribed3 = true;
                        purchaseToken3 = purchase.getPurchaseToken();
                        if (purchase.isAutoRenewing()) {
                            isAutoRenewEnabled = true;
                            isAutoRenewEnabled3 = true;
                        }
                    }
                    else if (purchase.getProducts().get(0).equals(skuCode)) {
                        isUnlimited = true;
                        isCode = true;
                    }
                    // Acknowledge the purchase if it hasn't already been acknowledged.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                billingResult.getResponseCode();
                            }
                        });
                    }
                }
            }
        }
        // Persists isUnlimited through MainPreferences so code outside this activity can read the
        // entitlement. A null list stores false.
        MainPreferences.getInstance(BaseActivity.this).setIsUnlimited(isUnlimited);
    }

    /**
     * Returns an anchored adaptive banner size whose width, in dp, fills the display width
     * reported by the default display.
     */
    public AdSize getAdSize() {

        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp and truncates the result. For example, 1080 px at density 2.75 is
        // 392.7, which becomes 392.
        int adWidth = (int) (widthPixels / density);

        // Then, we find the anchored adaptive ad size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
