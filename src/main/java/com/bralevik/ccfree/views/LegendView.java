/*
 * A text view that shows a legend whose text and color come from a LegendType, or hides itself
 * when the type is NONE.
 */
package com.bralevik.ccfree.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralevik.ccfree.R;

public class LegendView extends TextView {

	public static enum LegendType {

		VEGAN(R.string.legend_v),
		SOME_VEGAN(R.string.legend_sv),
		VEGETARIAN(R.color.legend_green, R.string.legend_vt),
		CPOF(R.string.legend_cpof),
		NONE(0);

		private final int colorRes;
		private final int textRes;

		/**
		 * Types given only text use the default legend color.
		 */
		private LegendType(int textRes) {
			this(R.color.legend_default, textRes);
		}

		private LegendType(int colorRes, int textRes) {
			this.colorRes = colorRes;
			this.textRes = textRes;
		}
	}


	public LegendView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LegendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public void setLegend(LegendType legend) {
		// Returning here means NONE's zero text resource is never looked up.
		if (legend == LegendType.NONE) {
			setVisibility(GONE);
			return;
		}

		// Needed because an earlier NONE may have left the view GONE.
		setVisibility(VISIBLE);
		setText(getContext().getText(legend.textRes));
		setTextColor(getContext().getResources().getColor(legend.colorRes));
	}
}
