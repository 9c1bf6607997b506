/*
 * Reads an update config as JSON from a remote address on a background thread and decides on the
 * main thread whether to offer an update. The address is the bucket URL string resource followed
 * by the name from ConfigAccessor, and Gson maps the reply into UpdateConfig. If the installed
 * app's version code is below the config's minimum, an app update dialog opens a URL; otherwise,
 * if the helper's database version is older than the config's, a database dialog starts a
 * DbUpdateTask. Any fetch or parse error ends the check with no dialog.
 */
package com.bralevik.ccfree.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.bralevik.ccfree.R;
import com.bralevik.ccfree.config.ConfigAccessor;
import com.bralevik.ccfree.update.model.AndroidUpdateInfo;
import com.bralevik.ccfree.update.model.DatabaseUpdateInfo;
import com.bralevik.ccfree.update.model.UpdateConfig;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * A task that fetches the update config from the server
 * and offers an app or database update when one is available.
 */
public class UpdateCheckTask extends AsyncTask<Void, Void, UpdateConfig> {

    private static final String logTag = UpdateCheckTask.class.getSimpleName();

    /**
     * Supplies the context, versions and host context for the dialogs.
     */
    private BaseDatabase helper;
    private String bucketUrl;
    private String versionPath;

    public UpdateCheckTask(BaseDatabase helper) {
        this.helper = helper;

        bucketUrl = helper.getContext().getString(R.string.s3bucketurl);
        versionPath = new ConfigAccessor().getName();
    }

    /**
     * Create an update dialog.
     * @param title
     * @param message
     * @param buttonLabel
     * @param onPositiveButtonClick
     * @return the dialog, or null if there is no message
     */
    private Dialog createUpdateDialog(String title, String message, String buttonLabel,
                                    DialogInterface.OnClickListener onPositiveButtonClick,
                                    Boolean cancellable) {

        // A null result tells showUpdateDialog to show nothing.
        if(TextUtils.isEmpty(message)) {
            return null;
        }

        // Built on the helper's host context rather than the one it was created with.
        AlertDialog.Builder builder = new AlertDialog.Builder(helper.getHostContext());
        if(!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);

        builder.setCancelable(cancellable);
        builder.setPositiveButton(buttonLabel, onPositiveButtonClick);
        // The remind-later button is added only for cancellable dialogs; showUpdateDialog always
        // passes false, so its dialogs have one button and cannot be dismissed.
        if(cancellable) {
            builder.setNegativeButton(R.string.remind_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Going to remind later
                }
            });
        }
        return builder.create();
    }


    /**
     * Performs network request through URL to fetch the update config.
     * @param bucketUrl bucket to s3
     * @param fileName filename to load
     * @return the parsed update config
     * @throws IOException if the config cannot be read
     */
    private UpdateConfig fetchUpdateConfig(String bucketUrl, String fileName) throws IOException {
        // The two parts are joined as they are, with no separator added between them.
        URL url = new URL(bucketUrl + fileName);
        // The reader, and with it the stream, is closed when the block ends, whether parsing
        // succeeds or throws.
        try (InputStreamReader reader = new InputStreamReader(url.openStream())) {
            return new Gson().fromJson(reader, UpdateConfig.class);
        }
    }

    /**
     * @param updateType 0 for an app update, 1 for a database update
     */
    private void showUpdateDialog(int updateType, final UpdateConfig configData) {
        if(configData == null) {
            return;
        }
        DialogInterface.OnClickListener clickListener = null;
        Dialog updateDialog = null;
        String title = null;
        String msg = null;
        String buttonLabel = null;
        switch (updateType) {
            case 0:
                AndroidUpdateInfo androidConfig = configData.androidConfig;
                title = androidConfig.updateTitle;
                msg = androidConfig.updateMessage;
                buttonLabel = androidConfig.updateButtonLabel;
                final String updateUrl = androidConfig.updateUrl;
                // With no label or URL the case breaks with no button action, yet the dialog is
                // still built from the title and message.
                if(TextUtils.isEmpty(buttonLabel) || TextUtils.isEmpty(updateUrl)) {
                    break;
                }
                clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        helper.getHostContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                    }
                };
                break;

            case 1:
                DatabaseUpdateInfo databaseConfig = configData.databaseConfig;
                title = databaseConfig.updateTitle;
                msg = databaseConfig.updateMessage;
                buttonLabel = databaseConfig.updateButtonLabel;
                final String databaseFile = databaseConfig.dbFilename;
                // With no label or file name the method returns and no database dialog is shown.
                if(TextUtils.isEmpty(buttonLabel) || TextUtils.isEmpty(databaseFile)) {
                    return;
                }
                clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The new version comes from the config, and the file is fetched from the
                        // same bucket as the config.
                        DbUpdateTask updateTask = new DbUpdateTask(helper, databaseFile,
                                configData.databaseConfig.dbVersion, bucketUrl);
                        updateTask.execute();
                    }
                };
                break;

            default:
                return;
        }
        updateDialog = createUpdateDialog(title, msg, buttonLabel, clickListener, false);

        if(updateDialog != null) {
            updateDialog.show();
        }
    }

    @Override
    protected UpdateConfig doInBackground(Void... params) {
        try {
            // Any exception is caught below, so a failed request or bad JSON results in null.
            return fetchUpdateConfig(bucketUrl, versionPath);
        }
        catch (Exception e) {
            Log.e(logTag, "Update Check Failed!");
        }
        return null;
    }

    @Override
    protected void onPostExecute(UpdateConfig result) {
        super.onPostExecute(result);
        if(result == null) {
            return;
        }

        int currentVersion = helper.getAppVersionCode();
        // -1 means the app's version code could not be read, so neither check runs.
        if(currentVersion == -1) {
            return;
        }

        // The app check comes first: with version code 5 and a minimum of 7 the app dialog shows;
        // with 7 and 7, a database version 3 against 4 shows the database dialog instead.
        if(currentVersion < result.androidConfig.minAppVersion) {
            showUpdateDialog(0, result);
        }
        else if(helper.getDbVersion() < result.databaseConfig.dbVersion) {
            showUpdateDialog(1, result);
        }
    }
}
