/*
 * String helpers that capitalize the first letter of each word, join objects with a delimiter and
 * produce hex MD5 digests.
 */
package ru.quabenix.financialarchitect.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

public class StringUtils {

    public static String capitalizeWords(String words) {
        if (TextUtils.isEmpty(words)) {
            return words;
        }
        char[] array = words.toCharArray();
        StringBuilder builder = new StringBuilder();
        // Only the first letter after the start or after whitespace is raised, and other letters
        // keep their case: "hello wORLD" gives "Hello WORLD" and "(abc" gives "(Abc".
        boolean capitalizeNext = true;
        for (char c : array) {
            if (capitalizeNext && Character.isLetter(c)) {
                builder.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            builder.append(c);
        }
        return builder.toString();
    }

    public static String join(final String delimiter, final Object... objs) {
        // Every element must be non-null, since joinList calls toString on each.
        return joinList(delimiter, Arrays.asList(objs));
    }

    public static String joinList(final String delimiter, final List<Object> objs) {
        StringBuilder sb = new StringBuilder();
        // The delimiter goes only between elements, so "-" with a and b gives "a-b".
        for (int i = 0; i < objs.size(); ++i) {
            sb.append(objs.get(i).toString());
            if (i != objs.size() - 1) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }

    public static String md5(String input) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII input depends
            // on that encoding.
            digest.update(input.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF reads the byte as unsigned, and zero padding keeps two hex
                // digits per byte, giving 32 characters for the 16-byte digest.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
