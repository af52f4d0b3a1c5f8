/*
 * Helpers, mostly static, for an Android app: MD5 hex hashing, null-tolerant equality and
 * emptiness checks, device identifiers, screen unit conversion, network and location-provider
 * state, geofence polygon tests, HLS and DASH stream detection, and service intents for push
 * registration. Most methods read system services through the passed Context on each call and keep
 * no state of their own. The HLS MIME list is filled by the static initializer and read by
 * isHLSMimeType. Several helpers build on others: getUdid falls back to Md5, isHLS combines
 * isHLSMimeType and urlHasHLSExtension, isLocationInPolygons loops over isLocationInPolygon, and
 * isConnectedMobile uses getNetworkInfo.
 */
package pk;

import castmedia.AdapterResolver;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;

import logging.ErrorLogger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.UUID;

public class AppUtils {

    public static final int SOCKET_TIMEOUT = 10000;
    public static final int CONNECTION_TIMEOUT = 10000;
    public static boolean sendHandledExceptions = false;
    public static String username;
    public static String password;

    /**
     * Returns the MD5 digest of s1 as 32 uppercase hex characters, built two digits per byte, or
     * null when s1 is null.
     */
    public static String Md5(String s1) {
        MessageDigest messagedigest;
        messagedigest = null;
        if (s1 == null)
            return null;
        try {
            messagedigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nosuchalgorithmexception) {
            nosuchalgorithmexception.printStackTrace();
        }
        messagedigest.update(s1.getBytes(), 0, s1.length());
        byte digestBytes[] = messagedigest.digest();
        String s = new String();
        int i = 0;
        do {
            if (i >= digestBytes.length)
                break;
            // Masking turns a negative byte such as -1 into 255, so toHexString prints "ff" rather
            // than "ffffffff".
            int j = 0xff & digestBytes[i];
            // Values 0 to 15 print as one hex digit, so a "0" is added first; byte 0x0A becomes
            // "0a" rather than "a".
            if (j <= 15)
                s = AdapterResolver.concat(s, "0");
            s = androidx.appcompat.widget.c_2.k(s).append(Integer.toHexString(j)).toString();
            i++;
        } while (true);
        String upperCased = s.toUpperCase();
        s = upperCased;
        return s;
    }

    /**
     * Gives false when either bitmap is null, even when both are; otherwise Bitmap.sameAs compares
     * dimensions, config and pixel data.
     */
    public static boolean areBitmapsEqual(Bitmap bitmap1, Bitmap bitmap2) {
        boolean flag;
        flag = false;
        if (bitmap1 == null || bitmap2 == null)
            return flag;
        if (bitmap1.sameAs(bitmap2))
            flag = true;
        return flag;
    }

    /**
     * Null on either side gives false, so two nulls are not equal here; safeStringCompare treats
     * two nulls as equal.
     */
    public static boolean areStringsEqual(String s1, String s2) {
        boolean flag;
        flag = false;
        if (s1 != null && s2 != null)
            flag = s1.equals(s2);
        return flag;
    }

    /**
     * The \\A delimiter matches only at the start of input, so next() returns the whole stream as
     * one token; an empty stream has no token and yields null.
     */
    public static String convertStreamToString(InputStream inputstream) {
        try {
            return new Scanner(inputstream).useDelimiter("\\A").next();
        } catch (NoSuchElementException nosuchelementexception) {
            return null;
        }
    }

    /**
     * Ensures the directory exists, removes any old file at filePath, then creates a new file
     * grown to length bytes with setLength. Failures are logged rather than thrown, so a caller
     * cannot tell from the return whether the file was made.
     */
    public static void createMediaFile(String filePath, String directoryPath, int length) {
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(filePath);
        if (file.exists()) {
            // Removing the old file first means the new file starts at zero length and is sized to
            // exactly length bytes.
            file.delete();
        }
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(filePath, "rw");
            randomAccessFile.setLength(length);
            randomAccessFile.close();
        } catch (Exception e) {
            ErrorLogger.log(e, androidx.appcompat.widget.c_2.k("Cannot create stream file : "));
        }
    }

    /**
     * Scales by horizontal physical DPI over the 160 dp baseline; at xdpi 320, a value of 10
     * becomes 20 px. getPixelsFromDips uses logical density instead.
     */
    public static int dpToPx(Context context, int i) {
        float f = context.getResources().getDisplayMetrics().xdpi / 160F;
        int j = Math.round(f * (float) i);
        return j;
    }

    /**
     * Milliseconds since the Unix epoch, as decimal text.
     */
    public static String getCurrentTimestamp() {
        return String.valueOf((new Date()).getTime());
    }

    /**
     * Packs three identifier hashes into a UUID: the Android ID hash fills the high 64 bits, and
     * the low 64 bits take the device ID hash shifted up 32 bits ORed with the SIM serial hash.
     */
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        String deviceId = androidx.appcompat.widget.c_2.k("").append(telephonyManager.getDeviceId()).toString();
        String simSerial = androidx.appcompat.widget.c_2.k("").append(telephonyManager.getSimSerialNumber()).toString();
        String androidId = androidx.appcompat.widget.c_2.k("")
                .append(Settings.Secure.getString(context.getContentResolver(), "android_id")).toString();
        return new UUID(androidId.hashCode(), (long) deviceId.hashCode() << 32 | simSerial.hashCode()).toString();
    }

    /**
     * Returns the currently active network, or null when none is active, so callers must
     * null-check.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        return ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
    }

    /**
     * API levels 23 through 28 map to fixed release strings; any other level, lower or higher,
     * returns "9.0.0+".
     */
    public static String getOsVersion() {
        String version;
        switch (Build.VERSION.SDK_INT) {
            case 23:
                version = "6.0";
                break;
            case 24:
                version = "7.0";
                break;
            case 25:
                version = "7.1";
                break;
            case 26:
                version = "8.0.0";
                break;
            case 27:
                version = "8.1.0";
                break;
            case 28:
                version = "9.0.0";
                break;
            default:
                version = "9.0.0+";
                break;
        }
        return version;
    }

    /**
     * Uses logical density and adds 0.5 before truncating to round; at density 2.0, 10.3 dips
     * gives (int) 21.1 = 21.
     */
    public static int getPixelsFromDips(Context context, float f) {
        float f1 = context.getResources().getDisplayMetrics().density;
        return (int) (0.5F + f * f1);
    }

    /**
     * Returns 3 for a square display, 2 when wider than tall and 1 when taller, the same numbers
     * as Configuration's ORIENTATION_SQUARE, LANDSCAPE and PORTRAIT.
     */
    public static int getScreenOrientation(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        if (display.getWidth() == display.getHeight()) {
            return 3;
        }
        return display.getWidth() >= display.getHeight() ? 2 : 1;
    }

    /**
     * Uses the lowercased Android ID when it is longer than 14 characters and not one specific
     * excluded value. Otherwise it MD5-hashes a string of build properties, giving 32 uppercase
     * hex characters.
     */
    public static String getUdid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id").toLowerCase();
        if (androidId != null && androidId.length() > 14 && !androidId.equals("9774d56d682e549c")) {
            return androidId;
        }
        // Fall back to a hash of the build properties
        String buildFingerprint = String.format("%s/%s/%s/%s:%s/%s/%s:%s/%s/%d-%s-%s-%s-%s", Build.BRAND,
                Build.PRODUCT, Build.DEVICE, Build.BOARD, Build.VERSION.RELEASE, Build.ID,
                Build.VERSION.INCREMENTAL, Build.TYPE, Build.TAGS, Long.valueOf(Build.TIME), Build.DISPLAY,
                Build.HOST, Build.MANUFACTURER, Build.MODEL);
        if (buildFingerprint != null) {
            return Md5(buildFingerprint);
        }
        return "Unknown";
    }

    /**
     * ComponentName takes its package name from the Context, not from objs, so this reads the
     * calling app's versionCode; a NameNotFoundException gives 0.
     */
    public static int getVersionCode(Context context, Class<?> objs) {
        PackageManager mgr;
        try {
            mgr = context.getPackageManager();
            return mgr.getPackageInfo(new ComponentName(context, objs).getPackageName(), 0).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) {
            return 0;
        }

    }

    /**
     * Same lookup as getVersionCode, returning versionName, or null when the package is not found.
     */
    public static String getVersionName(Context context, Class<?> objs) {
        try {
            PackageManager mgr = context.getPackageManager();
            String name = mgr.getPackageInfo(new ComponentName(context, objs).getPackageName(), 0).versionName;
            return name;
        } catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) {
            return null;
        }
    }

    /**
     * True only when an active network is connected and its type is 0,
     * ConnectivityManager.TYPE_MOBILE; Wi-Fi or no network gives false.
     */
    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info;
        boolean flag;
        flag = false;
        info = getNetworkInfo(context);
        if (info != null && info.isConnected()) {
            flag = info.getType() == 0;
        }
        return flag;
    }

    /**
     * Exact, case-sensitive match with no lowercasing, unlike isHLSMimeType; null gives false.
     */
    public static boolean isDASHMimeType(String s) {
        return areStringsEqual(s, "application/dash+xml");
    }

    /**
     * A null string counts as empty.
     */
    public static boolean isEmpty(String s) {
        boolean flag = true;
        if (s != null) {
            int i = s.length();
            flag = i == 0;
        }
        return flag;
    }

    /**
     * Two references to the same object, including two nulls, give true; a null first argument
     * with a non-null second gives false; otherwise obj.equals(obj1) decides.
     */
    public static boolean isEqual(Object obj, Object obj1) {
        boolean flag = true;
        if (obj == obj1) {
            flag = true;
        } else if (obj != null) {
            if (!obj.equals(obj1)) {
                flag = false;
            }
        } else {
            flag = false;
        }
        return flag;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Object array[]) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(HashMap hashmap) {
        return hashmap == null || hashmap.isEmpty();
    }

    public static boolean isHLS(String s, String s1) {
        return isHLSMimeType(s) && urlHasHLSExtension(s1);
    }

    /**
     * Lowercases before lookup, so "Application/X-MpegURL" matches; null or empty input gives
     * false.
     */
    public static boolean isHLSMimeType(String s) {
        boolean flag;
        flag = false;
        if (isEmpty(s))
            return flag;
        boolean contained;
        contained = hlsMimeTypes.contains(s.toLowerCase());
        flag = contained;
        return flag;
    }

    /**
     * True when the gps or the network provider is enabled; an exception while querying a provider
     * counts as that provider being off.
     */
    public static boolean isLocationCheckAvailable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService("location");
        boolean flag;
        flag = false;
        boolean gpsEnabled;
        boolean gpsResult;
        boolean networkEnabled;
        try {
            gpsResult = locationManager.isProviderEnabled("gps");
            gpsEnabled = gpsResult;
        } catch (Exception exception) {
            gpsEnabled = flag;
        }
        networkEnabled = false;
        try {
            networkEnabled = locationManager.isProviderEnabled("network");
        } catch (Exception exception) {
        }
        // Reaches the false return only when both providers are off.
        if (!networkEnabled) {
            flag = networkEnabled;
            if (!gpsEnabled)
                return flag;
        }
        flag = true;
        return flag;

    }

    /**
     * Null or empty polygon text means no restriction and yields true, checked before the
     * location, so even a null location passes. The numbers between the braces are read as
     * alternating latitude and longitude pairs, and a ray-casting test decides whether the point
     * lies inside.
     */
    public static boolean isLocationInPolygon(Location location, String s) {
        if (s == null || s.length() == 0)
            return true;
        if (location == null)
            return false;
        double x = location.getLatitude();
        double y = location.getLongitude();
        s = s.substring(s.indexOf("{") + 1, -1 + s.indexOf("}"));
        // Splits on a space with any commas before it, so "1.5, 2.5 3.0, 4.0" gives four numbers.
        String parts[] = s.split(",*[ ]");
        double arrX[] = new double[parts.length / 2];
        double arrY[] = new double[parts.length / 2];
        int i = 0;
        int j = 0;
        int n = 0;
        for (i = 0; i < parts.length; i++) {
            // Even positions are latitudes stored in arrX and odd positions longitudes in arrY,
            // matching x as latitude and y as longitude.
            if (i % 2 == 0) {
                arrX[n] = Double.parseDouble(parts[i]);
                n++;
            } else {
                arrY[j] = Double.parseDouble(parts[i]);
                j++;
            }
        }

        // Ray casting: each edge crossed on one side flips the inside state
        j = arrX.length - 1;
        i = 0;
        // j trails k by one vertex and starts at the last one, so the closing edge from the last
        // vertex back to the first is also tested.
        for (int k = 0; k < arrX.length; k++) {
            // Only edges whose ends lie on opposite sides of the point's longitude can cross the
            // ray; this also keeps the divisor arrY[j] - arrY[k] non-zero.
            if ((arrY[k] > y) != (arrY[j] > y)) {
                // Computes the latitude where the edge meets the point's longitude; a point below
                // it means the ray toward larger latitude crosses this edge.
                if (x < (y - arrY[k]) * (arrX[j] - arrX[k]) / (arrY[j] - arrY[k]) + arrX[k])
                    i ^= 1;
            }
            j = k;
        }
        return i == 1;

    }

    /**
     * True as soon as any polygon contains the location; an empty array gives false. A blank entry
     * passes in isLocationInPolygon, so one blank entry makes the result true.
     */
    public static boolean isLocationInPolygons(Location location, String polygons[]) {
        boolean flag;

        int j = polygons.length;
        flag = false;
        for (int i = 0; i < j; i++) {
            if (!isLocationInPolygon(location, polygons[i]))
                continue;
            flag = true;
            break;
        }
        return flag;

    }

    /**
     * Checks Wi-Fi (type 1), mobile (0), Ethernet (9) and Bluetooth (7) in turn, and returns true
     * on the first one that is available and connected or connecting; any exception gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager d =  (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo activeNetInfo = d.getNetworkInfo(1);
            NetworkInfo basicNetInfo = d.getNetworkInfo(0);
            NetworkInfo lanNetInfo = d.getNetworkInfo(9);

            if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnectedOrConnecting()) {
                return true;
            } else if (basicNetInfo != null && basicNetInfo.isAvailable() && basicNetInfo.isConnectedOrConnecting()) {
                return true;
            } else if (lanNetInfo != null && lanNetInfo.isAvailable() && lanNetInfo.isConnectedOrConnecting()) {
                return true;
            } else {
                NetworkInfo btNetInfo = d.getNetworkInfo(7);
                if (btNetInfo != null && btNetInfo.isAvailable() && btNetInfo.isConnectedOrConnecting()) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Looks only at Wi-Fi (type 1) and counts a network that is still connecting as well as one
     * that is connected.
     */
    public static boolean isNetworkWiFi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo networkinfo = connectivityManager.getNetworkInfo(1);
        boolean flag = false;
        if (networkinfo!=null) {
            flag = false;
                if (networkinfo.isAvailable()) {
                    flag = networkinfo.isConnectedOrConnecting();
                }
        }
        return flag;
    }

    /**
     * The same test as isNetworkConnected, limited to Wi-Fi and Ethernet; a missing
     * ConnectivityManager or a NullPointerException gives false.
     */
    public static boolean isNetworkWiFiOrLan(Context context) {
        ConnectivityManager d =  (ConnectivityManager)context.getSystemService("connectivity");
        if(d == null) {
            return false;
        }
        NetworkInfo activeNetInfo;
        try{
            activeNetInfo = d.getNetworkInfo(1);
            NetworkInfo lanNetInfo = d.getNetworkInfo(9);
            if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnectedOrConnecting()) {
                return true;
            } else if(lanNetInfo != null && lanNetInfo.isAvailable() && lanNetInfo.isConnectedOrConnecting()){
                return true;
            }
        }catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isSDCardMounted() {
        // The "mounted" state means readable and writable; a read-only mount reports a different
        // state and gives false.
        if (Environment.getExternalStorageState().equals("mounted")) {
            return true;
        } else {
            return false;
        }
    }

    public static int pxToDp(Context context, int i) {
        float f = context.getResources().getDisplayMetrics().xdpi / 160F;
        int j = Math.round((float) i / f);
        return j;
    }

    /**
     * Null-safe string equality in which two nulls count as equal, unlike areStringsEqual.
     */
    public static boolean safeStringCompare(String s1, String s2) {
        boolean flag = true;
        if (s1 == null && s2 == null) {
            flag = true;
        } else if (s1 == null || s2 == null) {
            flag = false;
        } else if (!s1.equals(s2)) {
            flag = false;
        }
        return flag;
    }

    /**
     * Parses s as a URL, then rebuilds it as a URI so that getPath returns only the decoded path,
     * without query or fragment. Malformed input is printed and gives false.
     */
    public static boolean urlHasHLSExtension(String s) {
        if (isEmpty(s)) {
            return false;
        }
        try {
            URL url = new URL(s);
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            s = uri.getPath();
            boolean flag;
            if (isEmpty(s)) {
                flag = false;
            }  else {
                // Case-sensitive, so a path ending in "M3U8" does not match.
                flag = s.endsWith("m3u8");
            }
            return flag  ;
        } catch (URISyntaxException urissyntaxexception) {
            urissyntaxexception.printStackTrace();
        } catch (MalformedURLException malformedurlexception) {
            malformedurlexception.printStackTrace();
        }

        return false;
    }

    /**
     * Starts the C2DM register service in Google Play services; the PendingIntent under "app" lets
     * the service identify the calling package, and "sender" carries the sender ID. This is an
     * instance method, unlike the rest of the class.
     */
    public void registerForPushNotifications(Context context, String senderId) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        // The registration service is Google Play services'; a service intent must name its package.
        intent.setPackage("com.google.android.gms");
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra("sender", senderId);
        context.startService(intent);
    }

    /**
     * Mirrors registration with the unregister action and no sender.
     */
    public void unregisterForPushNotifications(Context context) {
        Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        intent.setPackage("com.google.android.gms");
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        context.startService(intent);
    }

    /**
     * Filled once by the static block below and read by isHLSMimeType; entries are lowercase to
     * match its lowercased lookup.
     */
    public static List<String> hlsMimeTypes;

    static {
        hlsMimeTypes = new ArrayList<>();
        hlsMimeTypes.add("application/vnd.apple.mpegurl");
        hlsMimeTypes.add("audio/mpegurl");
        hlsMimeTypes.add("application/mpegurl");
        hlsMimeTypes.add("application/x-mpegurl");
        hlsMimeTypes.add("audio/mpegurl");
        hlsMimeTypes.add("audio/x-mpegurl");
    }
}
