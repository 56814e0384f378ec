/*
 * Passes on only notification texts that contain a number shaped like a money amount and do not
 * contain the word kod or код as a separate word.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.filter;

import java.util.regex.Pattern;

import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;

public class AmountPatternFilter implements NotificationFilter {
    /**
     * Whitespace must come before the digits: " 1 250,00" matches, but a bare "250" at the very
     * start does not.
     */
    private final Pattern amountPattern = Pattern.compile(".*(\\s+(\\d{0,3}[\\s,]?)+\\d{1,3}[,.]?\\d{0,2}).*", Pattern.CASE_INSENSITIVE);
    private final Pattern codePattern = Pattern.compile(".*(\\W(kod|код)\\W|^(kod|код)\\W).*", Pattern.CASE_INSENSITIVE);

    public AmountPatternFilter() {
    }

    // True when the text has no amount or mentions a code
    @Override
    public boolean excludes(NotificationMessage message) {
        return !amountPattern.matcher(message.getSubtext()).find() ||
                codePattern.matcher(message.getSubtext()).find();
    }
}
