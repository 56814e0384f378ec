/*
 * Base for rule sets used by ProviderParser. Subclasses fill the handlers map with mappers from
 * MessageDetails to JSON and may override getPatterns to add regexes.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.sms;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quabenix.financialarchitect.common.functional.Mapper;
import ru.quabenix.financialarchitect.util.Money;

public abstract class RuleProvider {
    protected Map<String, Mapper<MessageDetails, JSONObject>> handlers;
    private String sourceName;

    /**
     * Stores the given operation codes as a JSON array under the "operations" key, replacing any
     * earlier value there.
     */
    public static void putOperations(JSONObject json, Byte... operations) throws JSONException {
        json.put("operations", new JSONArray(Arrays.asList(operations)));
    }

    public RuleProvider(String sourceName) {
        this.handlers = new HashMap<>();
        this.sourceName = sourceName;
    }

    /**
     * The default of null means the provider supplies handlers only.
     */
    public List<Pattern> getPatterns() {
        return null;
    }

    public Map<String, Mapper<MessageDetails, JSONObject>> getHandlers() {
        return handlers;
    }

    /**
     * Joins the source name and the string with one space; source "Card" and "*1234" give "Card
     * *1234".
     */
    public String withSourcePrefix(String givenString) {
        return sourceName + " " + givenString;
    }

    protected long parseAmount(String amountStr) {
        return Money.parseKopecks(amountStr);
    }
}
