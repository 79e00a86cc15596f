/*
 * Tests SendActivity's send button. Each test builds the activity, types a message, clicks send
 * and then inspects the resulting intent or toast. The first test registers a mail activity so
 * that a mailto ACTION_SENDTO intent can be resolved. It then checks the address, the subject, and
 * a body made of the typed text followed by a system information block. The second test takes the
 * device offline through a shared fixture and expects a toast and no started activity.
 */
package com.x32.pixel.color.number.coloring.book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The report screen: the send button builds the mail intent, or says there is no connection. */
@RunWith(RobolectricTestRunner.class)
public class SendActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The activity is fully set up before the text is written, so the edit field exists when
     * setText is called.
     */
    private SendActivity type(String text) {
        SendActivity activity = Robolectric.buildActivity(SendActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editMessage)).setText(text);
        return activity;
    }

    @Test
    public void sendBuildsTheMailWithTheTextAndTheSystemBlock() {
        // The user's device has a mail app
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        // A filter for ACTION_SENDTO with the default category and the mailto scheme lets the
        // shadow package manager resolve the mail intent to this component.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mail, filter);

        SendActivity activity = type("The picture does not open");
        activity.findViewById(R.id.fab_send).performClick();

        Intent mailIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mailIntent.getAction());
        assertEquals("mailto:", mailIntent.getDataString());
        assertArrayEquals(new String[]{context.getString(R.string.report_email)},
                mailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(context.getString(R.string.drawer_item_report), mailIntent.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mailIntent.getStringExtra(Intent.EXTRA_TEXT);
        // Only the start and end of the body are fixed; the SDK line is matched up to its opening
        // parenthesis, leaving the rest of the block unchecked.
        assertTrue(text, text.startsWith("The picture does not open\n\n" + context.getString(R.string.label_system_information)
                + "\nAndroid SDK: " + Build.VERSION.SDK_INT + " ("));
        assertTrue(text, text.endsWith("\nApp: com.x32.pixel.color.number.coloring.book.kids.base 117 (3.1.0)"));
    }

    @Test
    public void offlineSendShowsTheNoInternetToast() {
        Fixtures.goOffline(context);

        SendActivity activity = type("Hello");
        activity.findViewById(R.id.fab_send).performClick();

        assertEquals(context.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // No activity starts, so the toast replaces the mail intent rather than accompanying it.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
