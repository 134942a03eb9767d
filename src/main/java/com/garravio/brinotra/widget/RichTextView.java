/*
 * Builds one styled text from several segments, each with its own pixel size and colour taken from
 * resource ids.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 多段文字，每段各自的字号和颜色
 */
public class RichTextView extends TextView {

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** texts 各段文字，sizes 字号(R.dimen)，colors 颜色(R.color) */
    public void setText(String[] texts, int[] sizes, int[] colors) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < texts.length; i++) {
            int start = builder.length();
            builder.append(texts[i] == null ? "" : texts[i]);
            int end = builder.length();
            // sizes and colors may be shorter than texts, and segments past their end keep the
            // view's default. For example, texts {"12","积分"}, sizes {a}, colors {b,c}: 12 spans
            // 0–2 with size a and colour b, and 积分 spans 2–4 with colour c only.
            if (i < sizes.length) {
                builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(sizes[i])),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (i < colors.length) {
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(colors[i])),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(builder);
    }
}
