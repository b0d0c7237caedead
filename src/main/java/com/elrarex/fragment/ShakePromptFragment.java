/*
 * A titled prompt dialog with one or two buttons. Its texts come from the public builder, which
 * callers fill before showing it. newInstance stores the caller's FragmentManager and a listener
 * that is told each time the dialog view is destroyed; setOnDialogItemClike installs the handler
 * for button taps. The builder's texts and button mode go into the saved state and are read back
 * in onCreate, so a rebuilt prompt shows the same texts. Page start and end are reported to the
 * analytics agent on resume and pause.
 */
package com.elrarex.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elrarex.R;
import com.umeng.analytics.MobclickAgent;

public class ShakePromptFragment extends DialogFragment implements
		View.OnClickListener {
	private OnDialogItemClikListener listener;
	/**
	 * The simple class name, used as the page name in the analytics calls.
	 */
	private String tag = getClass().getSimpleName();

	/**
	 * onCreateView reads the builder once, so callers must set its fields before the view is
	 * created.
	 */
	public Builder builder = new Builder();
	/**
	 * The latest instance. newInstance makes a new one on every call, with the caller's
	 * FragmentManager and listener.
	 */
	private static ShakePromptFragment dialog;
	private FragmentManager fm;
	private ShowShareDialogListener dismissListener;
	private TextView desc;

	public static ShakePromptFragment newInstance(FragmentManager fm,
			ShowShareDialogListener listener) {
		dialog = new ShakePromptFragment(fm, listener);
		return dialog;
	}

	/** Used by the system to rebuild a shown prompt; its texts come back from the saved state. */
	public ShakePromptFragment() {
	}

	private ShakePromptFragment(FragmentManager fm,
			ShowShareDialogListener listener) {
		this.fm = fm;
		this.dismissListener = listener;
	}

	/**
	 * Shows the most recent instance from newInstance, which may not be this one, through this
	 * instance's FragmentManager.
	 */
	public void showDialog() {
		if (dialog != null) {
			dialog.show(fm, "dialog");
		}
	}

	public void setOnDialogItemClike(OnDialogItemClikListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The array is read in the order onSaveInstanceState writes it: title, content, desc,
		// cancel text, confirm text.
		if (savedInstanceState != null && savedInstanceState.containsKey("builder")) {
			String[] b = savedInstanceState.getStringArray("builder");
			builder.title = b[0];
			builder.content = b[1];
			builder.desc = b[2];
			builder.canceltext = b[3];
			builder.confirmtext = b[4];
			builder.isOnlyConfirm = savedInstanceState.getBoolean("isOnlyConfirm");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray("builder", new String[] { builder.title, builder.content,
				builder.desc, builder.canceltext, builder.confirmtext });
		outState.putBoolean("isOnlyConfirm", builder.isOnlyConfirm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shake_prompt_dialog_layout,
				container, false);

		TextView title = (TextView) view.findViewById(R.id.propmt_title);

		TextView content = (TextView) view.findViewById(R.id.propmt_content);

		desc = (TextView) view.findViewById(R.id.propmt_content2);

		Button cancel = (Button) view.findViewById(R.id.cancel);

		Button confirm = (Button) view.findViewById(R.id.confirm);

		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);

		// The view with id dev is hidden along with cancel in one-button mode and shown in
		// two-button mode.
		View v = view.findViewById(R.id.dev);

		title.setText(builder.title);
		content.setText(builder.content);
		desc.setText(builder.desc);
		// In one-button mode only the confirm text is used; canceltext is ignored.
		if (builder.isOnlyConfirm) {

			v.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);

			confirm.setText(builder.confirmtext);

		} else {
			// The inflated view is not attached yet, so isShown is false here and both views end
			// up visible.
			if (!(v.isShown())) {
				v.setVisibility(View.VISIBLE);
			}
			if (!(cancel.isShown())) {
				cancel.setVisibility(View.VISIBLE);
			}
			confirm.setText(builder.confirmtext);
			cancel.setText(builder.canceltext);

		}

		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Removes the window title so only the inflated layout appears; this has to happen before
		// the dialog's content is set, so it is done right after creation.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// A prompt the system rebuilt has no listener: either button just closes it.
		if (listener == null) {
			dismiss();
			return;
		}
		switch (v.getId()) {
		case R.id.cancel:
			// Cancel reports false and confirm reports true.
			listener.DialogItemClik(false);
			break;
		case R.id.confirm:
			listener.DialogItemClik(true);
			break;
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Every time the dialog view is torn down, it notifies the owner, if any, through showDialog.
		if (dismissListener != null)
			dismissListener.showDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
	}

	/**
	 * The defaults give a one-button prompt with empty content and a null desc.
	 */
	public class Builder {
		public String title = "提示信息";
		public String content = "";
		public boolean isOnlyConfirm = true;// 确认或，确认取消
		public String canceltext = "取消";
		public String confirmtext = "确定";
		public String desc;

		public void setDialogTitle(String title) {
			this.title = title;
		}

		public void setDialogContent(String content) {
			this.content = content;
		}

		/**
		 * true means confirm only; false shows both buttons.
		 */
		public void setIsConfirm(boolean isconfi) {
			this.isOnlyConfirm = isconfi;
		}

		public void setConfimtext(String text) {
			this.confirmtext = text;
		}

		public void setCanceltext(String text) {
			this.canceltext = text;
		}

	}

	/**
	 * isConfirm is true for the confirm button and false for cancel.
	 */
	public interface OnDialogItemClikListener {
		public void DialogItemClik(boolean isConfirm);

	}

	/**
	 * Implemented by the owner, which hears of each view teardown through showDialog.
	 */
	public interface ShowShareDialogListener {
		public void showDialog();
	}
}
