/*
 * A dialog fragment that reads its texts from a static holder rather than from arguments.
 * onCreateDialog drops the window title. onCreateView inflates the prompt layout, hides the second
 * content line, copies the holder's texts and shows or hides cancel with its divider. onClick
 * passes the pressed button to the listener as a boolean.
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

/**
 * Prompt dialog with a title, content and one or two buttons. The texts are read from the static
 * builder when the view is created, so callers fill builder before show; values stay there for
 * later prompts.
 * With no listener set, either button just closes the prompt.
 */
public class PromptFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Example: after one prompt sets isOnlyConfirm to false and changes canceltext, the next
	 * prompt also shows cancel with that text unless its caller resets them.
	 */
	public static Builder builder = new Builder();

	private OnDialogItemClikListener listener;

	/** The callers show it on the same manager themselves. */
	public PromptFragment(FragmentManager fm) {
	}

	public void setOnDialogItemClike(OnDialogItemClikListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must contain every id looked up below; a missing one makes findViewById
		// return null and the calls after it throw.
		View view = inflater.inflate(R.layout.shake_prompt_dialog_layout, container, false);
		TextView title = (TextView) view.findViewById(R.id.propmt_title);
		TextView content = (TextView) view.findViewById(R.id.propmt_content);
		view.findViewById(R.id.propmt_content2).setVisibility(View.GONE);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		Button confirm = (Button) view.findViewById(R.id.confirm);
		View dev = view.findViewById(R.id.dev);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);

		title.setText(builder.title);
		content.setText(builder.content);
		confirm.setText(builder.confirmtext);
		// isOnlyConfirm hides the divider and the cancel button.
		if (builder.isOnlyConfirm) {
			dev.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
		} else {
			dev.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.VISIBLE);
			// canceltext is applied only when cancel is visible.
			cancel.setText(builder.canceltext);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// With a listener set, the fragment does not dismiss itself; the listener must close it.
		if (listener == null) {
			dismiss();
			return;
		}
		switch (v.getId()) {
		case R.id.cancel:
			listener.DialogItemClik(false);
			break;
		case R.id.confirm:
			listener.DialogItemClik(true);
			break;
		}
	}

	public static class Builder {
		public String title = "提示信息";
		public String content = "";
		/** true shows only the confirm button; false shows cancel as well. */
		public boolean isOnlyConfirm = true;
		public String canceltext = "取消";
		public String confirmtext = "确定";
	}

	public interface OnDialogItemClikListener {
		public void DialogItemClik(boolean isConfirm);
	}
}
