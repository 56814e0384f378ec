package ru.quabenix.financialarchitect.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;

/**
 * Предупреждение о том, что пользователь должен задать определенные настройки для успешной работы
 * с фоновой синхронизацией (для xiaomi, huawei, nubia).
 *
 */
public class SyncSettingsBanner extends MessageBanner {
    /**
     * Keys are lower case and are matched as prefixes of the lower-cased model string.
     */
    private static final Map<String, String> VENDOR_HELP_PAGES = new HashMap<>();

    static {
        VENDOR_HELP_PAGES.put("xiaomi", "synchronization-settings.html");
        VENDOR_HELP_PAGES.put("huawei", "settings-for-huawei.html");
        VENDOR_HELP_PAGES.put("nubia", "settings-for-nubia.html");
    }

    public static class Factory {
        private final DeviceInfo host;
        private final PreferenceStore preferences;

        public Factory(DeviceInfo host, PreferenceStore preferences) {
            this.host = host;
            this.preferences = preferences;
        }

        public SyncSettingsBanner create(Context context) {
            SyncSettingsBanner notice = new SyncSettingsBanner(context);
            notice.bindSettings(host, preferences);
            return notice;
        }
    }

    private boolean settingsConfigured = true;

    private SyncSettingsBanner(Context context) {
        super(context);
    }


    /**
     * @return Соответствующую ссылку для помощи в обучении первоначальной настройки системы для
     * корректной фоновой работы, если таковое существует, иначе {@code null}
     */
    public static String getHelpUrl(String manufacturer) {
        String result = null;
        // Each matching key overwrites the result, so with several matches the last in HashMap
        // order wins; manufacturer must not be null.
        for (Map.Entry<String, String> entry : VENDOR_HELP_PAGES.entrySet()) {
            if (manufacturer.startsWith(entry.getKey())) {
                result = "https://budget-guide.example/" + entry.getValue();
            }
        }
        return result;
    }

    /**
     * Инициализирует предупреждение
     *
     * @param deviceInfo сведения об устройстве для отображения ссылки на нужную страницу
     * @param prefs      для проверки того, задавал ли уже такой параметр пользователь
     */
    private void bindSettings(DeviceInfo deviceInfo, PreferenceStore prefs) {
        String targetDevice = deviceInfo.getModel().toLowerCase();
        // Overridden below when there is no help page, so the banner never shows on other devices.
        settingsConfigured = prefs.getBoolean("sync_settings_setted_up", false);
        String helpUrl = getHelpUrl(targetDevice);
        // Without a help page no text, button label or callback is set.
        if (helpUrl == null) {
            settingsConfigured = true;
            return;
        }
        Context context = getContext();
        setText(context.getString(R.string.sync__setting_warning_text));
        setActionBtnText(context.getString(R.string.set_up));
        // Returning true hides the banner, and the stored flag keeps show from displaying it
        // again; the key must match the one read above.
        setOnDismiss(() -> { // save, that user has set setting
            prefs.putBoolean2("sync_settings_setted_up", Boolean.TRUE);
            prefs.commit();
            return true;
        });
        // Returning false keeps the banner visible after the page is opened.
        setAction(() -> { // show article, which describes how to set sync setting
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl)));
            return false;
        });
    }

    /**
     * Отображает предупреждение лишь в том случае, если пользователь еще не отметил настройку
     * фоновой синхронизации.
     * Метод всегда должен вызываться после {@link #bindSettings}
     */
    @Override
    public void show() {
        if (!settingsConfigured)
            super.show();
    }
}
