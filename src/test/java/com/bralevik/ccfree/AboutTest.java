/*
 * Drives the about screen and checks the intents its buttons start. Each test reaches the screen
 * through the category screen's about menu item, clicks a button, and reads the next started
 * activity from the shadow. Resolve entries added to the package manager decide which branch the
 * screen takes for email and social links. A telephony shadow set to no phone type turns calling
 * into an add-contact dialog.
 */
package com.bralevik.ccfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.bralevik.ccfree.activities.AboutActivity;
import com.bralevik.ccfree.activities.CategoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private Context app;
    private Activity about;

    /**
     * Opening through the menu, rather than starting the about activity directly, also covers the
     * category screen's menu handling. follow fails the test if the click started nothing.
     */
    @Before
    public void openAbout() {
        app = RuntimeEnvironment.getApplication();
        Activity categories = AppHost.start(new Intent(app, CategoryActivity.class));
        shadowOf(categories).clickMenuItem(R.id.menu_about);
        about = AppHost.follow(categories);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so two clicks give two separate
     * intents. It returns null if the click started nothing.
     */
    private Intent click(int button) {
        about.findViewById(button).performClick();
        return shadowOf(about).getNextStartedActivity();
    }

    private void assertViews(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /** Lets an installed app answer the intent. */
    private void handle(Intent intent) {
        // The entry stays registered for the rest of the test, so later clicks in the same test
        // see the handler.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.handler";
        info.activityInfo.name = "Handler";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void aboutShowsLinkAndCallDials() {
        assertTrue(about instanceof AboutActivity);
        assertEquals(1, ((TextView) about.findViewById(R.id.txt_bralevik)).getUrls().length);
        Intent dial = click(R.id.btn_call);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
    }

    @Test
    public void callWithoutPhoneOffersToAddContact() {
        // With no phone type, the screen does not dial. It shows the number in a dialog instead.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        about.findViewById(R.id.btn_call).performClick();
        AlertDialog dialog = AppHost.latestDialog();
        assertEquals("5550100", shadowOf(dialog).getMessage());
        assertEquals(app.getString(R.string.cancel), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());

        // The positive button leads to an insert intent that carries the name and number as
        // extras.
        AppHost.clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent insert = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("CCFree", insert.getStringExtra("name"));
        assertEquals("5550100", insert.getStringExtra("phone"));
    }

    @Test
    public void emailUsesMailAppOrFallsBackToPlainSend() {
        // With no handler for the mailto intent, the screen falls back: the started intent carries
        // a plain-text send in its EXTRA_INTENT.
        Intent fallback = click(R.id.btn_email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, fallback.getAction());
        assertEquals("text/plain", fallback.getType());
        assertEquals("info@example.org", fallback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("App feedback", fallback.getStringExtra(Intent.EXTRA_SUBJECT));

        // The registered URI, including its encoded subject, must match the one the screen builds
        // exactly. Otherwise the fallback stays in effect and the chooser check below fails.
        handle(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info%40example.org?subject=App%20feedback")));
        Intent mail = click(R.id.btn_email);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent sendTo = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sendTo.getAction());
        assertEquals("mailto:info%40example.org?subject=App%20feedback", sendTo.getDataString());
    }

    @Test
    public void websiteAndLinkButtonsOpenTheirAddresses() {
        assertViews("http://www.example.org", click(R.id.btn_website));
        assertViews(app.getString(R.string.join_renew_url), click(R.id.btn_joinRenew));
        assertViews(app.getString(R.string.donate_url), click(R.id.btn_donate));
        assertViews(app.getString(R.string.make_a_bequest_url), click(R.id.btn_bequest));
    }

    @Test
    public void socialButtonsOpenAppOrElseWeb() {
        assertViews(app.getString(R.string.facebook_app_url), click(R.id.btn_facebook));
        assertViews(app.getString(R.string.instagram_app_url), click(R.id.btn_instagram));
        assertViews(app.getString(R.string.twitter_app_url), click(R.id.btn_twitter));

        // From here on, starting an intent that nothing resolves throws, so the app links can no
        // longer open. Each button must then end up on its web address, which the loop registers
        // as resolvable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int url : new int[] {R.string.facebook_url, R.string.instagram_url, R.string.twitter_url}) {
            handle(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(url))));
        }
        assertViews(app.getString(R.string.facebook_url), click(R.id.btn_facebook));
        assertViews(app.getString(R.string.instagram_url), click(R.id.btn_instagram));
        assertViews(app.getString(R.string.twitter_url), click(R.id.btn_twitter));
    }

    @Test
    public void homeClosesAndOtherItemsAreNotHandled() {
        // An item the screen does not handle returns false and leaves the screen open. Only home
        // finishes it.
        assertFalse(about.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about)));
        assertFalse(about.isFinishing());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
