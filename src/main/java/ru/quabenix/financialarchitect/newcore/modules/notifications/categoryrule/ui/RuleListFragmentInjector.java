/*
 * Sets the list fragment's repository field, which onRestoreState and deleteRule read, so it has
 * to run before the fragment restores state.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.ui;

import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRepository;

public final class RuleListFragmentInjector {
    public static void injectRepository(RuleListFragment instance, AccountRecognitionRepository repository) {
        instance.repository = repository;
    }
}
