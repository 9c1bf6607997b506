/*
 * Covers app start. A fresh launch copies the bundled database, records its version and lands on
 * the category list. The category screen starts at the scroll position given in its extras. A
 * first failed database setup shows a dialog, where try again retries and the negative button
 * closes the splash. FailingApp is swapped in as the application through Robolectric's Config to
 * cause that failure.
 */
package com.bralevik.ccfree;

import static com.bralevik.ccfree.AppHost.clickButton;
import static com.bralevik.ccfree.AppHost.launch;
import static com.bralevik.ccfree.AppHost.latestDialog;
import static com.bralevik.ccfree.AppHost.rows;
import static com.bralevik.ccfree.AppHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.bralevik.ccfree.activities.CategoryActivity;
import com.bralevik.ccfree.activities.SplashActivity;
import com.bralevik.ccfree.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallCopiesDatabaseAndListsCategories() {
        Activity screen = launch();

        assertTrue(screen instanceof CategoryActivity);
        assertEquals(Arrays.asList("Cosmetics", "Hair Care", "household", "Pet Care"),
                rows(((CategoryActivity) screen).getListView()));
        // The file's SQLite version and the db_version preference are checked separately, and both
        // must read 25.
        File file = screen.getDatabasePath("CCFCoreDataAndroid.sqlite");
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(25, copy.getVersion());
        copy.close();
        assertEquals(25, PreferenceManager.getDefaultSharedPreferences(screen).getInt("db_version", -1));
    }

    @Test
    @Config(qualifiers = "w320dp-h160dp")
    public void categoryScreenStartsAtGivenScroll() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("scroll_index", 2).putExtra("scroll_top", 0);
        ListView list = ((CategoryActivity) AppHost.start(intent)).getListView();

        assertEquals(2, list.getFirstVisiblePosition());
    }

    /** The app of a device whose database can't be set up at first. */
    public static class FailingApp extends CCFreeApp {
        /**
         * Counts the calls to getDatabase. It is package-private so the test can reset it.
         */
        int attempts;

        @Override
        public AppDatabase getDatabase() {
            // The post-increment compares the old value: the first call sees 0 and gets null, and
            // every later call gets the real database.
            return attempts++ == 0 ? null : super.getDatabase();
        }
    }

    @Test
    @Config(application = FailingApp.class)
    public void initFailureOffersTryAgainAndClose() {
        Activity splash = launch();
        AlertDialog dialog = latestDialog();
        assertNotNull(dialog);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.init_failed),
                shadowOf(dialog).getTitle());

        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
        // Retrying calls getDatabase again, which now succeeds, and the splash moves on to the
        // category screen.
        runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(AppHost.follow(splash) instanceof CategoryActivity);

        ((FailingApp) RuntimeEnvironment.getApplication()).attempts = 0;
        // With the counter back at 0, a new splash fails again. The wait requires a dialog other
        // than the first one.
        Activity again = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        runUntil(() -> latestDialog() != null && latestDialog() != dialog);
        // The negative button closes the splash instead of retrying.
        clickButton(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(again.isFinishing());
    }
}
