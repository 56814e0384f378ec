/*
 * Holds one settings row's title, icon resource and tap action; runAction invokes the action only
 * when it is non-null, so a null action leaves the row doing nothing.
 */
package ru.quabenix.financialarchitect.ui.settings;

public class SettingsItem {

    private final String title;
    private final Runnable action;
    private final int iconRes;

    public SettingsItem(String title, Runnable action, int iconRes) {
        this.title = title;
        this.action = action;
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void runAction() {
        if (action != null) action.run();
    }
}
