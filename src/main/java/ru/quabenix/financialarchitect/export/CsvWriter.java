/*
 * Accumulates CSV text in memory: addRow strips unsupported characters, quotes each value and ends
 * the row, and toString returns every row added so far.
 */
package ru.quabenix.financialarchitect.export;

import java.util.regex.Pattern;

/**
 * Utility class for writing CSV files. Provides support for escaping values
 * and removes unsupported characters.
 */
public class CsvWriter {
    /**
     * Strips control characters other than whitespace and format characters, private-use
     * characters and non-ASCII symbols; letters, digits, whitespace, currency signs, ASCII
     * punctuation and '=' survive.
     */
    private final Pattern sanitizePattern = Pattern.compile(
            "[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\p{Sc}\\p{Punct}\\s=]");
    private final String separator;
    private final String lineEnd;
    private final StringBuilder builder;

    public CsvWriter(String separator, String lineEnd, String charset) {
        this.separator = separator;
        this.lineEnd = lineEnd;

        builder = new StringBuilder();

        // Output in any charset other than UTF-8 starts with a quoted sep= row, e.g. "sep=," for a
        // comma separator.
        if(!"UTF-8".equals(charset)) {
            addRow("sep=" + separator);
        }
    }

    public void addRow(String... values) {
        boolean added = false;

        for(String value : values) {
            value = sanitizePattern.matcher(value).replaceAll("");

            if(added)
                builder.append(separator);

            // Each value is passed to the matcher above, so none may be null; inner quotes are
            // doubled, so a"b becomes "a""b".
            builder.append('"').append(value.replace("\"", "\"\"")).append('"');
            added = true;
        }

        builder.append(lineEnd);
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
