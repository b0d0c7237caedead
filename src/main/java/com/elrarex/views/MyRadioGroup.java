/*
 * Keeps a single checked RadioButton among buttons nested anywhere below the group. Buttons are
 * hooked when a child is added, by walking that child's tree. Each hooked button reports when it
 * becomes checked, and check() then unchecks the previous button and notifies the listener.
 */
package com.elrarex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit at any depth (for example in rows of a few buttons).
 * Buttons are found when a view is added to the group; exactly one is checked at a time.
 */
public class MyRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		public void onCheckedChanged(MyRadioGroup group, int checkedId);
	}

	private OnCheckedChangeListener mListener;
	private RadioButton mChecked;
	private int mCheckedId = View.NO_ID;
	/**
	 * True while check() unchecks the old button, so that change is not handled as a new
	 * selection.
	 */
	private boolean mProtect;

	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecks are ignored; a button only becomes the selection when it turns checked.
			if (mProtect || !isChecked) {
				return;
			}
			check((RadioButton) buttonView);
		}
	};

	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

	public int getCheckedRadioButtonId() {
		return mCheckedId;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Only the tree present at this moment is walked, so buttons added later inside an already
		// added child are not hooked.
		register(child);
	}

	private void register(View v) {
		if (v instanceof RadioButton) {
			RadioButton button = (RadioButton) v;
			button.setOnCheckedChangeListener(mChildListener);
			// A button already checked becomes the selection; if several are, the last one walked
			// wins.
			if (button.isChecked()) {
				check(button);
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				register(g.getChildAt(i));
			}
		}
	}

	private void check(RadioButton button) {
		// Checking the current button again unchecks nothing and only notifies the listener again.
		if (mChecked != null && mChecked != button) {
			mProtect = true;
			mChecked.setChecked(false);
			mProtect = false;
		}
		mChecked = button;
		// Stays NO_ID until the first check.
		mCheckedId = button.getId();
		if (mListener != null) {
			mListener.onCheckedChanged(this, mCheckedId);
		}
	}
}
