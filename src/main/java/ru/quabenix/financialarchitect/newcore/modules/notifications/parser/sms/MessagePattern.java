/*
 * Matches the subtext of a NotificationMessage against one regular expression and turns a
 * successful match into a ParseResult through a callback given at construction. match runs the
 * optional preprocessor, requires the whole processed text to match, then passes the Matcher to
 * the two-argument callback (which also gets the message) or else to the one-argument one. A null
 * return means no match. The static helpers build String-to-String preprocessors, and chain
 * composes several into one.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;

public class MessagePattern {
    // Arabic Unicode block
    private static final int[][] ARABIC_RANGES = new int[][] {
            {0x0600, 0x06FF}
    };

    /**
     * Null only after the message-only constructor, which makes match skip regex matching
     * altogether.
     */
    private final Pattern pattern;
    private final Function<Matcher, ParseResult> matcherFunction;
    private final BiFunction<Matcher, NotificationMessage, ParseResult> biMatcherFunction;
    private final Function<String, String> preprocessor;

    /**
     * The callback here receives a null Matcher and the raw message, and no preprocessor is set.
     */
    public MessagePattern(BiFunction<Matcher, NotificationMessage, ParseResult> biMatcherFunction) {
        this.pattern = null;
        this.matcherFunction = null;
        this.biMatcherFunction = biMatcherFunction;
        this.preprocessor = null;
    }

    public MessagePattern(String pattern, BiFunction<Matcher, NotificationMessage, ParseResult> biMatcherFunction) {
        this(pattern, null, biMatcherFunction);
    }

    public MessagePattern(String pattern, Function<Matcher, ParseResult> matcherResultFunction) {
        this(pattern, null, matcherResultFunction);
    }

    public MessagePattern(String pattern, Function<String, String> preprocessor, BiFunction<Matcher, NotificationMessage, ParseResult> biMatcherFunction) {
        this.pattern = Pattern.compile(pattern);
        this.preprocessor = preprocessor;
        this.matcherFunction = null;
        this.biMatcherFunction = biMatcherFunction;
    }

    public MessagePattern(String pattern, Function<String, String> preprocessor, Function<Matcher, ParseResult> matcherResultFunction) {
        this.pattern = Pattern.compile(pattern);
        this.preprocessor = preprocessor;
        this.matcherFunction = matcherResultFunction;
        this.biMatcherFunction = null;
    }

    public static Function<String, String> chain(final List<Function<String, String>> changers) {
        return new Function<String, String>() {
            @Override
            public String apply(String s) throws Exception {
                for (Function<String, String> changer : changers) {
                    s = changer.apply(s);
                }
                return s;
            }
        };
    }

    // Replaces each character of the Arabic block with a backslash-u hex escape
    public static Function<String, String> escapeNonLatin() {
        return new Function<String, String>() {
            @Override
            public String apply(String s) {
                StringBuilder escapedText = new StringBuilder();

                for (char ch : s.toCharArray()) {
                    boolean found = false;
                    for (int[] range : ARABIC_RANGES) {
                        // Only chars inside ARABIC_RANGES are escaped; other non-Latin text passes
                        // through unchanged.
                        if (range[0] <= ch && ch <= range[1]) {
                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        // toHexString gives lowercase digits without padding, so char 0x0627
                        // becomes a backslash, u and 627: three digits, not four.
                        escapedText.append("\\u").append(Integer.toHexString(ch));
                    } else {
                        escapedText.append(ch);
                    }
                }
                return escapedText.toString();
            }
        };
    }

    // Replaces special Unicode space characters with a plain space
    public static Function<String, String> normalizeSpaces() {
        return new Function<String, String>() {
            @Override
            public String apply(String s) {
                // Each listed char becomes one space, so U+200B, which has no width, turns into a
                // visible space; tabs and U+00A0 are not in the set and stay.
                return s.replaceAll("[\u180E\u2000\u2001\u2002\u2003\u2004\u2005\u2006\u2007\u2008" +
                        "\u2009\u200A\u200B\u202F\u205F\u3000]", " ");
            }
        };
    }

    public static MessagePattern create(String pattern) {
        return new MessagePattern(pattern, new Function<Matcher, ParseResult>() {
            @Override
            public ParseResult apply(Matcher matcher) {
                // Matched, with no data sets: the caller learns only that the whole text fit the
                // pattern.
                return ParseResult.ofMatched();
            }
        });
    }

    // Leaves the text as it is
    public static Function<String, String> noPreprocessing() {
        return new Function<String, String>() {
            @Override
            public String apply(String s) {
                return s;
            }
        };
    }

    public static Function<String, String> flattenNewlinesToDoubleSpaces() {
        return new Function<String, String>() {
            @Override
            public String apply(String s) {
                // \r\n must be replaced before \n, or "a\r\nb" would keep its \r; "a\r\nb\nc"
                // gives "a  b  c", and a lone \r stays.
                return s.replace("\r\n", "  ").replace("\n", "  ");
            }
        };
    }

    public static Function<String, String> flattenNewlinesToSpaces() {
        return new Function<String, String>() {
            @Override
            public String apply(String s) {
                return s.replace("\r\n", " ").replace('\n', ' ');
            }
        };
    }

    public static Function<String, String> removeNewlines() {
        return new Function<String, String>() {
            @Override
            public String apply(String s) {
                // "a\r\nb" becomes "ab", so words on either side join with no gap; a lone \r is
                // kept.
                return s.replace("\r\n", "").replace("\n", "");
            }
        };
    }

    public ParseResult match(NotificationMessage msg) throws Exception {
        String text = msg.getSubtext();

        if (preprocessor != null) {
            // Preprocessing only affects the regex path; the message-only callback gets the
            // message, not this text.
            text = preprocessor.apply(text);
        }

        if (pattern == null) {
            return biMatcherFunction.apply(null, msg);
        } else {
            Matcher matcher = pattern.matcher(text);

            // matches() needs the entire text to fit, not a substring, so any extra leading or
            // trailing text fails.
            if (!matcher.matches()) return null;

            // No constructor sets both callbacks, so at most one branch applies.
            if (biMatcherFunction != null) {
                return biMatcherFunction.apply(matcher, msg);
            } else if (matcherFunction != null) {
                return matcherFunction.apply(matcher);
            }
            // Reached only when the callback given to the constructor was null.
            return null;
        }
    }
}
