/*
 * Maps a diet code to one of three legend kinds, each with a label string and text style resource.
 */
package com.bralevik.ccfree.adapters.company.legends;

import android.content.Context;

import com.bralevik.ccfree.R;

public enum DietLegend {
    /**
     * Uses the one-argument constructor, so labelRes and styleRes keep their default of 0.
     */
    INVISIBLE(0),
    VEGAN(1, R.string.legend_v, R.style.LegendVegan),
    SOME_VEGAN(2, R.string.legend_sv, R.style.LegendSomeVegan);

    private int labelRes;
    private int styleRes;

    DietLegend(int value, int labelRes) {
        this(value);

        this.labelRes = labelRes;
    }

    DietLegend(int value) {
    }

    /**
     * Chains to the two-argument constructor, which chains to the one-argument one, so the label
     * is set before the style.
     */
    DietLegend(int value, int labelRes, int styleRes) {
        this(value, labelRes);

        this.styleRes = styleRes;
    }

    /**
     * 1 gives VEGAN and 2 gives SOME_VEGAN; any other code gives INVISIBLE.
     */
    public static DietLegend fromCode(int value) {
        switch (value) {
            case 1:
                return VEGAN;
            case 2:
                return SOME_VEGAN;
            default:
                return INVISIBLE;
        }
    }

    public int getStyleRes() {
        return styleRes;
    }

    public String getLabel(Context context) {
        return context.getString(labelRes);
    }
}
