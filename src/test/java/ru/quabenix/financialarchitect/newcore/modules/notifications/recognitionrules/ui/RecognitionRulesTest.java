/*
 * Signs in a Pro user on the Messages screen and opens the rules screen on its second page. It
 * inserts a rule for the key "APTEKA" straight into the repository of the category rules fragment.
 * It then edits that rule in its form and saves it, and passes once the repository resolves the
 * key to the category picked in the form. Each test starts an ApiServer and publishes its base URL
 * in the api.baseUrl system property before sign-in, and stops the server afterwards.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.recognitionrules.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRule;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRuleRepository;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.subscription2.ProHost;
import ru.quabenix.financialarchitect.types.OperationType;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.Screens;
import server.ApiServer;

/** A category rule changed in its form decides the category of the next message with its key. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionRulesTest {
    private ApiServer server;

    @Before
    public void startServer() {
        ProHost.freshDevice();
        server = ApiServer.start(0);
        System.setProperty("api.baseUrl", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aCategoryRuleEditedInItsFormPicksTheCategoryForItsKey() {
        Application app = RuntimeEnvironment.getApplication();
        // Both setup flags are committed before sign-in, so the first-run SMS and push setup
        // prompts do not open over the Messages screen.
        PreferenceStore.getInstance(app).putBoolean2("messages__sms_configured", true)
                .putBoolean2("messages__notification_configured", true).commit();
        MainActivity main = ProHost.signIn(ProHost.user(server, "enabled", "admin", 30 * ProHost.DAY), R.id.messages);
        Screens.menu(main, "showRules");
        ContainerActivity rules = Screens.opened(main);
        ((ViewPager) rules.findViewById(R.id.pager)).setCurrentItem(1);
        CategoryRuleRepository repository = ProHost.find(rules, CategoryRecognitionRulesFragment.class).repository;

        // an expense rule for the shop of bank messages: "always choose" the category
        CategoryRule rule = new CategoryRule();
        rule.setKey("APTEKA");
        // The rule starts on the repository's alwaysChooseCategory, so the test expects its form
        // to open with alwaysAsk ticked and waits for that.
        rule.setCategory(repository.alwaysChooseCategory);
        rule.setCategoryType(OperationType.Expense.getCode());
        // blockingAwait lets the insert finish before the list is polled for the key.
        repository.insertRule(rule).blockingAwait();
        Screens.awaitText(rules, "APTEKA");
        Screens.click(rules, "APTEKA");
        ContainerActivity form = Screens.opened(rules);
        CheckBox alwaysAsk = form.findViewById(R.id.alwaysAsk);
        Screens.await(alwaysAsk::isChecked);
        // Unticking alwaysAsk comes before the category is picked, so the saved rule holds
        // "Transport" instead of the always-choose category.
        alwaysAsk.performClick();
        Screens.pick(form.findViewById(R.id.category), "Transport");
        Screens.menu(form, "save");

        // Saving completes asynchronously, so the key is polled until it resolves; only the second
        // lookup's title is checked.
        Screens.await(() -> repository.findCategoryForKey("APTEKA") != null);
        assertEquals("Transport", repository.findCategoryForKey("APTEKA").getTitle());
    }
}
