/*
 * Waits for the app's database to become available before opening CategoryActivity. onCreate posts
 * message 0, which starts a worker thread that sets the shared state field and also starts a loop
 * of message 1 polls on the main thread. Each poll repeats every millisecond while the state is
 * WAIT, then either moves to the category screen or shows a dialog to retry or close.
 */
package com.bralevik.ccfree.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bralevik.ccfree.CCFreeApp;
import com.bralevik.ccfree.R;

/**
 * Splash Activity.
 * Handles Initialization
 * and any other loads.
 */
public class SplashActivity extends Activity {

    /**
     * Volatile because the worker thread writes it and the main thread's handler reads it.
     */
    private volatile LoadState state;

    /**
     * Message 0 starts a check; message 1 is a poll of the state.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    checkInitialization();
                    break;

                case 1:
                    handleState();
                    break;
            }
        }
    };

    private void handleState() {
        switch (state) {
            case WAIT:
                //Delay Message while OMDbHelper is initialized
                handler.sendEmptyMessageDelayed(1, 1);
                break;

            case SUCCESS:
                // Pending polls are removed so none runs after leaving the WAIT state.
                handler.removeMessages(1);

                Intent intent = new Intent(SplashActivity.this, CategoryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
                break;

            case FAILED:
                handler.removeMessages(1);
                showInitFailedDialog();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = LoadState.WAIT;
        handler.sendEmptyMessage(0);
    }

    //Initialization
    private void checkInitialization() {
        //Remember Delay
        handler.sendEmptyMessageDelayed(1, 1);
        // When the state is already SUCCESS only the poll is scheduled, and it moves on at once.
        if(state == LoadState.SUCCESS) {
            //Already Initialized.
            return;
        }
        //Initialize Database on a separate Thread.
        new Thread() {
            @Override
            public void run() {
                // A non-null database from the app counts as success; null counts as failure.
                state = CCFreeApp.getInstance().getDatabase() != null
                        ? LoadState.SUCCESS
                        : LoadState.FAILED;
            }
        }.start();
    }

    private void showInitFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        builder.setTitle(R.string.init_failed);
        builder.setMessage(R.string.init_failed_text);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // The dialog cannot be dismissed, so the user must pick retry or close.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry resets to WAIT and restarts the same path as onCreate.
                state = LoadState.WAIT;
                handler.sendEmptyMessage(0);
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    private enum LoadState {
        WAIT,
        SUCCESS,
        FAILED
    }
}
