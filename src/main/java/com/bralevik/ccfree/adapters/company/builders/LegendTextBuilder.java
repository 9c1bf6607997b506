/*
 * Collects label texts into one spannable string, each with its own text appearance and followed
 * by a space, then sets the result on a TextView. CompanyItemBuilder appends its labels through
 * appendStyled and calls into once.
 */
package com.bralevik.ccfree.adapters.company.builders;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

/**
 * Used to build a legend, add labels and add spaces in one text view.
 */
public final class LegendTextBuilder {
    private static final String SPACE = " ";

    private final Context context;
    private final SpannableStringBuilder builder;

    public LegendTextBuilder(Context context) {
        this.context = context;

        builder = new SpannableStringBuilder();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final LegendTextBuilder appendStyled(String text, int styleRes) {
        builder.append(text);

        TextAppearanceSpan span = new TextAppearanceSpan(context, styleRes);

        // The span covers only the text just appended. For a builder holding "V " (length 2),
        // appending "SV" gives length 4, so the span runs from 2 to 4, and the space appended next
        // stays outside it.
        builder.setSpan(span, builder.length() - text.length(), builder.length(),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        appendSpace();

        return this;
    }

    public final LegendTextBuilder appendSpace() {
        builder.append(SPACE);

        return this;
    }

    /**
     * Binds SpannableStringBuilder to TextView.
     *
     * @param textView TextView instance
     */
    public final void into(TextView textView) {
        textView.setText(builder);
    }
}
