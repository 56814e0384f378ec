/*
 * Collects device and app identity and holds display settings loaded from PreferenceStore. The
 * identity is a model name, an id built from ANDROID_ID and the model, the app version, and a
 * fingerprint of the id and version. The constructor computes the identity fields once and reads
 * each setting with a default. Each setter writes through PreferenceStore, commits, then updates
 * its field. toMap packs the identity with the Firebase push token for sending.
 */
package ru.quabenix.financialarchitect.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.util.StringUtils;

public class DeviceInfo {
    /**
     * Held weakly, so a cleared reference leads to a fresh instance that reloads every setting
     * from preferences.
     */
    private static WeakReference<DeviceInfo> instance;
    private final Context context;
    private final String model;

    // values that can be changed through the setters
    private Integer customOffset;
    private int screenOrientation;
    private String locale;
    private int darkThemeMode;
    private String colorScheme;

    private final String fingerprint;
    private final String version;
    private final String uid;

    private DeviceInfo(Context context) {
        this.context = context;
        // The order matters: readUid reads model, and the fingerprint needs both uid and version.
        model = readDeviceModel();
        uid = readUid();
        version = readAppVersion();
        fingerprint = StringUtils.md5(uid + version);

        final String osVersion = Build.VERSION.RELEASE;

        PreferenceStore preferences = PreferenceStore.getInstance(context);
        locale = preferences.getString("device_locale", Locale.getDefault().getLanguage());
        // -1 is what comes back when the key was never stored, for both orientation and dark mode.
        screenOrientation = preferences.getInt("device_screenOrientation", -1);
        darkThemeMode = preferences.getInt("device_darkThemeMode", -1);
        colorScheme = preferences.getString("device_colorScheme", "green");
        // Stays null when the key is absent, so an unset offset differs from an offset of 0.
        customOffset = preferences.contains("device_customOffset") ? preferences.getInt("device_customOffset", 0) : null;

        // an older "language" entry takes precedence and is removed
        if (preferences.contains("language")) {
            // removeKey only queues the removal on PreferenceStore's shared editor. It reaches
            // storage at the next commit, such as the one in any setter.
            locale = preferences.getString("language", "");
            preferences.removeKey("language");
        }
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance != null && instance.get() != null) {
            return instance.get();
        } else {
            // An Activity is swapped for its application context so the long-lived instance does
            // not keep the Activity. Other contexts are stored as passed.
            if (context instanceof Activity) {
                // use application context
                context = context.getApplicationContext();
            }
            DeviceInfo inst = new DeviceInfo(context);
            instance = new WeakReference<>(inst);
            return inst;
        }
    }

    private String readAppVersion() {
        try {
            String packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return packageName;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // When the package lookup fails, the exception is logged and a fixed version string is
        // used, and that string also feeds the fingerprint.
        return "1.5.39";
    }

    private String readDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String modelName = Build.MODEL;
        // startsWith is case-sensitive. With manufacturer "acme", model "acme X1" is used alone,
        // but model "Acme X1" gets the manufacturer put in front of it.
        if (modelName.startsWith(manufacturer)) {
            return StringUtils.capitalizeWords(modelName);
        }
        return StringUtils.capitalizeWords(manufacturer) + " " + modelName;
    }

    private String readUid() {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String uniqueOsData = StringUtils.md5(model);
        // Java string concatenation turns a null ANDROID_ID into the text "null", so uid itself is
        // never null.
        return androidId + uniqueOsData;
    }

    public String getVersion() {
        return version;
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public Integer getCustomOffset() {
        return customOffset;
    }

    public int getDarkThemeMode() {
        return darkThemeMode;
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("model", model);
        map.put("os", getOs());
        // A null token is sent as an empty string.
        String pushToken = FirebaseInstanceId.getInstance().getToken();
        map.put("push", pushToken != null ? pushToken : "");
        return map;
    }

    public String getLocale() {
        return locale;
    }

    public String getModel() {
        return model;
    }

    public String getOs() {
        return "android";
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getUid() {
        return uid;
    }

    public void restartApp(Activity activity) {
        PackageManager pm = context.getPackageManager();
        // Nothing happens if the package has no launch intent. Otherwise the launch activity is
        // started from the given activity with CLEAR_TOP.
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    public DeviceInfo setColorScheme(String colorScheme) {
        PreferenceStore preferences = PreferenceStore.getInstance(context);
        // commit also flushes any other edits pending in the shared PreferenceStore editor, not
        // just this key.
        preferences.putString2("device_colorScheme", colorScheme).commit();
        this.colorScheme = colorScheme;
        return this;
    }

    public DeviceInfo setCustomOffset(Integer customOffset) {
        PreferenceStore preferences = PreferenceStore.getInstance(context);
        // Passing null deletes the key, so the next load sees customOffset as null again.
        preferences.putInt2("device_customOffset", customOffset).commit();
        this.customOffset = customOffset;
        return this;
    }

    public DeviceInfo setDarkThemeMode(int darkThemeMode) {
        PreferenceStore preferences = PreferenceStore.getInstance(context);
        preferences.putInt2("device_darkThemeMode", darkThemeMode).commit();
        this.darkThemeMode = darkThemeMode;
        return this;
    }

    public DeviceInfo setLocale(String locale) {
        PreferenceStore preferences = PreferenceStore.getInstance(context);
        preferences.putString2("device_locale", locale).commit();
        this.locale = locale;
        return this;
    }

    public DeviceInfo setScreenOrientation(int screenOrientation) {
        PreferenceStore preferences = PreferenceStore.getInstance(context);
        preferences.putInt2("device_screenOrientation", screenOrientation).commit();
        this.screenOrientation = screenOrientation;
        return this;
    }
}
