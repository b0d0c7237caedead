/*
 * A TextView subclass with no behaviour of its own; both constructors only pass their arguments on
 * to TextView.
 */
package com.elrarex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrokeTextView extends TextView {

	public StrokeTextView(Context context) {
		super(context);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
