/*
 * Shows a prompt dialog with a title, content, a second description line and either one or two
 * buttons, all texts taken from the public builder. The texts are saved in onSaveInstanceState and
 * read back in onCreate, so a prompt the system rebuilds shows the same words. Button taps are
 * passed to an OnDialogItemClikListener, and every teardown of the view calls the
 * ShowShareDialogListener. Page start and end are reported to Umeng analytics.
 */
package com.elrarex.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elrarex.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Confirm/cancel prompt; newInstance keeps the latest instance in a static field.
 */
public class OrderPromptFragment extends DialogFragment implements
		OnClickListener {

	/**
	 * Page name reported to analytics, here the simple class name.
	 */
	private String tag = getClass().getSimpleName();
	private OnDialogItemClikListener listener;
	/**
	 * Must be filled before the view is created, because onCreateView reads it only once.
	 */
	public Builder builder = new Builder();
	private TextView desc;
	private static OrderPromptFragment dialog;

	public static OrderPromptFragment newInstance(FragmentManager fm,
			ShowShareDialogListener listener) {
		// Each call makes a new dialog with the caller's fm and listener.
		dialog = new OrderPromptFragment(fm,listener);
		return dialog;
	}

	/** Used by the system to rebuild a shown prompt; its texts come back from the saved state. */
	public OrderPromptFragment() {
	}

	private FragmentManager fm;
     private ShowShareDialogListener dismissListener;
	private OrderPromptFragment(FragmentManager fm,ShowShareDialogListener listener) {
		this.fm = fm;
		this.dismissListener=listener;
	}

	/**
	 * Shows the prompt newInstance made last, under the tag "dialog", through this instance's fm;
	 * it does nothing before newInstance has been called.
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
		// The array order (title, content, desc, cancel text, confirm text) must match the order
		// written in onSaveInstanceState.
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
		View view = inflater.inflate(R.layout.order_prompt_dialog_layout,
				container, false);
		TextView title = (TextView) view.findViewById(R.id.propmt_title);
		TextView content = (TextView) view.findViewById(R.id.propmt_content);
		desc = (TextView) view.findViewById(R.id.propmt_content2);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		Button confirm = (Button) view.findViewById(R.id.confirm);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		View v = view.findViewById(R.id.dev);
		title.setText(builder.title);
		content.setText(builder.content);
		desc.setText(builder.desc);
		// isOnlyConfirm is true by default, which hides the divider and the cancel button.
		if (builder.isOnlyConfirm) {
			v.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			confirm.setText(builder.confirmtext);
		} else {
			if (!v.isShown())
				v.setVisibility(View.VISIBLE);
			if (!cancel.isShown())
				cancel.setVisibility(View.VISIBLE);
			confirm.setText(builder.confirmtext);
			cancel.setText(builder.canceltext);
		}
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Drops the window title so only the inflated layout is shown.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	public interface OnDialogItemClikListener {
		public void DialogItemClik(boolean isconfirm);
	}

	public interface ShowShareDialogListener {
		public void showDialog();
	}
	/**
	 * An inner class, so each prompt owns its own texts; desc has no setter and is set directly.
	 */
	public class Builder {
		public String title = "提示信息";
		public String content = "";
		public String desc;
		public boolean isOnlyConfirm = true;
		public String canceltext = "取消";
		public String confirmtext = "确定";

		public void setDialogTitle(String title) {
			this.title = title;
		}

		public void setDialogContent(String content) {
			this.content = content;
		}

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

	@Override
	public void onClick(View v) {
		// A prompt the system rebuilt has no listener: either button just closes it.
		if (listener == null) {
			dismiss();
			return;
		}
		// Passes true for confirm and false for cancel; the prompt stays open until something
		// dismisses it.
		switch (v.getId()) {
		case R.id.cancel:
			listener.DialogItemClik(false);
			break;
		case R.id.confirm:
			listener.DialogItemClik(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Asks dismissListener, if any, to show its dialog each time this view is torn down.
		if (dismissListener != null)
			dismissListener.showDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause bracket each visible period for analytics.
		MobclickAgent.onPageStart(tag);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
	}

}
