/*
 * start builds an activity through Robolectric's controller, then drains the app's AsyncTasks and
 * the main looper, so the screen has finished its startup work by the time start returns. follow
 * turns the intent an activity queued into the next running activity. launch chains start,
 * runUntil and follow to walk from the launcher activity to the first screen or dialog. The row,
 * text and find helpers read views by walking them, without needing layout ids.
 */
package com.bralevik.ccfree;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for tests and AppStart: starts activities as Android would, runs the main
 * looper and the app's background work, and reads what a screen shows.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the manifest's launcher activity and follows it until it opens a screen or a dialog. */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Activity splash = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // peekNextStartedActivity leaves the intent queued, so follow can still take it. If a
        // dialog is showing, the splash itself is returned instead of a followed screen.
        runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null || latestDialog() != null);
        return latestDialog() != null ? splash : follow(splash);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity start(Intent intent) {
        try {
            // Only explicit intents work here. An intent without a component gives a null
            // getComponent, and this line throws.
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible, as a normal launch would.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            awaitTasks();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one started last. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        return start(next);
    }

    /** Waits for the AsyncTasks started so far, then runs what they posted to the main looper. */
    public static void awaitTasks() {
        // SERIAL_EXECUTOR runs tasks one after another, so this countdown fires only after every
        // task queued before it has finished its background step. The await result is ignored: a
        // task that hangs makes this return after 20 seconds rather than fail. Idling the looper
        // afterwards delivers onPostExecute and the other posts.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            done.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the main looper a millisecond at a time until the condition holds. */
    public static void runUntil(BooleanSupplier condition) {
        // Each round advances 1 ms of looper time and sleeps 2 ms of real time. The looper time
        // lets delayed posts fire, and the real sleep lets background threads make progress. 5000
        // rounds give up after about 10 seconds of sleeping.
        for (int i = 0; i < 5000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The dialog shown last, while it shows. */
    public static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The shadow keeps the latest dialog after it is dismissed, so isShowing is checked as
        // well. A non-alert dialog also gives null.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** The texts of each list row, joined by " | ". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Rows come from the adapter, not from what the list has laid out, so rows outside the
        // visible area are included too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(row(list, i)));
        }
        return rows;
    }

    /** The view that the list's adapter makes for the row at the given position. */
    public static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh view on every call. Clicks and
        // checks use that copy, not the view on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Clicks the dialog's button (AlertDialog.BUTTON_POSITIVE, ...) and runs what it posted. */
    public static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs what the click listener posted, such as starting the next activity or
        // showing another dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the list row at the given position. */
    public static void clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        // A TextView gives its trimmed text. A group joins the non-empty texts of its children
        // depth-first with " | ", so a row holding the texts A and "B " reads "A | B". Any other
        // view gives an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().trim();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = text(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    text.append(text.length() == 0 ? "" : " | ").append(child);
                }
            }
        }
        return text.toString();
    }

    /** The first view of the given type below root. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first in pre-order: the root is checked first, then earlier children
        // before later ones. Returns null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
