/*
 * Downloads a replacement SQLite database on a worker thread and swaps it in for the app's live
 * one, showing progress and result dialogs on the UI thread. onPreExecute shows a progress dialog
 * and clears the shared cancel flag. doInBackground streams the file to a temp name beside the
 * live database, stamps it with the new version, closes the helper, deletes the old file and
 * renames the temp into its place. onPostExecute restarts the helper's activity on success, offers
 * a retry on failure or shows a toast on cancel; every UI step casts dbHelper.getContext() to
 * Activity.
 */
package com.bralevik.ccfree.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.bralevik.ccfree.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DbUpdateTask extends AsyncTask<Void, Integer, DbUpdateTask.Result> {

    private static final String TAG = DbUpdateTask.class.getSimpleName();
    /**
     * Static, so all instances share it: the dialog's cancel button sets it on the UI thread and
     * the download loop reads it on the worker thread, which is why it is volatile.
     */
    private static volatile boolean cancelled;
    private BaseDatabase dbHelper;
    private String baseUrl;
    private String remotePath;
    private int newVersion;

    private ProgressDialog progressDialog;
    private String dbDirectory;
    private String tempFileName;

    public DbUpdateTask(BaseDatabase dbHelper, String remotePath, int newVersion, String baseUrl) {
        this.tempFileName = "temp.sqlite";
        this.dbHelper = dbHelper;
        this.remotePath = remotePath;
        this.baseUrl = baseUrl;
        this.newVersion = newVersion;
        // The temp file goes into the live database's own directory; the trailing slash lets file
        // names be appended directly.
        dbDirectory = dbHelper.getAppContext().getDatabasePath(dbHelper.getDbName()).getParent() + "/";
    }

    enum Result {
        SUCCESS, FAILED, CANCELED
    }

    /**
     * Accepts the download only if SQLite can open it read-write. On success it writes newVersion
     * as the file's stored version. Any exception closes the handle if one was opened and returns
     * false.
     */
    private boolean verifyDatabase() {
        SQLiteDatabase temp = null;
        try {
            temp = SQLiteDatabase.openDatabase(dbDirectory + tempFileName, null, SQLiteDatabase.OPEN_READWRITE);
            Log.e(TAG, "UpdateDBTask:: checking version: " + temp.getVersion());
            temp.setVersion(newVersion);
            temp.close();
            return true;
        } catch(Exception e) {
            if (temp != null) {
                temp.close();
            }
            Log.e(TAG, "UpdateDBTask:: Error on verify DB file!!!");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Streams baseUrl plus fileName into localPath in 5 KB chunks and publishes a percentage after
     * each read from the running total and the reported content length: for a 20480-byte file, the
     * first full chunk gives 5120*100/20480 = 25. Returns the file when the stream ends, or null
     * after deleting the partial file once the cancel flag is seen.
     */
    private File downloadFile(String localPath, String fileName) throws IOException {
        File targetFile = new File(localPath);
        InputStream input = null;
        FileOutputStream output = null;
        try {
            URL url = new URL(baseUrl + fileName);
            URLConnection connection = url.openConnection();
            long size = connection.getContentLengthLong();
            input = connection.getInputStream();
            DataInputStream inputStream = new DataInputStream(input);
            byte[] buffer = new byte[5 * 1024];
            int length;
            long total = 0;
            output = new FileOutputStream(targetFile);
            while ((length = inputStream.read(buffer)) > 0) {
                total += length;
                publishProgress((int) (total * 100 / size));
                output.write(buffer, 0, length);
                // The flag is checked only after a chunk is written, so a cancel takes effect at
                // the next read.
                if (cancelled) {
                    // do cleanup
                    output.close();
                    targetFile.delete();
                    input.close();
                    Log.d(TAG, "UpdateDBTask:: UPDATE CANCELED!!!");
                    return null;
                }
            }
            output.close();
            input.close();
            return targetFile;
        } finally {
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Does nothing if the activity is already finishing. "Try again" starts a new task with the
     * same arguments, because an AsyncTask instance can run only once. "Remind later" just closes
     * the dialog.
     */
    private void showUpdateFailedDialog() {
        final Context context = dbHelper.getContext();
        // check if activity is still active
        if (((Activity) context).isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.update_failed);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DbUpdateTask download = new DbUpdateTask(dbHelper, remotePath, newVersion, baseUrl);
                download.execute();
            }
        });
        builder.setNegativeButton(R.string.remind_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Starts indeterminate until the first progress value arrives and cannot be dismissed with
     * back or an outside touch. Its cancel button only raises the flag, which the worker sees
     * after its next chunk.
     */
    private void showProgressDialog() {
        final Context context = dbHelper.getContext();
        if (((Activity) context).isFinishing()) {
            return;
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.updating_app));
        progressDialog.setIndeterminate(true);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(context, "Canceled", Toast.LENGTH_LONG).show();
                cancelled = true;
            }
        });
        progressDialog.show();
    }


    @Override
    protected Result doInBackground(Void... params) {
        try {
            Log.d(TAG, "UpdateDBTask:: Starting db update!!!");

            // Step 1 Download file to Temp
            File tempFile = downloadFile(dbDirectory + tempFileName, remotePath);
            // Null means the user cancelled during the download; an IOException instead falls to
            // the catch below and yields FAILED.
            if (tempFile == null) {
                // update is cancelled
                return Result.CANCELED;
            }

            Log.d(TAG, "UpdateDBTask:: File downloaded. Now verify DB file!!!");

            // Step 2 verify the downloaded file
            if (!verifyDatabase()) {
                return Result.FAILED;
            }
            Log.d(TAG, "UpdateDBTask:: File Verified!!!");

            // close the old DB!!!
            dbHelper.close();

            Log.d(TAG, "UpdateDBTask:: Remove old DB file");

            // Step 3 Remove old db file
            File oldFile = new File(dbDirectory + dbHelper.getDbName());
            // If the old file cannot be deleted, the temp file is removed and the old database
            // stays in place.
            if (!oldFile.delete()) {
                Log.e(TAG, "UpdateDBTask:: Remove old DB file FAILED!!!");
                tempFile.delete();
                return Result.FAILED;
            }

            Log.d(TAG, "UpdateDBTask:: Rename the temp file");

            // Step 4 Rename the temp file
            if (!tempFile.renameTo(new File(dbDirectory + dbHelper.getDbName()))) {
                Log.e(TAG, "UpdateDBTask:: Rename the temp file FAILED!!!");
                tempFile.delete();
                return Result.FAILED;
            }

            // Reached only after both file steps succeed; every earlier failure returns before the
            // new version is set.
            dbHelper.setDbVersion(newVersion);

            Log.d(TAG, "UpdateDBTask:: UPDATE SUCCESS");

            return Result.SUCCESS;

        } catch (Exception e) {
            Log.e(TAG, "UpdateDBTask:: ERROR while DOWNLOAD!!!");
            e.printStackTrace();
            return Result.FAILED;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        // No dialog was made when the activity was already finishing at the start.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        final Context context = dbHelper.getContext();
        switch (result) {
            case SUCCESS:
                ((Activity) context).finish();
                Intent intent = new Intent(context, dbHelper.getActivityClass());
                intent.putExtra("dbUpdated", true);
                context.startActivity(intent);
                break;
            case FAILED:
                showUpdateFailedDialog();
                break;
            case CANCELED:
                Toast.makeText(context, R.string.update_canceled, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Context context = dbHelper.getContext();
        if (progressDialog == null) {
            return;
        }
        if (progressDialog.isIndeterminate()) {
            progressDialog.setIndeterminate(false);
        }
        if (values[0] == 100) {
            // download is done, now db processing
            if (((Activity) context).isFinishing()) {
                return;
            }
            progressDialog.dismiss();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.updating_app));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            progressDialog.setProgress(values[0]);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog();
        // Reset before doInBackground starts, because the static flag may still be true from an
        // earlier cancelled task.
        cancelled = false;
    }
}
