/*
 * Sets the package-private repository field of CategoryRecognitionRulesFragment. It must run
 * before the fragment restores its state.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.recognitionrules.ui;

import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRuleRepository;

public final class CategoryRecognitionRulesFragmentInjector {
  public static void injectRepository(CategoryRecognitionRulesFragment instance,
      CategoryRuleRepository repository) {
    instance.repository = repository;
  }
}
