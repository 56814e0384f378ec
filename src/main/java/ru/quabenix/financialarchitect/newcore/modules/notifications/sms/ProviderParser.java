/*
 * Adapts a RuleProvider subclass to the AbstractTransactionParser rule model. The provider is
 * created reflectively on first use and held through a soft reference. createRules turns each
 * provider handler into a rule: the rule converts the message to MessageDetails, runs the handler
 * and reads the returned JSON into an OperationBuilder. After the handler rules, it appends one
 * rule for each provider regex.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.sms;

import com.google.gson.Gson;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.common.functional.Mapper;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;
import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.OperationBuilder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;

public class ProviderParser extends AbstractTransactionParser {
    /**
     * Held softly, so the garbage collector may clear the provider under memory pressure, and
     * getProvider then builds a fresh instance.
     */
    private SoftReference<RuleProvider> providerRef;
    private final Class<?> providerClass;

    public <T extends RuleProvider> ProviderParser(String name, Class<T> provider) {
        super(name);
        this.providerClass = provider;
    }

    /**
     * The message body goes to setSender, which MessageDetails discards, so handlers see only the
     * subtext and the receipt time.
     */
    private static MessageDetails toDetails(NotificationMessage msg) {
        MessageDetails details = new MessageDetails();
        {
            details.setSender(msg.getBody());
            details.setText(msg.getSubtext());
            details.setTimestamp(msg.getReceivedAt());
        }
        return details;
    }

    /**
     * Creates the provider with Class.newInstance, which needs an accessible no-argument
     * constructor. Any exception is printed, and the method returns null when no instance exists.
     */
    private RuleProvider getProvider() {
        if (providerRef == null || providerRef.get() == null)
            try {
                this.providerRef = new SoftReference<>(
                        (RuleProvider) this.providerClass.newInstance()
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        return this.providerRef == null
                ? null : this.providerRef.get();
    }

    @Override
    protected MessagePattern[] createRules() {
        RuleProvider provider = getProvider();
        Map<String, Mapper<MessageDetails, JSONObject>> givenHandlers = provider.getHandlers();
        List<Pattern> regPatterns = provider.getPatterns();
        // The base RuleProvider returns null from getPatterns, which is treated here as no
        // patterns.
        if (regPatterns == null)
            regPatterns = new ArrayList<>();
        // Handler rules fill the first slots and pattern rules the rest, through one shared index.
        // With 2 handlers and 3 patterns the array has 5 slots: handlers at 0–1 and patterns at
        // 2–4. Handler order follows the map's iteration order.
        MessagePattern[] rules = new MessagePattern[regPatterns.size() + givenHandlers.size()];
        int index = 0;

        for (Map.Entry<String, Mapper<MessageDetails, JSONObject>> entry : givenHandlers.entrySet()) {
            final Mapper<MessageDetails, JSONObject> handler = entry.getValue();
            rules[index] = new MessagePattern(
                    (m, x) -> {
                        // A null from the handler gives a null result. Otherwise the JSON is
                        // turned into text, read by Gson into an OperationBuilder, and built.
                        JSONObject handled = handler.apply(toDetails(x));
                        return handled == null ? null
                                : new Gson().fromJson(
                                handled.toString(),
                                OperationBuilder.class
                        ).build();
                    }
            );
            index++;
        }

        for (Pattern reg : regPatterns) {
            // Only the source string of each Pattern is passed on, so any flags it was compiled
            // with are not carried over.
            rules[index] = MessagePattern.create(reg.pattern());
            ++index;
        }

        return rules;
    }
}
