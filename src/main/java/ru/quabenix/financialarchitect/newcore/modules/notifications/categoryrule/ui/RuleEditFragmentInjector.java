/*
 * Sets the fragment's repository field, which loadRule, saveRule, deleteRule and createBinding
 * read, so it has to run before any of those are used.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.ui;

import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRepository;

public final class RuleEditFragmentInjector {
    public static void injectRepository(RuleEditFragment instance, AccountRecognitionRepository repository) {
        instance.repository = repository;
    }
}
