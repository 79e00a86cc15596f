/*
 * Shows the subscription screen and rebuilds it from billing results each time the activity
 * resumes. onResume shows the waiting panel and starts the billing client. The overridden billing
 * hooks then chain: a successful purchase query asks for product details, and a successful details
 * query fills one of three layouts (subscribe, update or resubscribe) and shows the data panel.
 * Either kind of failure shows the error panel with a retry action suited to that failure. The
 * Firebase events all carry the source taken from the launching intent, and a flag makes the start
 * event fire at most once per activity instance.
 */
package com.x32.pixel.color.number.coloring.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.x32.pixel.color.number.coloring.book.helper.CalcLab;

import java.util.List;

/**
 * Reads its product ids, product details, subscription flags and purchase tokens from inherited
 * state, and starts purchases through the inherited subscribe and update calls.
 */
public class PremiumActivity extends BaseActivity {
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Starts true in initParams and is cleared the first time the non-subscriber layout is filled.
     * A resume after that rebuilds the screen without logging "unlimited_start" again.
     */
    private boolean isFirstStartFreeActivity;
    /**
     * The "event_type" intent extra, or "" when it is absent. It is attached as "source" to every
     * analytics event this activity logs.
     */
    private String eventSource;

    /**
     * Exactly one of these three containers is visible at a time: waitData, showData and the two
     * error methods each show one and hide the other two.
     */
    private RelativeLayout noneContainer;
    private FrameLayout dataContainer;
    private FrameLayout waitContainer;
    /**
     * Shared by both error paths. Each path sets its own text and replaces the retry listener, so
     * the most recent error decides what the retry does.
     */
    private TextView errorText;
    private MaterialButton btnTryAgain;
    /**
     * onQuerySkuDetailsSucceeded makes exactly one of these three layouts visible: subscribe for
     * non-subscribers, update when auto-renew is on, and resubscribe otherwise.
     */
    private LinearLayout subscribeLayout;
    private LinearLayout resubscribeLayout;
    private LinearLayout updateLayout;
    /**
     * Separators between the two alternative-plan buttons. Each branch shows only the separator
     * that fits the pair of buttons left visible.
     */
    private LinearLayout layoutOrResubscribeMonthly;
    private LinearLayout layoutOrResubscribeYearly;
    private LinearLayout layoutOrUpdateMonthly;
    private LinearLayout layoutOrUpdateYearly;

    private TextView textAbout;
    private TextView textInfo;
    private TextView textPrice;
    private MaterialButton btnWeekly;
    private MaterialButton btnMonthly;
    private MaterialButton btnYearly;
    /**
     * The update buttons offer the two plans other than the current one, and the current plan's
     * button is hidden.
     */
    private MaterialButton btnUpdateWeekly;
    private MaterialButton btnUpdateMonthly;
    private MaterialButton btnUpdateYearly;
    /**
     * In the resubscribe layout the "1" buttons hold the lapsed plan (only one is shown) and the
     * "2" buttons hold the other two plans.
     */
    private MaterialButton btnResubscribeWeekly1;
    private MaterialButton btnResubscribeWeekly2;
    private MaterialButton btnResubscribeMonthly1;
    private MaterialButton btnResubscribeMonthly2;
    private MaterialButton btnResubscribeYearly1;
    private MaterialButton btnResubscribeYearly2;

    @Override
    protected int getLayout() {
        return R.layout.activity_premium;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets eventSource before any analytics call can read it.
        initParams();
        initView();
    }

    @Override
    protected void onResume() {
        // Switches to the waiting panel before starting billing, so stale prices or errors from an
        // earlier resume stay hidden while the data reloads.
        super.onResume();
        waitData();
        initBillingClient();
    }

    @Override
    protected void onDestroy() {
        // Releases the billing client before the base class tears down.
        resetBillingClient();
        super.onDestroy();
    }

    private void initParams() {
        isFirstStartFreeActivity = true;
        // A missing extra gives null, which is replaced below so that the analytics bundles always
        // get a non-null "source".
        eventSource = getIntent().getStringExtra("event_type");
        if (eventSource == null) {
            eventSource = "";
        }
    }

    private void initView() {
        // Binds every view once and applies the inherited fonts. Fields are kept only for the
        // views that onQuerySkuDetailsSucceeded or the error methods change later.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        noneContainer = findViewById(R.id.noneContainer);
        dataContainer = findViewById(R.id.dataContainer);
        waitContainer = findViewById(R.id.waitContainer);
        errorText = findViewById(R.id.errorText);
        errorText.setTypeface(fontLight);
        btnTryAgain = findViewById(R.id.btnTryAgain);
        btnTryAgain.setTypeface(fontBold);
        subscribeLayout = findViewById(R.id.subscribe_layout);
        updateLayout = findViewById(R.id.update_layout);
        resubscribeLayout = findViewById(R.id.resubscribe_layout);

        // Every "or" separator label gets the same text_or string, run through
        // CalcLab.getCapsSentences.
        TextView textOr = findViewById(R.id.text_or);
        textOr.setTypeface(fontLight);
        textOr.setText(CalcLab.getCapsSentences(getString(R.string.text_or)));
        TextView textOr2 = findViewById(R.id.text_or_2);
        textOr2.setTypeface(fontLight);
        textOr2.setText(CalcLab.getCapsSentences(getString(R.string.text_or)));
        layoutOrUpdateMonthly = findViewById(R.id.layout_or_update_monthly);
        TextView textOrUpdateMonthly = findViewById(R.id.text_or_update_monthly);
        textOrUpdateMonthly.setTypeface(fontLight);
        textOrUpdateMonthly.setText(CalcLab.getCapsSentences(getString(R.string.text_or)));
        layoutOrUpdateYearly = findViewById(R.id.layout_or_update_yearly);
        TextView textOrUpdateYearly = findViewById(R.id.text_or_update_yearly);
        textOrUpdateYearly.setTypeface(fontLight);
        textOrUpdateYearly.setText(CalcLab.getCapsSentences(getString(R.string.text_or)));
        layoutOrResubscribeMonthly = findViewById(R.id.layout_or_resubscribe_monthly);
        TextView textOrResubscribeMonthly = findViewById(R.id.text_or_resubscribe_monthly);
        textOrResubscribeMonthly.setTypeface(fontLight);
        textOrResubscribeMonthly.setText(CalcLab.getCapsSentences(getString(R.string.text_or)));
        layoutOrResubscribeYearly = findViewById(R.id.layout_or_resubscribe_yearly);
        TextView textOrResubscribeYearly = findViewById(R.id.text_or_resubscribe_yearly);
        textOrResubscribeYearly.setTypeface(fontLight);
        textOrResubscribeYearly.setText(CalcLab.getCapsSentences(getString(R.string.text_or)));

        TextView textResubscribeOr = findViewById(R.id.text_resubscribe_or);
        textResubscribeOr.setTypeface(fontLight);
        textResubscribeOr.setText(CalcLab.getCapsSentences(getString(R.string.text_or)));
        TextView textUpdate = findViewById(R.id.text_update);
        textUpdate.setTypeface(fontLight);
        textUpdate.setText(CalcLab.getCapsSentences(getString(R.string.text_update)));
        TextView textResubscribeUpdate = findViewById(R.id.text_resubscribe_update);
        textResubscribeUpdate.setTypeface(fontLight);
        textResubscribeUpdate.setText(CalcLab.getCapsSentences(getString(R.string.text_update)));

        textAbout = findViewById(R.id.text_about);
        textAbout.setTypeface(fontLight);
        textInfo = findViewById(R.id.text_info);
        textInfo.setTypeface(fontLight);
        textPrice = findViewById(R.id.text_price);
        textPrice.setTypeface(fontBold);
        // The first-plan buttons in every layout use fontBlack, while the other plan buttons use
        // fontBold.
        btnWeekly = findViewById(R.id.btn_weekly);
        btnWeekly.setTypeface(fontBlack);
        btnMonthly = findViewById(R.id.btn_monthly);
        btnMonthly.setTypeface(fontBold);
        btnYearly = findViewById(R.id.btn_yearly);
        btnYearly.setTypeface(fontBold);
        btnUpdateWeekly = findViewById(R.id.btn_update_weekly);
        btnUpdateWeekly.setTypeface(fontBlack);
        btnUpdateMonthly = findViewById(R.id.btn_update_monthly);
        btnUpdateMonthly.setTypeface(fontBold);
        btnUpdateYearly = findViewById(R.id.btn_update_yearly);
        btnUpdateYearly.setTypeface(fontBold);
        btnResubscribeWeekly1 = findViewById(R.id.btn_resubscribe_weekly_1);
        btnResubscribeWeekly1.setTypeface(fontBlack);
        btnResubscribeWeekly2 = findViewById(R.id.btn_resubscribe_weekly_2);
        btnResubscribeWeekly2.setTypeface(fontBlack);
        btnResubscribeMonthly1 = findViewById(R.id.btn_resubscribe_monthly_1);
        btnResubscribeMonthly1.setTypeface(fontBold);
        btnResubscribeMonthly2 = findViewById(R.id.btn_resubscribe_monthly_2);
        btnResubscribeMonthly2.setTypeface(fontBold);
        btnResubscribeYearly1 = findViewById(R.id.btn_resubscribe_yearly_1);
        btnResubscribeYearly1.setTypeface(fontBold);
        btnResubscribeYearly2 = findViewById(R.id.btn_resubscribe_yearly_2);
        btnResubscribeYearly2.setTypeface(fontBold);
    }

    private void waitData() {
        // The waiting state hides both the error and data panels.
        noneContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.VISIBLE);
    }

    private void showData() {
        // Called once at the end of onQuerySkuDetailsSucceeded, whichever layout branch ran.
        noneContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Used when the connection itself failed, so the retry restarts the whole billing client
     * instead of only repeating the details query.
     */
    private void errorBillingConnection() {
        // Always shows the generic error text, since no response code reaches this path.
        errorText.setText(R.string.wrong_error);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the waiting panel first, so the error stays hidden while the
                // reconnect is in progress.
                waitData();
                initBillingClient();
            }
        });
        btnTryAgain.setVisibility(View.VISIBLE);

        waitContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.INVISIBLE);
        noneContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Used when the connection works but the product details query failed, so the retry repeats
     * only querySkuDetails.
     */
    private void errorBillingSkuDetails(String text) {
        errorText.setText(text);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitData();
                querySkuDetails();
            }
        });
        btnTryAgain.setVisibility(View.VISIBLE);

        waitContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.INVISIBLE);
        noneContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getActivityType() {
        return ACTIVITY_SIMPLE;
    }

    @Override
    void onConnectionFailed() {
        errorBillingConnection();
    }

    @Override
    void onQueryPurchasesSucceeded() {
        querySkuDetails();
    }

    @Override
    void onQuerySkuDetailsFailed(int responseCode) {
        // SERVICE_UNAVAILABLE shows the no-internet message, and every other response code shows
        // the generic error. Both offer the same details-only retry.
        if (responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            errorBillingSkuDetails(getString(R.string.no_internet_connection));
        } else {
            errorBillingSkuDetails(getString(R.string.wrong_error));
        }
    }

    @Override
    void onQuerySkuDetailsSucceeded() {
        String skuDetailsSub1Price;
        String skuDetailsSub2Price;
        String skuDetailsSub3Price;

        // The last pricing phase holds the regular recurring price
        List<ProductDetails.PricingPhase> pricingPhases1 =
                productDetailsMap.get(skuSub1).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
        skuDetailsSub1Price = pricingPhases1.get(pricingPhases1.size() - 1).getFormattedPrice();
        List<ProductDetails.PricingPhase> pricingPhases2 =
                productDetailsMap.get(skuSub2).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
        skuDetailsSub2Price = pricingPhases2.get(pricingPhases2.size() - 1).getFormattedPrice();
        List<ProductDetails.PricingPhase> pricingPhases3 =
                productDetailsMap.get(skuSub3).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
        skuDetailsSub3Price = pricingPhases3.get(pricingPhases3.size() - 1).getFormattedPrice();

        // Any of the three flags set means an existing subscriber. isAutoRenewEnabled then chooses
        // between changing plans (update) and buying again (resubscribe).
        if (isSubscribed1 || isSubscribed2 || isSubscribed3) {
            subscribeLayout.setVisibility(View.GONE);
            if (isAutoRenewEnabled) {
                resubscribeLayout.setVisibility(View.GONE);
                updateLayout.setVisibility(View.VISIBLE);
                // Checked in order 1, 2, 3, and the first plan whose own subscribed and auto-renew
                // flags are both set wins. For example, if the first plan is active, the monthly
                // and yearly buttons stay visible and only the yearly separator shows.
                if (isSubscribed1 && isAutoRenewEnabled1) {
                    btnUpdateWeekly.setVisibility(View.GONE);
                    btnUpdateMonthly.setVisibility(View.VISIBLE);
                    btnUpdateYearly.setVisibility(View.VISIBLE);
                    layoutOrUpdateMonthly.setVisibility(View.GONE);
                    layoutOrUpdateYearly.setVisibility(View.VISIBLE);
                    textAbout.setText(R.string.premium_current_subscription_1);
                    textPrice.setText(skuDetailsSub1Price + " / " + getString(R.string.text_sub_1));
                    btnUpdateMonthly.setText(skuDetailsSub2Price + " / " + getString(R.string.text_sub_2));
                    btnUpdateMonthly.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the target plan's details together with the current plan's
                            // purchase token, so the change replaces the first subscription's
                            // purchase.
                            update(productDetailsMap.get(skuSub2), purchaseToken1);
                        }
                    });
                    btnUpdateYearly.setText(skuDetailsSub3Price + " / " + getString(R.string.text_sub_3));
                    btnUpdateYearly.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            update(productDetailsMap.get(skuSub3), purchaseToken1);
                        }
                    });
                } else if (isSubscribed2 && isAutoRenewEnabled2) {
                    btnUpdateWeekly.setVisibility(View.VISIBLE);
                    btnUpdateMonthly.setVisibility(View.GONE);
                    btnUpdateYearly.setVisibility(View.VISIBLE);
                    layoutOrUpdateMonthly.setVisibility(View.GONE);
                    layoutOrUpdateYearly.setVisibility(View.VISIBLE);
                    textAbout.setText(R.string.premium_current_subscription_2);
                    textPrice.setText(skuDetailsSub2Price + " / " + getString(R.string.text_sub_2));
                    btnUpdateWeekly.setText(skuDetailsSub1Price + " / " + getString(R.string.text_sub_1));
                    btnUpdateWeekly.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            update(productDetailsMap.get(skuSub1), purchaseToken2);
                        }
                    });
                    btnUpdateYearly.setText(skuDetailsSub3Price + " / " + getString(R.string.text_sub_3));
                    btnUpdateYearly.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            update(productDetailsMap.get(skuSub3), purchaseToken2);
                        }
                    });
                } else if (isSubscribed3 && isAutoRenewEnabled3) {
                    btnUpdateWeekly.setVisibility(View.VISIBLE);
                    btnUpdateMonthly.setVisibility(View.VISIBLE);
                    btnUpdateYearly.setVisibility(View.GONE);
                    layoutOrUpdateMonthly.setVisibility(View.VISIBLE);
                    layoutOrUpdateYearly.setVisibility(View.GONE);
                    textAbout.setText(R.string.premium_current_subscription_3);
                    textPrice.setText(skuDetailsSub3Price + " / " + getString(R.string.text_sub_3));
                    btnUpdateWeekly.setText(skuDetailsSub1Price + " / " + getString(R.string.text_sub_1));
                    btnUpdateWeekly.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            update(productDetailsMap.get(skuSub1), purchaseToken3);
                        }
                    });
                    btnUpdateMonthly.setText(skuDetailsSub2Price + " / " + getString(R.string.text_sub_2));
                    btnUpdateMonthly.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            update(productDetailsMap.get(skuSub2), purchaseToken3);
                        }
                    });
                }
            } else {
                // Auto-renew is off here, so the buttons call subscribe with no purchase token,
                // starting a fresh purchase rather than a plan change.
                updateLayout.setVisibility(View.GONE);
                resubscribeLayout.setVisibility(View.VISIBLE);
                // Only the subscribed flags are checked here, in order 1, 2, 3. The lapsed plan
                // goes in the "1" row and the other two plans in the "2" row.
                if (isSubscribed1) {
                    btnResubscribeWeekly1.setVisibility(View.VISIBLE);
                    btnResubscribeMonthly1.setVisibility(View.GONE);
                    btnResubscribeYearly1.setVisibility(View.GONE);
                    btnResubscribeWeekly2.setVisibility(View.GONE);
                    btnResubscribeMonthly2.setVisibility(View.VISIBLE);
                    btnResubscribeYearly2.setVisibility(View.VISIBLE);
                    layoutOrResubscribeMonthly.setVisibility(View.GONE);
                    layoutOrResubscribeYearly.setVisibility(View.VISIBLE);
                    btnResubscribeWeekly1.setText(skuDetailsSub1Price + " / " + getString(R.string.text_sub_1));
                    btnResubscribeWeekly1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            subscribe(productDetailsMap.get(skuSub1));
                        }
                    });
                    btnResubscribeMonthly2.setText(skuDetailsSub2Price + " / " + getString(R.string.text_sub_2));
                    btnResubscribeMonthly2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            subscribe(productDetailsMap.get(skuSub2));
                        }
                    });
                    btnResubscribeYearly2.setText(skuDetailsSub3Price + " / " + getString(R.string.text_sub_3));
                    btnResubscribeYearly2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            subscribe(productDetailsMap.get(skuSub3));
                        }
                    });
                    // The current-plan text is joined with premium_last_subscription by a single
                    // space.
                    String text = getString(R.string.premium_current_subscription_1) + " " + getString(R.string.premium_last_subscription);
                    textAbout.setText(text);
                } else if (isSubscribed2) {
                    btnResubscribeWeekly1.setVisibility(View.GONE);
                    btnResubscribeMonthly1.setVisibility(View.VISIBLE);
                    btnResubscribeYearly1.setVisibility(View.GONE);
                    btnResubscribeWeekly2.setVisibility(View.VISIBLE);
                    btnResubscribeMonthly2.setVisibility(View.GONE);
                    btnResubscribeYearly2.setVisibility(View.VISIBLE);
                    layoutOrResubscribeMonthly.setVisibility(View.GONE);
                    layoutOrResubscribeYearly.setVisibility(View.VISIBLE);
                    btnResubscribeMonthly1.setText(skuDetailsSub2Price + " / " + getString(R.string.text_sub_2));
                    btnResubscribeMonthly1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            subscribe(productDetailsMap.get(skuSub2));
                        }
                    });
                    btnResubscribeWeekly2.setText(skuDetailsSub1Price + " / " + getString(R.string.text_sub_1));
                    btnResubscribeWeekly2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            subscribe(productDetailsMap.get(skuSub1));
                        }
                    });
                    btnResubscribeYearly2.setText(skuDetailsSub3Price + " / " + getString(R.string.text_sub_3));
                    btnResubscribeYearly2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            subscribe(productDetailsMap.get(skuSub3));
                        }
                    });

                    String text = getString(R.string.premium_current_subscription_2) + " " + getString(R.string.premium_last_subscription);
                    textAbout.setText(text);
                } else if (isSubscribed3) {
                    btnResubscribeWeekly1.setVisibility(View.GONE);
                    btnResubscribeMonthly1.setVisibility(View.GONE);
                    btnResubscribeYearly1.setVisibility(View.VISIBLE);
                    btnResubscribeWeekly2.setVisibility(View.VISIBLE);
                    btnResubscribeMonthly2.setVisibility(View.VISIBLE);
                    btnResubscribeYearly2.setVisibility(View.GONE);
                    layoutOrResubscribeMonthly.setVisibility(View.VISIBLE);
                    layoutOrResubscribeYearly.setVisibility(View.GONE);
                    btnResubscribeYearly1.setText(skuDetailsSub3Price + " / " + getString(R.string.text_sub_3));
                    btnResubscribeYearly1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            subscribe(productDetailsMap.get(skuSub3));
                        }
                    });
                    btnResubscribeWeekly2.setText(skuDetailsSub1Price + " / " + getString(R.string.text_sub_1));
                    btnResubscribeWeekly2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            subscribe(productDetailsMap.get(skuSub1));
                        }
                    });
                    btnResubscribeMonthly2.setText(skuDetailsSub2Price + " / " + getString(R.string.text_sub_2));
                    btnResubscribeMonthly2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            subscribe(productDetailsMap.get(skuSub2));
                        }
                    });

                    String text = getString(R.string.premium_current_subscription_3) + " " + getString(R.string.premium_last_subscription);
                    textAbout.setText(text);
                }
            }
        } else {
            // "unlimited_start" is logged only on the first fill of this layout in the activity's
            // lifetime, not on later resumes or retries.
            if (isFirstStartFreeActivity) {
                Bundle params = new Bundle();
                params.putString("type", "unlimited_activity");
                params.putString("source", eventSource);
                mFirebaseAnalytics.logEvent("unlimited_start", params);
            }
            updateLayout.setVisibility(View.GONE);
            resubscribeLayout.setVisibility(View.GONE);
            subscribeLayout.setVisibility(View.VISIBLE);
            textAbout.setText(R.string.know_more_text);
            // Two pricing phases mean the first subscription starts with a free trial
            if (pricingPhases1.size() == 2) {
                btnWeekly.setText(CalcLab.getCapsSentences(getString(R.string.text_free_trial)));
                textInfo.setText(getString(R.string.premium_free_trial_info, getString(R.string.free_trial_days),
                        skuDetailsSub1Price + " / " + getString(R.string.text_sub_1)));
            } else {
                btnWeekly.setText(CalcLab.getCapsSentences(getString(R.string.drawer_item_pro)));
                textInfo.setText(skuDetailsSub1Price + " / " + getString(R.string.text_sub_1));
            }
            btnWeekly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The purchase is started before the click event is logged. Both happen on
                    // every tap.
                    subscribe(productDetailsMap.get(skuSub1));
                    unlimitedActivityClick("sub_1");
                }
            });
            btnMonthly.setText(skuDetailsSub2Price + " / " + getString(R.string.text_sub_2));
            btnMonthly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subscribe(productDetailsMap.get(skuSub2));
                    unlimitedActivityClick("sub_2");
                }
            });
            btnYearly.setText(skuDetailsSub3Price + " / " + getString(R.string.text_sub_3));
            btnYearly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subscribe(productDetailsMap.get(skuSub3));
                    unlimitedActivityClick("sub_3");
                }
            });

            // Cleared only after the non-subscriber layout is built, so the subscriber branches
            // never consume the one-time start event.
            isFirstStartFreeActivity = false;
        }
        // Runs after every branch, including the case where a subscriber branch set no buttons
        // because no flag pair matched.
        showData();
    }

    /**
     * The period argument is one of "sub_1", "sub_2" or "sub_3", matching the plan whose button
     * was tapped.
     */
    private void unlimitedActivityClick(String period) {
        Bundle params = new Bundle();
        params.putString("type", "unlimited_activity");
        params.putString("period", period);
        params.putString("source", eventSource);
        mFirebaseAnalytics.logEvent("unlimited_click", params);
    }

    @Override
    void onPurchaseSucceeded() {
        // Logs "unlimited_done" with the period of the first subscribed flag, checked in order 1,
        // 2, 3. If no flag is set, no event is logged, but MainActivity is still started.
        Bundle params = new Bundle();
        params.putString("type", "unlimited_activity");
        params.putString("source", eventSource);
        if (isSubscribed1) {
            params.putString("period", "sub_1");
            mFirebaseAnalytics.logEvent("unlimited_done", params);
        } else if (isSubscribed2) {
            params.putString("period", "sub_2");
            mFirebaseAnalytics.logEvent("unlimited_done", params);
        } else if (isSubscribed3) {
            params.putString("period", "sub_3");
            mFirebaseAnalytics.logEvent("unlimited_done", params);
        }
        // Uses the application context, and adds no intent flags.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }
}
