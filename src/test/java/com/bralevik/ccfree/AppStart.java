/*
 * Launches through AppHost and prints the resulting screen's class and title, plus each row when
 * the screen is a list. If an alert dialog is showing, it also prints the dialog's title, message
 * and visible buttons, trying positive, neutral and negative in that order.
 */
package com.bralevik.ccfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as the launcher does and prints what the screen shows: `mvn -q test -Dtest=AppStart`.
 * It checks nothing, so the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Activity screen = AppHost.launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        // Without an action bar, the activity's own title is printed.
        System.out.println("Title: " + (screen.getActionBar() != null ? screen.getActionBar().getTitle() : screen.getTitle()));
        if (screen instanceof ListActivity) {
            for (String row : AppHost.rows(((ListActivity) screen).getListView())) {
                System.out.println("  " + row);
            }
        }
        AlertDialog dialog = AppHost.latestDialog();
        if (dialog != null) {
            ShadowAlertDialog shown = Shadows.shadowOf(dialog);
            System.out.println("Dialog: " + shown.getTitle() + " / " + shown.getMessage());
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                // getButton can return null for a button the dialog does not have, and set-up
                // buttons can still be hidden, so both checks are needed.
                if (button != null && button.getVisibility() == Button.VISIBLE) {
                    System.out.println("  [" + button.getText() + "]");
                }
            }
        }
    }
}
