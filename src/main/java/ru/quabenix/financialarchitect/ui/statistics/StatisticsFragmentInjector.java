/*
 * Gives StatisticsFragment the HistoryLoader its filter menus read accounts from; call it before
 * the menu is built.
 */
package ru.quabenix.financialarchitect.ui.statistics;

import ru.quabenix.financialarchitect.core.features.accounts.HistoryLoader;

public final class StatisticsFragmentInjector
{
    public static void setSettings(StatisticsFragment fragment, HistoryLoader settings)
    {
        fragment.settings = settings;
    }
}
