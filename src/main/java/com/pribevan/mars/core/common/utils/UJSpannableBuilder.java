/*
 * Builds a SpannableStringBuilder holding one text, with underline, foreground-color and URL spans
 * over its full length as requested. The shorter overloads pass no color and no link.
 */
package com.pribevan.mars.core.common.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

public class UJSpannableBuilder {

    public static SpannableStringBuilder appendText(String text, boolean isUnderline) {
        return appendText(text, isUnderline, Color.TRANSPARENT);
    }
    
    public static SpannableStringBuilder appendText(String text, boolean isUnderline, int color) {
        return appendText(text, isUnderline, color, "");
    }

    public static SpannableStringBuilder appendText(String text, boolean isUnderline, int color, String link) {
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(text);
        if (isUnderline) {
            // SPAN_EXCLUSIVE_EXCLUSIVE leaves text inserted later at either edge outside the span.
            style.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Color.TRANSPARENT means "no color", so a fully transparent color can never be applied as
        // a span.
        if(color != Color.TRANSPARENT) {
        	style.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // An empty link means no URL span; a null link throws on equals.
        if(!link.equals("")) {
        	style.setSpan(new URLSpan(link), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return style;
    }
    

    
    /**
     * Returns null for every input.
     */
    public static Spannable displayEmoji(Drawable drawableEmoji, CharSequence text, int emojiLeftOffset, int emojiTopOffset) {
        return null;
    }
}
