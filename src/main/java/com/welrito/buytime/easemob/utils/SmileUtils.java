package com.welrito.buytime.easemob.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * The project ships no emoticon images, so the text is returned as plain spannable text.
 */
public class SmileUtils {
    /**
     * The context is unused; each call returns a new spannable wrapping the text.
     */
    public static Spannable getSmiledText(Context context, String text) {
        return new SpannableString(text);
    }
}
