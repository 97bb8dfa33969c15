package com.fendario.android.lib.common.utils;

import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Marks every case-insensitive occurrence of query in text with HTML bold tags, keeping the
     * text's own case: ("Tower Bridge", "bri") gives {@code "Tower <b>Bri</b>dge"}.
     */
    public static String replaceQueryText(String text, String query) {
        if (text == null || query == null || query.length() == 0) {
            return text;
        }
        // quote makes regex characters literal, so "a.b" matches only "a.b". UNICODE_CASE extends
        // case folding beyond ASCII.
        Pattern pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        // $0 inserts the matched text itself, which keeps its original case.
        return pattern.matcher(text).replaceAll("<b>$0</b>");
    }
}
