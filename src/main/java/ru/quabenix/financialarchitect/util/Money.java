/*
 * Formats and parses money held as whole kopecks, or hundredths, through one shared DecimalFormat
 * with a dot decimal separator, space grouping and two decimals. formatKopecks and parseKopecks
 * convert in opposite directions, and removeGroupingSeparator strips the spaces so formatted text
 * can be parsed back.
 */
package ru.quabenix.financialarchitect.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class Money {
    private static final DecimalFormat format;

    static {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(' ');
        format = new DecimalFormat("#,##0.00", symbols);
    }

    public static String formatKopecks(long kopecks) {
        // Example: 123456 becomes 1234.56, printed as "1 234.56".
        double value = kopecks * 0.01;
        return format.format(value);
    }

    public static String formatWithCurrency(long kopecks, String currency) {
        return formatKopecks(kopecks) + " " + currency;
    }

    public static String normalize(String input) {
        String result = "0.00";
        try {
            if (!input.isEmpty()) {
                // "1234.5" becomes "1 234.50"; grouped input such as "1 234" fails
                // Double.parseDouble and gives "0.00".
                result = format.format(Double.parseDouble(input));
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    public static long parseKopecks(String input) {
        long result = 0;
        try {
            if (!input.isEmpty()) {
                input = removeGroupingSeparator(input);
                // "1 234.56" loses its space and gives 123456, with Math.round absorbing floating
                // error in the multiplication; unparseable text leaves 0.
                result = Math.round(Double.parseDouble(input) * 100);
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    public static String removeGroupingSeparator(String value) {
        String separator = String.valueOf(format.getDecimalFormatSymbols().getGroupingSeparator());
        return value.replace(separator, "");
    }
}
