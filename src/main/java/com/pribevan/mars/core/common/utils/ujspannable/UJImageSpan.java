/*
 * Draws an image span's drawable vertically centred on the midline of the surrounding text's font,
 * using the drawable's own bounds height.
 */
package com.pribevan.mars.core.common.utils.ujspannable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class UJImageSpan extends ImageSpan {

    public UJImageSpan(Drawable d ){
        super(d);
    }

    /**
     * 重写该方法是为了将图片相其他文字居中对齐
     */
    @Override
    public void draw(Canvas canvas,
                     CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable b = getDrawable();

        canvas.save();

        Paint.FontMetrics fm = paint.getFontMetrics();
        float fontHeight = b.getBounds().height();
        float fontDescent = fm.descent;
        float fontAscent = fm.ascent;
        // y is the baseline and ascent is negative, so with ascent -20, descent 5 and a 10-pixel
        // drawable the top lands at y - 7.5 - 5 = y - 12.5.
        canvas.translate(x, y + (fm.descent + fm.ascent) / 2 - fontHeight / 2);
        b.draw(canvas);
        canvas.restore();
    }


}
