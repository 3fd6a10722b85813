/*
 * Checks mobile numbers with one pattern; isValidPhone first reduces the text to its digits, then
 * applies the same check.
 */
package com.dranevex.yixuedai.util;

import java.util.regex.Pattern;

public class RuleUtil {

    /**
     * matches needs the whole text to fit, so 12 digits or a leading +86 fail.
     */
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    /**
     * A mainland mobile number: 11 digits starting 13 to 19. The text is taken as it is; callers
     * strip the grouping spaces first.
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /**
     * Same rule for a number as typed or picked from the phone's contacts: spaces, dashes and other
     * non-digits are dropped first, as they are when the number is sent.
     */
    public static boolean isValidPhone(String phone) {
        // Example: "138-1234 5678" becomes "13812345678" and passes; "+86 13812345678" keeps the
        // 86, gives 13 digits and fails.
        return phone != null && isPhoneNumber(phone.replaceAll("\\D", ""));
    }
}
