/*
 * A dialog whose whole content is a ProgressBar built in code. The theme id passed in sets the
 * dialog's look, and onCreate sets the content before the dialog first shows.
 */
package com.elrarex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * A loading dialog: a spinner in a dialog of the given theme.
 */
public class HKDialogLoading extends Dialog {

	public HKDialogLoading(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(getContext()));
	}
}
