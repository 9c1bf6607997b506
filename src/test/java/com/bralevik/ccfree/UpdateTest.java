/*
 * Runs the update check against a local HTTP server that serves files from stubs/bucket,
 * optionally replacing the production config with edited text. On launch, the category screen's
 * offer depends on the config: a newer database offers a download, and a higher minimum app
 * version offers an app update. Accepting the download restarts through the splash, and each test
 * checks the stored database by opening it afresh. Database files are sent in two parts held apart
 * by release, so a test can watch progress mid-download and cancel.
 */
package com.bralevik.ccfree;

import static com.bralevik.ccfree.AppHost.latestDialog;
import static com.bralevik.ccfree.AppHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.bralevik.ccfree.activities.CategoryActivity;
import com.bralevik.ccfree.activities.CompanyActivity;
import com.bralevik.ccfree.activities.SplashActivity;
import com.bralevik.ccfree.database.AppDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private static final Path BUCKET = Paths.get("stubs", "bucket");

    private HttpServer server;
    /** A database file is sent as its first 4 KB, then the rest once this completes. */
    private CompletableFuture<Void> release = CompletableFuture.completedFuture(null);

    /** Serves stubs/bucket on s3bucketurl's address, with the given text as UpdateCheck_prod.json. */
    private void serveBucket(String prodJson) throws IOException {
        // The port is fixed and can be bound only once at a time, so stopBucket must stop each
        // test's server before the next test binds. A backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            // Dropping the leading slash turns the request path into a file name inside the bucket
            // folder.
            String name = exchange.getRequestURI().getPath().substring(1);
            Path file = BUCKET.resolve(name);
            // Replacement text is used only for the production config name. Otherwise a regular
            // file is read, and anything else gives a 404, where the length -1 means no body.
            byte[] body = prodJson != null && name.equals("UpdateCheck_prod.json")
                    ? prodJson.getBytes(StandardCharsets.UTF_8)
                    : Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    // Only .sqlite files are split: 4096 bytes are flushed, then the handler
                    // blocks on release before sending the rest. A 10000-byte file goes out as
                    // 4096 bytes, then 5904. Other files are written whole, followed by a
                    // zero-length write.
                    int part = name.endsWith(".sqlite") ? 4096 : body.length;
                    out.write(body, 0, part);
                    out.flush();
                    if (part < body.length) {
                        // join blocks the server's handler thread, not the test thread, so the
                        // client sees a partial download meanwhile.
                        release.join();
                    }
                    out.write(body, part, body.length - part);
                }
            }
        });
        server.start();
    }

    /**
     * These are plain text replacements, so they change nothing unless the stub contains exactly
     * "\"min_app_version\": 1" and that file name.
     */
    private static String config(int minAppVersion, String dbFilename) throws IOException {
        return new String(Files.readAllBytes(BUCKET.resolve("UpdateCheck_prod.json")), StandardCharsets.UTF_8)
                .replace("\"min_app_version\": 1", "\"min_app_version\": " + minAppVersion)
                .replace("CCFCoreDataAndroid_26.sqlite", dbFilename);
    }

    /** Opens the stored database as a later start would, and checks its version and category count. */
    private static void assertStoredDatabase(int version, int categories) {
        // A new AppDatabase reads the stored file, so the check reflects what was kept, not what
        // the running screen holds.
        AppDatabase later = new AppDatabase(RuntimeEnvironment.getApplication());
        later.openDatabase();
        assertEquals(version, later.getDbVersion());
        assertEquals(categories, later.queryCategories().getCount());
    }

    @After
    public void stopBucket() {
        // Completing release first lets a handler still blocked in join return before the server
        // stops.
        release.complete(null);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void newerDatabaseIsDownloadedAndKept() throws IOException {
        // With no replacement, the bucket's config leads to database 26 replacing the installed
        // 25.
        serveBucket(null);
        Activity categories = AppHost.launch();
        AlertDialog offer = latestDialog();
        assertEquals("Company list update", shadowOf(offer).getTitle());

        AppHost.clickButton(offer, AlertDialog.BUTTON_POSITIVE);
        AppHost.awaitTasks();
        // Accepting restarts the app: the category screen finishes and starts the splash, which
        // then opens the list with five categories.
        assertTrue(categories.isFinishing());
        Activity splash = AppHost.follow(categories);
        assertTrue(splash instanceof SplashActivity);
        AppHost.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        CategoryActivity updated = (CategoryActivity) AppHost.follow(splash);
        assertEquals(Arrays.asList("Baby Care", "Cosmetics", "Hair Care", "household", "Pet Care"),
                rows(updated.getListView()));
        assertNull(latestDialog());

        assertEquals(26, PreferenceManager.getDefaultSharedPreferences(updated).getInt("db_version", -1));
        assertStoredDatabase(26, 5);
    }

    @Test
    public void downloadShowsItsPercentageAndCanBeCancelled() throws IOException {
        // An open future holds each database download after its first 4 KB, so the progress shown
        // is above 0 and below 100.
        release = new CompletableFuture<>();
        serveBucket(null);
        CategoryActivity categories = (CategoryActivity) AppHost.launch();
        AppHost.clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        AppHost.runUntil(() -> ((ProgressDialog) latestDialog()).getProgress() > 0);
        ProgressDialog progress = (ProgressDialog) latestDialog();
        assertTrue(progress.getProgress() < 100);
        assertEquals(categories.getString(R.string.cancel), progress.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

        // The test cancels while the download is held, then releases it so the server and task can
        // end. The task shows the canceled toast and keeps the old database with its four
        // categories.
        AppHost.clickButton(progress, AlertDialog.BUTTON_NEGATIVE);
        release.complete(null);
        AppHost.awaitTasks();
        assertEquals(categories.getString(R.string.update_canceled), ShadowToast.getTextOfLatestToast());
        assertFalse(categories.isFinishing());
        assertStoredDatabase(25, 4);
    }

    @Test
    public void downloadTappedAsTheScreenFinishesStillUpdates() throws IOException {
        serveBucket(null);
        Activity categories = AppHost.launch();
        // Finishing the screen before tapping download must not stop the update: the splash still
        // starts and database 26 is stored.
        categories.finish();
        AppHost.clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        AppHost.awaitTasks();

        assertTrue(AppHost.follow(categories) instanceof SplashActivity);
        assertStoredDatabase(26, 5);
    }

    @Test
    public void appBelowMinimumVersionIsOfferedAppUpdate() throws IOException {
        // A minimum version of 2 is above this build's, so the offer is for an app update, and
        // accepting opens its web page.
        serveBucket(config(2, "CCFCoreDataAndroid_26.sqlite"));
        Activity categories = AppHost.launch();
        AlertDialog offer = latestDialog();
        assertEquals("App update", shadowOf(offer).getTitle());

        AppHost.clickButton(offer, AlertDialog.BUTTON_POSITIVE);
        Intent open = shadowOf(categories).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.example.org/app", open.getDataString());
    }

    @Test
    public void missingDatabaseFileShowsUpdateFailed() throws IOException {
        // A config naming a file the bucket lacks makes the download get a 404. The failure dialog
        // offers try again or remind later, and the list keeps its four categories.
        serveBucket(config(1, "Missing.sqlite"));
        Activity categories = AppHost.launch();
        AppHost.clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        AppHost.awaitTasks();

        AlertDialog failed = latestDialog();
        assertEquals(categories.getString(R.string.update_failed), shadowOf(failed).getTitle());
        assertEquals(categories.getString(R.string.try_again), failed.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(categories.getString(R.string.remind_later), failed.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals(4, rows(((CategoryActivity) categories).getListView()).size());
    }

    @Test
    public void noBucketOffersNothingAndScreenStaysUsable() {
        // No server runs in this test, so the check cannot reach the bucket. Nothing is offered
        // and rows still open their company screens.
        CategoryActivity categories = (CategoryActivity) AppHost.launch();
        assertNull(latestDialog());

        AppHost.clickRow(categories.getListView(), 0);
        assertTrue(AppHost.follow(categories) instanceof CompanyActivity);
    }
}
