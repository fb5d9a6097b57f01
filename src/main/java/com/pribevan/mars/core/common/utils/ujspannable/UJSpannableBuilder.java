/*
 * Builds styled text step by step on one SpannableStringBuilder: text, and a placeholder for each
 * icon, is appended, and each style call spans everything appended so far.
 */
package com.pribevan.mars.core.common.utils.ujspannable;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

public class UJSpannableBuilder {
    private SpannableStringBuilder _spannableStringBuilder;

    public UJSpannableBuilder() {
        _spannableStringBuilder = new SpannableStringBuilder();
    }

    public UJSpannableBuilder appendText(String str) {
        _spannableStringBuilder.append(str);
        return  this;
    }

    public UJSpannableBuilder appendUnderline() {
        UnderlineSpan span = new UnderlineSpan();
        // The span runs from 0 to the current length, so it styles all earlier text, not only the
        // last append; the exclusive flags keep text appended afterwards outside it.
        _spannableStringBuilder.setSpan(span, 0, _spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public UJSpannableBuilder appendURL(String url) {
        URLSpan span = new URLSpan(url);
        _spannableStringBuilder.setSpan(span, 0, _spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public UJSpannableBuilder appendColor(int color) {
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        _spannableStringBuilder.setSpan(span, 0, _spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public UJSpannableBuilder appendIcon(Drawable drawable) {
        // The bounds must be set here because UJImageSpan.draw takes its height from them.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        UJImageSpan span = new UJImageSpan(drawable);
        int start = _spannableStringBuilder.length();
        String smile = "[smile]";
        _spannableStringBuilder.append(smile);
        // The image span covers the placeholder characters, so the image is drawn in their place.
        _spannableStringBuilder.setSpan(span, start, start + smile.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder build() {
        // Returns the builder held by this object, so later appends through this object still
        // change it.
        return _spannableStringBuilder;
    }

    public static Spannable displayEmoji(Drawable faceIcon, CharSequence code,
                                         int start, int end){
        return null;
    }
}
