/*
 * Sets the package-private repository field of RecognitionRuleEditFragment. It must run before
 * onPrepare loads a stored rule or any menu action uses the repository.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.recognitionrules.ui;

import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRuleRepository;

public final class RecognitionRuleEditFragmentInjector {
  public static void injectRepository(RecognitionRuleEditFragment instance,
      CategoryRuleRepository repository) {
    instance.repository = repository;
  }
}
