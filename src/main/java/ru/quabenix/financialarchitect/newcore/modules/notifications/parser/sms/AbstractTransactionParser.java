/*
 * Base for parsers that read transactions from notification messages. Subclasses supply an ordered
 * array of MessagePattern rules through createRules; findMatch walks that array and returns the
 * first non-null ParseResult. The rules are held by a soft reference and rebuilt after collection.
 * Helpers turn amount text into long values through Money.parseKopecks and date text into epoch
 * milliseconds, and matches decides from the title or body whether a message belongs to this
 * parser.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import ru.quabenix.financialarchitect.util.Money;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;

public abstract class AbstractTransactionParser {

    private final String prefix;
    private Set<String> names, categories;

    /**
     * Static, so it is shared by every parser instance; soft references let the formats be
     * reclaimed under memory pressure.
     */
    private static final HashMap<String, SoftReference<DateFormat>> dateFormatCache = new HashMap<>();
    private SoftReference<MessagePattern[]> cachedRules = new SoftReference<>(null);

	public AbstractTransactionParser(String prefix) {
		this.prefix = prefix;
	}

    /**
     * Rebuilds the rules through createRules when the soft reference has been cleared, so
     * subclasses may be asked for them more than once.
     */
    private MessagePattern[] loadRules() {
        MessagePattern[] rules = cachedRules.get();
        if (rules == null) {
            rules = createRules();
            cachedRules = new SoftReference<>(rules);
        }
        return rules;
    }

    private long parseCleaned(String clean) {
        // Strips whitespace and apostrophes used as digit grouping, so "1 234.50" becomes
        // "1234.50" before parsing.
        return Money.parseKopecks(clean.replaceAll("[\\s']",""));
    }

    public Set<String> getCategories() {
        return categories;
    }

    public Set<String> getNames() {
        return names;
    }

    protected abstract MessagePattern[] createRules();

    /**
     * The order of the createRules array matters, because the first matching rule wins; null means
     * no rule matched.
     */
    public ParseResult findMatch(NotificationMessage sms) throws Exception {
        MessagePattern[] rules = loadRules();
        for (MessagePattern r: rules) {
            final ParseResult spend = r.match(sms);
            if (spend != null)
                return spend;
        }
        return null;
    }

	public String withPrefix(String commentTemplate) {
		return prefix + " " + commentTemplate;
	}

	/**
	 * Treats a comma as the decimal mark: "1 234,56" becomes "1 234.56" and then "1234.56". A null
	 * input gives 0.
	 */
	public long parseDecimal(String num) {
        if (num == null) return 0;
        return parseCleaned(num.replace(',', '.'));
	}

    public long parseDate(String format, String date) {
        return parseDateWithLocale(format, date, null);
    }

    public long parseDateWithLocale(String format, String date, Locale locale) {
        try {
            SoftReference<DateFormat> fmtRef = dateFormatCache.get(date);
            DateFormat fmt = fmtRef != null ? fmtRef.get() : null;
            if (fmt == null) {
                fmt = locale == null ? new SimpleDateFormat(format) : new SimpleDateFormat(format, locale);
                fmtRef = new SoftReference<>(fmt);
                dateFormatCache.put(format, fmtRef);
            }
            // A ParseException is rethrown unchecked through sneakyThrow, so callers get it
            // without a throws clause.
            return fmt.parse(date).getTime();
        } catch (ParseException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Treats a comma as digit grouping and drops it: "1,234.56" becomes "1234.56". A null input
     * gives 0.
     */
    public long parseAmount(String group) {
        if (group == null) return 0;
        return parseCleaned((group.replace(",", "")));
    }

	public AbstractTransactionParser setCategories(String... categories) {
		// Each call replaces the previous set rather than adding to it; setNames works the same
		// way.
		this.categories = new HashSet<String>();
		Collections.addAll(this.categories, categories);
		return this;
	}

	public AbstractTransactionParser setNames(String... names) {
		this.names = new HashSet<String>();
        Collections.addAll(this.names, names);
		return this;
	}

	/**
	 * With a title, only categories is consulted; without one, the whole body must equal a name. A
	 * null set accepts everything, so a parser with neither set matches every message.
	 */
	public boolean matches(NotificationMessage sms) {
		if (sms.getTitle() != null) {
			return categories == null || categories.contains(sms.getTitle());
		}
		return names == null || names.contains(sms.getBody());
	}

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked exception passes through unchanged;
        // the RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
