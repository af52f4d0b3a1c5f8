/*
 * Gathers diagnostic material for the app. The get* methods each return one labelled HTML line
 * ending in <br/>. The add*ToUri methods write app state (current station, station list, playout
 * history, debug text) into temporary .txt files in the external cache directory through
 * writeFileOnInternalStorage, and return file URIs, or null when there is nothing to write.
 * takeScreenshot saves the activity's root view as a JPEG in the same directory. Failures are
 * printed rather than thrown.
 */
package app.media;

import pk.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;

import app.streaming.ItemAttributes;

import com.renvolia.framework.controller.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

public class DebugInfoUtils {

    /**
     * Writes only when both the current station and the station list exist. The file body is the
     * current station's attributes as text, under a temporary name beginning with currentStation.
     */
    public static Uri addCurrentStationToUri(final Context context) {
        final MainApplication application = MainApplication.getInstance();
        Uri uri = null;
        if ((application.currentStation != null) && (application.stations != null)) {
            ArrayList<Object> data = new ArrayList<>();
            for (final ItemAttributes attributes : application.stations.getStations()) {
                data.add(attributes.attributes);
            }
            final File file = writeFileOnInternalStorage(context, "currentStation", application.currentStation.attributes.toString());
            uri = Uri.fromFile(file);
        }
        return uri;
    }


    /**
     * A null or empty text creates no file and returns null.
     */
    public static Uri addDebugInfoUri(Context context, String dataDebugInfo) {
        Uri debugInfoUri = null;

        if (dataDebugInfo != null && !dataDebugInfo.isEmpty()) {
            File debugInfoFile = writeFileOnInternalStorage(context, "debugInfo", dataDebugInfo);
            debugInfoUri = Uri.fromFile(debugInfoFile);
        }

        return debugInfoUri;
    }

    /**
     * getPlayoutHistoryItems(true) is called for the null check, for the emptiness check and for
     * the text that is written. The history must be non-null and non-empty for a file to be
     * created.
     */
    public static Uri addPlayoutToUri(final Context context) {
        final MainApplication application = MainApplication.getInstance();
        Uri uri = null;
        if ((application.playoutFeed != null) && (application.playoutFeed.getPlayoutHistoryItems(true) != null) && !application.playoutFeed.getPlayoutHistoryItems(true).isEmpty()) {
            final File file = writeFileOnInternalStorage(context, "playoutDataSource", application.playoutFeed.getPlayoutHistoryItems(true).toString());
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Each station's attributes are collected into a list. The list's toString, bracketed and
     * comma-separated, becomes the file body.
     */
    public static Uri addStationsToUri(final Context context) {
        final MainApplication application = MainApplication.getInstance();
        Uri uri = null;
        if ((application.stations != null) && (application.stations.getStations() != null) && !application.stations.getStations().isEmpty()) {
            ArrayList<Object> data = new ArrayList<>();
            for (final ItemAttributes attributes : application.stations.getStations()) {
                data.add(attributes.attributes);
            }
            final File file = writeFileOnInternalStorage(context, "stationsDataSource", data.toString());
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * The value is fixed, so the result is always "Build type: release<br/>".
     */
    public static String getBuildType() {
        String line = "";
        line = line + "Build type: ";
        line = line + "release";
        line = line + "<br/>";
        return line;
    }

    /**
     * A versionName of 2.4 gives "App version: 2.4<br/>". If the package lookup fails, the label
     * is never added and only "<br/>" is returned.
     */
    public static String getBuildVersion(Context context) {
        String line = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            line = line + "App version: ";
            line = line + versionName;
            line = line + "<br/>";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            line = line + "<br/>";
        }
        return line;
    }

    /**
     * If building the value throws, the label already appended is kept and only <br/> follows,
     * giving "Device: <br/>". The other getters below behave the same way.
     */
    public static String getDevice() {
        String line = "";
        try {
            line = line + "Device: ";
            line = line + (Build.MANUFACTURER + " " + Build.MODEL);
            line = line + "<br/>";
        } catch (Exception e) {
            e.printStackTrace();
            line = line + "<br/>";
        }
        return line;
    }

    public static String getDeviceId(Context context) {
        String line = "";
        try {
            line = line + "Device Id: ";
            // Reads the Settings.Secure ANDROID_ID string for this device and app.
            line = line + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            line = line + "<br/>";
        } catch (Exception e) {
            e.printStackTrace();
            line = line + "<br/>";
        }
        return line;
    }

    public static String getNetworkType(Context context) {
        String line = "";
        try {
            line = line + "Network type: ";
            // Wi-Fi is checked first, so a device that reports both states is labelled wifi. When
            // neither check passes, the result is "no-info".
            if (AppUtils.isNetworkWiFi(context)) {
                line = line + "wifi";
            } else if (AppUtils.isConnectedMobile(context)) {
                line = line + "cellular";
            } else {
                line = line + "no-info";
            }
            line = line + "<br/>";
        } catch (Exception e) {
            e.printStackTrace();
            line = line + "<br/>";
        }
        return line;
    }

    public static String getVersionOSCode() {
        String line = "";
        try {
            line = line + "Android version code: ";
            line = line + AppUtils.getOsVersion();
            line = line + "<br/>";
        } catch (Exception e) {
            e.printStackTrace();
            line = line + "<br/>";
        }
        return line;
    }

    /**
     * Copies the decor view's drawing cache into a bitmap and writes it as a quality-100 JPEG.
     * Catching Throwable also covers OutOfMemoryError, in which case null is returned.
     */
    public static Uri takeScreenshot(Activity currentActivity) {
        Uri screenshot = null;
        Date now = new Date();
        CharSequence currentTimestamp = DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        try {
            // The file name is the Date's toString, placed in the external cache directory.
            String screenshotPath = currentActivity.getExternalCacheDir().toString() + "/" + now + ".jpg";
            // image naming and path  to include sd card  appending name you choose for file
            View v = currentActivity.getWindow().getDecorView().getRootView();
            // create bitmap screen capture
            v.setDrawingCacheEnabled(true);
            // The cache is turned off only after the bitmap has been created from it.
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);
            // compress it to jpeg
            File imageFile = new File(screenshotPath);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            // this is the jpeg compression type, you don't have to save as a jpeg, you could to jpg or png
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            // flush
            outputStream.flush();
            // release
            outputStream.close();
            // create uri
            screenshot = Uri.fromFile(imageFile);
        } catch (Throwable e) {
            // Several error may come out with file handling or OOM
            e.printStackTrace();
        }
        return screenshot;
    }

    /**
     * Creates a uniquely named file, made of the prefix, generated characters and .txt, in the
     * external cache directory, then writes the body into it. It returns null if the file could
     * not be created. If writing fails after creation, it still returns the created file.
     */
    public static File writeFileOnInternalStorage(Context context, String sFileName, String sBody) {
        File file = null;
        try {
            // get external cache dir
            file = File.createTempFile(sFileName, ".txt", context.getExternalCacheDir());

            FileWriter writer = new FileWriter(file);
            writer.append(sBody);
            writer.flush();
            writer.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

}
