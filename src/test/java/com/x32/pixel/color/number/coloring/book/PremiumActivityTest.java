/*
 * Tests PremiumActivity with a Robolectric shadow on BillingClient. Its startConnection either
 * reports SERVICE_UNAVAILABLE at once or falls through to the real BillingClient method. The
 * static down flag is the only switch the tests share with the shadow, and freshState resets it
 * together with the preferences before each test. Each test opens the activity and idles the main
 * looper so posted callbacks run, then reads container visibility and button texts. The second
 * test clears down between the failed load and the retry tap to show the screen recovering.
 */
package com.x32.pixel.color.number.coloring.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The premium screen with the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PremiumActivityTest.ShadowBillingClient.class)
public class PremiumActivityTest {

    /** While {@code down}, the billing service cannot be reached; otherwise the stand-in answers. */
    @Implements(BillingClient.class)
    public static class ShadowBillingClient {
        /**
         * Static so a test can set it before the activity creates its client; it keeps its value
         * across tests until freshState resets it.
         */
        static boolean down;

        /**
         * Robolectric injects the BillingClient this shadow belongs to, which the reflector call
         * below needs.
         */
        @RealObject
        private BillingClient realClient;

        @Implementation
        protected void startConnection(BillingClientStateListener listener) {
            if (down) {
                // The listener is called synchronously with a failure result, so the activity sees
                // a failed setup without any connection attempt.
                listener.onBillingSetupFinished(new BillingResult(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE));
            } else {
                // @Direct reaches the real startConnection past this shadow; calling
                // realClient.startConnection instead would re-enter this method.
                reflector(BillingClientReflector.class, realClient).startConnection(listener);
            }
        }
    }

    /**
     * Lets Robolectric's reflector reach BillingClient's own startConnection; the method signature
     * must match the real one.
     */
    @ForType(BillingClient.class)
    interface BillingClientReflector {
        @Direct
        void startConnection(BillingClientStateListener listener);
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshState() {
        ShadowBillingClient.down = false;
        Fixtures.freshPreferences();
    }

    private PremiumActivity open() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // Runs work posted to the main looper before the caller reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(PremiumActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void threeOffersShowTheirPricesAndATapLeavesTheUserUnpaid() {
        PremiumActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dataContainer).getVisibility());
        assertEquals("$1.99 / week", text(activity, R.id.text_info));
        assertEquals("$4.99 / month", text(activity, R.id.btn_monthly));
        assertEquals("$29.99 / year", text(activity, R.id.btn_yearly));
        // The weekly button shows a string resource instead of a price, while the weekly price
        // appears in the info text.
        assertEquals(context.getString(R.string.drawer_item_pro), text(activity, R.id.btn_weekly));

        activity.findViewById(R.id.btn_monthly).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The flow opened (no error toast) and ended cancelled: no purchase, the screen stays
        assertNull(ShadowToast.getLatestToast());
        // Unlimited stays false, so the cancelled flow stored no purchase.
        assertFalse(MainPreferences.getInstance(context).getIsUnlimited());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dataContainer).getVisibility());
    }

    @Test
    public void aFailedConnectionShowsTheErrorAndTryAgainLoadsTheOffers() {
        ShadowBillingClient.down = true;
        PremiumActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noneContainer).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.dataContainer).getVisibility());
        assertEquals(context.getString(R.string.wrong_error), text(activity, R.id.errorText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnTryAgain).getVisibility());

        // Cleared before the tap so the retry reaches the real connection path and the offers
        // load.
        ShadowBillingClient.down = false;
        activity.findViewById(R.id.btnTryAgain).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dataContainer).getVisibility());
        assertEquals("$4.99 / month", text(activity, R.id.btn_monthly));
    }
}
