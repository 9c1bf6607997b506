/*
 * Shows the about screen and turns each of its buttons into an outside action: dialing a phone
 * number, sending an email, opening a web page, or opening a social profile in its app when one is
 * installed. onCreate registers this activity as the click listener for all nine buttons. onClick
 * routes each click by view id, either to a method of a fresh AboutActions or, for the three link
 * buttons, to openUrl with a chosen string resource id. The action bar's up arrow finishes the
 * activity.
 */
package com.bralevik.ccfree.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bralevik.ccfree.R;

import java.util.Objects;

public class AboutActivity extends Activity implements View.OnClickListener {
    public void onClick(View view) {
        // A new AboutActions per click holds no state of its own; it only reaches the outer
        // activity.
        AboutActions actions = new AboutActions();
        // Holds a string resource id. Only the bequest, donate and join/renew cases set it and
        // break to openUrl below. Every other known id returns after its own action, and unknown
        // ids return doing nothing, so openUrl is never reached with 0.
        int url = 0;

        switch (view.getId()) {
            case R.id.btn_bequest:
                url = R.string.make_a_bequest_url;

                break;

            case R.id.btn_call:
                actions.dialPhone();

                return;

            case R.id.btn_donate:
                url = R.string.donate_url;

                break;

            case R.id.btn_email:
                actions.sendEmail();

                return;

            case R.id.btn_facebook:
                actions.openFacebook();

                return;

            case R.id.btn_instagram:
                actions.openInstagram();

                return;

            case R.id.btn_joinRenew:
                url = R.string.join_renew_url;

                break;

            case R.id.btn_twitter:
                actions.openTwitter();

                return;

            case R.id.btn_website:
                actions.openWebsite();

                return;

            default:
                return;
        }

        actions.openUrl(url);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(R.string.about);
        setContentView(R.layout.screen_about);
        // Turns web addresses in that text view into tappable links.
        Linkify.addLinks((TextView) this.findViewById(R.id.txt_bralevik), Linkify.WEB_URLS);
        // Shows the up arrow, which onOptionsItemSelected receives as android.R.id.home.
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.findViewById(R.id.btn_call).setOnClickListener(this);
        this.findViewById(R.id.btn_email).setOnClickListener(this);
        this.findViewById(R.id.btn_website).setOnClickListener(this);
        this.findViewById(R.id.btn_facebook).setOnClickListener(this);
        this.findViewById(R.id.btn_instagram).setOnClickListener(this);
        this.findViewById(R.id.btn_twitter).setOnClickListener(this);
        this.findViewById(R.id.btn_joinRenew).setOnClickListener(this);
        this.findViewById(R.id.btn_donate).setOnClickListener(this);
        this.findViewById(R.id.btn_bequest).setOnClickListener(this);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen instead of launching a parent; any other item returns
        // false as unhandled.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Groups the actions behind the about buttons; each builds an Intent from string resources and
     * starts it through the outer activity.
     */
    public class AboutActions {
        private void dialPhone() {
            String phone = AboutActivity.this.getString(R.string.ccf_phone);
            String name = AboutActivity.this.getString(R.string.app_name);
            // requireNonNull throws here if the telephony service is unavailable, rather than
            // failing later on manager.
            TelephonyManager manager = (TelephonyManager) Objects.requireNonNull(AboutActivity.this.getSystemService(Context.TELEPHONY_SERVICE));

            // PHONE_TYPE_NONE means the device has no phone radio, so instead of dialing, the
            // number is shown in a dialog that offers to save it as a contact.
            if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
                builder.setTitle(name);
                builder.setMessage(phone);
                builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                // Opens the contacts insert screen with the name and number already filled in.
                builder.setPositiveButton(R.string.add_to_contacts, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(Intent.ACTION_INSERT);
                        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                        AboutActivity.this.startActivity(intent);
                    }
                });
                AlertDialog dialog = builder.create();
                // Touching outside dismisses the dialog, the same as the cancel button.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else {
                // ACTION_DIAL only puts the number in the dialer; the user still presses call, so
                // no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                AboutActivity.this.startActivity(intent);
            }

        }

        private void sendEmail() {
            String email = AboutActivity.this.getString(R.string.ccf_email);
            String subject = AboutActivity.this.getString(R.string.ccf_feedback);
            Intent mail = new Intent(Intent.ACTION_SENDTO);
            // The address and subject are URI-encoded so that spaces or symbols don't break the
            // mailto URI; for example, a subject "App feedback" becomes "App%20feedback".
            mail.setData(Uri.parse("mailto:" + Uri.encode(email) + "?subject=" + Uri.encode(subject)));

            // Checks that some app handles mailto before offering it. If none does, it falls back
            // to a plain-text ACTION_SEND with the address and subject as extras.
            if (!AboutActivity.this.getPackageManager().queryIntentActivities(mail, 0).isEmpty()) {
                AboutActivity.this.startActivity(Intent.createChooser(mail, AboutActivity.this.getString(R.string.send_email)));
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                AboutActivity.this.startActivity(Intent.createChooser(intent, AboutActivity.this.getString(R.string.send_email)));
            }

        }

        private void openFacebook() {
            this.openAppOrWeb(R.string.facebook_app_url, R.string.facebook_url);
        }

        private void openInstagram() {
            this.openAppOrWeb(R.string.instagram_app_url, R.string.instagram_url);
        }

        private void openTwitter() {
            this.openAppOrWeb(R.string.twitter_app_url, R.string.twitter_url);
        }

        /**
         * Takes a string resource id, not a URL, and opens the resolved address in whatever app
         * handles it.
         */
        private void openUrl(int url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AboutActivity.this.getString(url)));
            AboutActivity.this.startActivity(intent);
        }

        /**
         * Tries the app-specific URI first, and startActivity throws when no installed app handles
         * it. Any exception from that first attempt makes the catch open the web address instead;
         * an exception from the second attempt is not caught.
         */
        private void openAppOrWeb(int app, int web) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AboutActivity.this.getString(app)));
                AboutActivity.this.startActivity(intent);
            } catch (Exception exception) {
                AboutActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AboutActivity.this.getString(web))));
            }

        }

        private void openWebsite() {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://".concat(AboutActivity.this.getString(R.string.ccf_website))));
            AboutActivity.this.startActivity(intent);
        }
    }
}
