/*
 * Resolves a fixed set of string keys to localized Android string resources and falls back to the
 * key itself for anything unmapped. The key-to-resource map is static and filled once when the
 * class loads. Strings are read from the context returned by LocaleContextWrapper.wrapWithLocale.
 */
package ru.quabenix.financialarchitect.services;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;

public class ResourceStringResolver implements StringResolver {
    private final static Map<String, Integer> resourceIds = new HashMap<>();

    private final Context appContext;

    static {
        resourceIds.put("operational", R.string.operatingAccounts);
        resourceIds.put("savings", R.string.savingAccounts);
        resourceIds.put("credit", R.string.debts__credit_card_list);
        resourceIds.put("accountRuleSkip", R.string.accountRecognitionRuleSkip);
        resourceIds.put("categoryRuleAlwaysChoose", R.string.categoryRecognitionRuleAlwaysAsk);
        resourceIds.put("categoryRuleSkip", R.string.categoryRecognitionRuleSkip);
        resourceIds.put("creditCategory", R.string.debts__credit_category);
        resourceIds.put("creditCardCategory", R.string.debts__credit_card_category);
        resourceIds.put("creditCardCommissionCategory", R.string.debts__credit_card_commission_category);
    }

    public ResourceStringResolver(Context baseContext) {
        this.appContext = LocaleContextWrapper.wrapWithLocale(baseContext);
    }

    @Override
    public String resolve(String key) {
        Integer resId = resourceIds.get(key);
        if (resId != null) {
            return appContext.getString(resId);
        }
        // Unmapped keys pass through unchanged: resolve("savings") yields the savingAccounts
        // resource text, while resolve("other") yields "other".
        return key;
    }

    @Override
    public String resolveFormat(String key, Object... args) {
        Integer resId = resourceIds.get(key);
        if (resId != null) {
            return appContext.getString(resId, args);
        }
        // An unmapped key is used as the format pattern, so a key holding % placeholders is
        // formatted directly and a malformed one makes String.format throw.
        return String.format(key, args);
    }
}
