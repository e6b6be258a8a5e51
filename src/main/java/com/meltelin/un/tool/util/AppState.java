package com.meltelin.un.tool.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import com.obnotec.hdowl.manager.ActivityStack;
import com.obnotec.hdowl.manager.CCDevice;
import com.obnotec.hdowl.view.HDWiFiSelectActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's global state: screen metrics, the camera in use, the file folders and the known
 * cameras, which are kept in a file so that they last across starts.
 */
public class AppState {

    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    public static int statusBarHeight;
    public static String versionName;

    public static CCDevice currentDevice;
    public static String wifiSsid;
    public static boolean initSucceed;
    public static boolean offlineMode;
    public static boolean deviceDisconnected;
    public static boolean isAppStart;
    public static boolean busy;
    public static Object activeTask;
    public static int screenState;
    public static int screenOrientation;

    /** Files downloaded from the camera. */
    public static String localFilePath;
    /** Camera files cached on the phone. */
    public static String devFilePath;
    /** Files left in the phone's download folder. */
    public static String downloadPath;
    /** Video thumbnails. */
    public static String thumbPath;

    private static final String PREFS = "hdowl";
    private static final String KEY_FIRST_START = "first_start";
    private static final String KEY_SYNC_TIME = "sync_time";

    private static File rootDir() {
        // Every app folder and devices.txt live under HDOwl on external storage.
        return new File(Environment.getExternalStorageDirectory(), "HDOwl");
    }

    /** Known cameras, one line each: ssid, ssid password, uid, version; the last line is the last used. */
    private static File devicesFile() {
        return new File(rootDir(), "devices.txt");
    }

    public static void createDir(String path) {
        new File(path).mkdirs();
    }

    /**
     * The downloaded files, their thumbnails and the download folder are shared by every camera,
     * so that the files screen shows them with or without a camera; the cache is the named camera's.
     */
    public static void createDirs(String name) {
        localFilePath = new File(rootDir(), "Media").getPath();
        devFilePath = new File(new File(rootDir(), name), "Cache").getPath();
        thumbPath = new File(rootDir(), "Thumb").getPath();
        downloadPath = new File(rootDir(), "Download").getPath();
        createDir(localFilePath);
        createDir(devFilePath);
        createDir(thumbPath);
        createDir(downloadPath);
    }

    public static boolean isFirstStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Reads and clears the flag in one call, so only the first call after install returns
        // true. commit writes before returning.
        boolean first = prefs.getBoolean(KEY_FIRST_START, true);
        prefs.edit().putBoolean(KEY_FIRST_START, false).commit();
        return first;
    }

    public static boolean isSyncTimeEnabled(Context context) {
        // Time sync is on until it is turned off.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_SYNC_TIME, true);
    }

    public static void setTimeSync(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_SYNC_TIME, enabled).commit();
    }

    public static void setScreenState(int state) {
        screenState = state;
    }

    public static void setScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }

    // ----- known cameras -----

    private static List<CCDevice> loadDevices() {
        List<CCDevice> devices = new ArrayList<CCDevice>();
        File file = devicesFile();
        if (!file.exists()) {
            return devices;
        }
        try {
            // split drops the empty piece after the final newline. Any other line without exactly
            // four fields is skipped.
            for (String line : new String(readAll(file), "UTF-8").split("\n")) {
                // The -1 limit keeps empty trailing fields, so a camera with an empty version
                // still has four parts. For example, "a\tb\tc\t" gives 4.
                String[] parts = line.split("\t", -1);
                if (parts.length == 4) {
                    // Field 2, the uid, is not a constructor argument and is set afterwards.
                    CCDevice device = new CCDevice(parts[0], parts[1], parts[3]);
                    device.setUid(parts[2]);
                    devices.add(device);
                }
            }
        } catch (IOException e) {
            // readAll fails before any line is parsed, so a read error returns an empty list.
            DebugLog.log(3, "AppState", "loadDevices() " + e);
        }
        return devices;
    }

    private static void storeDevices(List<CCDevice> devices) {
        StringBuilder text = new StringBuilder();
        for (CCDevice device : devices) {
            // Fields are tab-separated, in the order loadDevices reads them. A tab or newline
            // inside a field would split the line.
            text.append(device.getSsid()).append('\t').append(device.getSsidPassword()).append('\t')
                    .append(device.getUid()).append('\t').append(device.getFirmwareVersion()).append('\n');
        }
        try {
            rootDir().mkdirs();
            // The whole file is rewritten each time, so every change is a load, change and store.
            OutputStream out = new FileOutputStream(devicesFile());
            out.write(text.toString().getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            DebugLog.log(3, "AppState", "storeDevices() " + e);
        }
    }

    public static CCDevice findDevice(String ssid) {
        for (CCDevice device : loadDevices()) {
            // The first match in file order wins, so with duplicate ssids the earliest line is
            // returned.
            if (device.getSsid().equals(ssid)) {
                return device;
            }
        }
        return null;
    }

    public static void saveDevice(CCDevice device) {
        List<CCDevice> devices = loadDevices();
        // Appended without removing an older line with the same ssid, so findDevice still returns
        // the older one.
        devices.add(device);
        storeDevices(devices);
    }

    public static void removeWifi(String ssid) {
        List<CCDevice> devices = loadDevices();
        // Runs backwards, so removing an entry does not skip the one after it.
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (devices.get(i).getSsid().equals(ssid)) {
                devices.remove(i);
            }
        }
        storeDevices(devices);
    }

    public static List<String> getConnectedSsids() {
        List<String> ssids = new ArrayList<String>();
        for (CCDevice device : loadDevices()) {
            ssids.add(device.getSsid());
        }
        return ssids;
    }

    /** Stores the uid or the version of the saved camera whose ssid is given. */
    public static void saveBySsid(String ssid, String key, String value) {
        List<CCDevice> devices = loadDevices();
        for (CCDevice device : devices) {
            // Every line with this ssid is updated. An unknown key changes nothing, but the file
            // is still rewritten.
            if (device.getSsid().equals(ssid)) {
                if ("uid".equals(key)) {
                    device.setUid(value);
                } else if ("version".equals(key)) {
                    device.setFirmwareVersion(value);
                }
            }
        }
        storeDevices(devices);
    }

    /** Stores the uid or the version of the saved cameras whose uid is given. */
    public static void saveByUid(String uid, String key, String value) {
        // Each match calls saveBySsid, which reloads and rewrites the file and updates every line
        // with that ssid, not only the one with this uid.
        for (CCDevice device : loadDevices()) {
            if (device.getUid().equals(uid)) {
                saveBySsid(device.getSsid(), key, value);
            }
        }
    }

    // ----- leaving screens -----

    public static void exitApp(Activity activity) {
        forgetDevice();
        ActivityStack.getInstance().finishAllExcept(null);
        activity.finish();
    }

    /** Closes every screen and goes back to the Wi-Fi list to link the camera again. */
    public static void refreshScreen(Activity activity) {
        Intent intent = new Intent(activity, HDWiFiSelectActivity.class);
        // The Wi-Fi list starts before the other screens finish. CLEAR_TOP reuses an existing
        // instance and closes the screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        forgetDevice();
        ActivityStack.getInstance().finishAllExcept(null);
        activity.finish();
    }

    /** Closes the current camera's session and forgets the camera, so that the next search links it. */
    private static void forgetDevice() {
        if (currentDevice != null) {
            UnToolClient.getInstance().disconnectDevice(currentDevice.getSid());
        }
        currentDevice = null;
        initSucceed = false;
    }

    /** Closes the camera's session so that the next search links it again. */
    public static void reconnect(int sid) {
        UnToolClient.getInstance().disconnectDevice(sid);
        initSucceed = false;
        if (currentDevice != null) {
            // The camera is kept, but its sid and state are both reset to -1.
            currentDevice.setSid(-1);
            currentDevice.setState(-1);
        }
    }

    // ----- phone -----

    /** The Wi-Fi network the phone is on, or the active network's type, or "" with none. */
    public static String getCurrentNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // getSSID wraps a UTF-8 name in quotes. The quotes are removed so the name matches the
            // stored ssids.
            return wifi.getConnectionInfo().getSSID().replace("\"", "");
        }
        // For example, "MOBILE" on a cellular network.
        return info.getTypeName() == null ? "" : info.getTypeName();
    }

    /** Whether the phone's auto-rotate setting is on. */
    public static boolean isOrientationEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static long getTotalStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The long getters avoid int overflow on large cards. For example, 30000000 blocks of 4096
        // bytes is 122880000000 bytes.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    // ----- files and text -----

    public static boolean copyFile(String from, String to, boolean overwrite) {
        File target = new File(to);
        // An existing target is kept unless overwrite is set. The result is then false, the same
        // as on an error.
        if (target.exists() && !overwrite) {
            return false;
        }
        try {
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            return true;
        } catch (IOException e) {
            DebugLog.log(3, "AppState", "copyFile() " + e);
            return false;
        }
    }

    private static byte[] readAll(File file) throws IOException {
        // The whole file goes into one array sized from its length, so this suits small files such
        // as devices.txt.
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        int done = 0;
        while (done < data.length) {
            // read may return fewer bytes than asked, so it loops until the array is full.
            done += in.read(data, done, data.length - done);
        }
        in.close();
        return data;
    }

    /** The lower-case suffix after the last dot, or "" without one. */
    public static String getFileSuffix(String name) {
        int dot = name.lastIndexOf('.');
        // Locale.US makes lower case the same under any locale. For example, "a.b.MP4" gives
        // "mp4".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** The name of a video's thumbnail: its name with the suffix jpg. */
    public static String getThumbName(String name) {
        int dot = name.lastIndexOf('.');
        // For example, "clip.mov" gives "clip.jpg", and "clip" gives "clip.jpg" too.
        return (dot < 0 ? name : name.substring(0, dot)) + ".jpg";
    }

    public static String formatSize(long size) {
        // Binary units with two decimals. For example, 1536 gives "1.50K" and 1023 gives "1023B".
        if (size >= 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fG", size / (1024f * 1024 * 1024));
        } else if (size >= 1024L * 1024) {
            return String.format(Locale.US, "%.2fM", size / (1024f * 1024));
        } else if (size >= 1024) {
            return String.format(Locale.US, "%.2fK", size / 1024f);
        }
        return size + "B";
    }

    /** Seconds as mm:ss, or h:mm:ss from an hour on. */
    public static String formatTime(int seconds) {
        if (seconds >= 3600) {
            // For example, 3725 gives "1:02:05" and 125 gives "02:05".
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
