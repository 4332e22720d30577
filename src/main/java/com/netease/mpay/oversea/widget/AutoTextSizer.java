/*
 * Shrinks a TextView's font so a long label fits a given pixel width, and if it still overflows,
 * splits it onto two lines at a non-breaking space. The two fixed-width entry points read their
 * width from a skin dimension and delegate to autoFitTextSize, which measures with the view's own
 * TextPaint, steps the size down, then calls breakTextAtSpace on the same paint. The paint's size
 * is changed during measuring, and the final size and text are written back to the view only at
 * the end.
 */
package com.netease.mpay.oversea.widget;

import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.common.log.Logger;

/**
 * 自适应TextView文字大小.
 */
public class AutoTextSizer {

    public static void autoFitText(String text, TextView textView) {
        autoFitTextSize(text, textView,
                SkinManager.getInstance().getDimensionOffsetById(R.dimen.netease_mpay_oversea__channel_text_view_size_89),
                12, 1.5f);
    }

    public static void autoFitRegionText(String text, TextView textView) {
        autoFitTextSize(text, textView,
                SkinManager.getInstance().getDimensionOffsetById(R.dimen.netease_mpay_oversea__view_region_width_90),
                12, 1.5f);
    }

    /**
     * Only text at least textMinLen long (in chars or bytes) that is at least as wide as viewWidth
     * is touched; the font never goes below 78% of its starting size.
     */
    public static void autoFitTextSize(String text, TextView textView, float viewWidth, int textMinLen, float originMinTextSizeRatio) {
        if (TextUtils.isEmpty(text) || textView == null || viewWidth <= 0) {
            return;
        }
        // Byte length counts multi-byte characters more than once, so a short CJK label can pass
        // the length check. With the usual UTF-8 default, five CJK characters are 15 bytes, which
        // reaches 12 even though the char count is 5.
        final int strLen = text.getBytes().length;
        // Skips only when both counts are below the threshold, e.g. "Hello" has 5 chars and 5
        // bytes, both under 12.
        if (text.length() < textMinLen && strLen < textMinLen) {
            return;
        }

        TextPaint textPaint = textView.getPaint();
        float textWidth = textPaint.measureText(text);
        float originTextSize = textPaint.getTextSize();
        float minTextSize = 0.78F * originTextSize;
        // A width exactly equal to viewWidth is not returned here and goes through resizing.
        if (textWidth < viewWidth) {
            return;
        }

        Logger.log("autoTextSize before:[" + text + "]"
                        + ", text width :" + textWidth
                        + ", text Length :" + text.length()
                        + ", viewWidth=" + viewWidth
                        + ", textSize:" + textPaint.getTextSize()
                        + ",minSize:" + minTextSize
        );
        float tempTextSize = originTextSize;
        // Each step removes a quarter of the allowed shrink. For a 40px font the floor is 31.2 and
        // the step is 2.2: 40, 37.8, 35.6, 33.4, then 31.2, since 33.4 is still above 33.2. So
        // there are at most four steps. The loop also ends early once the measured width fits.
        while (tempTextSize > 2 + minTextSize && textWidth > viewWidth) {
            tempTextSize -= (originTextSize - minTextSize) / 4;
            textPaint.setTextSize(tempTextSize);
            textWidth = textPaint.measureText(text);
            Logger.log("autoTextSize ， step： " + "textSize:" + tempTextSize + ", textWidth:" + textWidth);
        }

        String finalText = AutoTextSizer.breakTextAtSpace(text, viewWidth, textWidth, textPaint);

        // The stepped size is truncated to whole pixels before it is applied, e.g. 33.4 becomes
        // 33.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tempTextSize);
        textView.setText(finalText);
        Logger.log("autoTextSize ， final textSize:" + textView.getTextSize());
        Logger.log("autoTextSize after:[" + finalText + "]"
                        + ",text width :" + textWidth
                        + ", text Length :" + finalText.length()
                        + ", viewWidth=" + viewWidth
                        + ", textSize:" + textPaint.getTextSize()
        );
    }

    /**
     * Walks from the end of the text towards the start, cutting at each U+00A0. The first cut
     * whose left part measures under viewWidth becomes line one, and everything after that space
     * becomes line two; the second line is not measured. If no cut fits, or the text has no such
     * space, the text is returned unchanged.
     */
    private static String breakTextAtSpace(String text, float viewWidth, float textWidth, TextPaint textPaint) {
        String finalText = text;
        if (textWidth > viewWidth) {
            try {
                String breakText = finalText;
                for (int i = finalText.length() - 1; i >= 0; i--) {
                    char subChar = breakText.charAt(i);
                    if (subChar == '\u00a0') {
                        breakText = breakText.substring(0, i);
                        textWidth = textPaint.measureText(breakText);
                        if (textWidth < viewWidth) {
                            String strbefore = breakText;
                            // The tail is taken from the untouched input text, because breakText
                            // has already been truncated.
                            breakText = text.substring(i + 1);
                            finalText = strbefore + "\n" + breakText;
                            Logger.log("autoTextSize ， replace space:[" + finalText + "], subText:" + strbefore + ",textWidth:" + textWidth + ",viewWith:" + viewWidth);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        return finalText;
    }

}
