/*
 * Version and update helpers: getVersionName reads the installed package's versionName.
 * downloadApk runs a three-step background task: it shows the dialog on the main thread, copies
 * the HTTP body to a file on a worker, then dismisses the dialog and either toasts a failure or
 * starts an install intent. A null File from the worker is the only failure signal that reaches
 * the main thread.
 */
package com.dranevex.yixuedai.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.common.util.task.BackgroundTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionUtil {

    /**
     * The installed versionName, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Saves the file at url to localPath off the main thread, then offers it to the package
     * installer. The dialog, when given, shows while the download runs.
     */
    public static void downloadApk(final Context context, String url, String localPath, final Dialog dialog) {
        // execute hands url and localPath to doInBackground as params[0] and params[1], and
        // sExecutor runs that work off the main thread.
        new BackgroundTask<String, Void, File>() {

            @Override
            protected void onPreExecute() {
                if (dialog != null) {
                    dialog.show();
                }
            }

            @Override
            protected File doInBackground(String... params) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(params[0]).openConnection();
                    File file = new File(params[1]);
                    File dir = file.getParentFile();
                    if (dir != null) {
                        // The result of mkdirs is not checked; if the directory still does not
                        // exist, the FileOutputStream constructor throws and the download ends as
                        // a failure.
                        dir.mkdirs();
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        // Copies in 8192-byte chunks until read returns -1 at end of stream,
                        // writing only the count bytes actually read.
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    return file;
                } catch (IOException e) {
                    Log.info("apk download failed: " + e);
                    return null;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(File file) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (file == null) {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // NEW_TASK lets the install screen start even when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }.execute(BackgroundTask.sExecutor, url, localPath);
    }
}
