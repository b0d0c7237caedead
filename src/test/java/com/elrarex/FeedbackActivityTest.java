/*
 * Drives the feedback screen through its form. submit() opens a fresh FeedbackActivity, fills the
 * contact and content fields, clicks commit and runs the main looper. The tests then check either
 * what the local server received and the success toast, or the status message shown and that
 * nothing was sent.
 */
package com.elrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.elrarex.ui.FeedbackActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedbackActivityTest extends AppTestBase {

	private FeedbackActivity submit(String contact, String text) {
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) a.findViewById(R.id.feedback_number)).setText(contact);
		((EditText) a.findViewById(R.id.feedback_content)).setText(text);
		a.findViewById(R.id.feedback_commit).performClick();
		idle();
		return a;
	}

	@Test
	public void sentWithAValidContact() throws Exception {
		// A mobile-number contact passes the check, so the form is sent and the screen finishes.
		FeedbackActivity a = submit("13800138000", "尺码偏小");
		waitFor(() -> server.feedback().size() == 1);
		Map<String, String> f = server.feedback().get(0);
		assertEquals("13800138000", f.get("contact"));
		assertEquals("尺码偏小", f.get("msg"));
		waitFor(a::isFinishing);
		assertEquals("提交成功", toast());
	}

	@Test
	public void missingContactOrEmptyTextIsRefused() throws Exception {
		// A contact that is not a phone number or mail address gets the contact prompt. An empty
		// text gets the content message.
		FeedbackActivity a = submit("not a contact", "尺码偏小");
		assertEquals("请留下联系方式，我们期待与您沟通^_^", ((TextView) a.findViewById(R.id.status_msg)).getText().toString());
		a = submit("me@example.com", "");
		assertEquals("内容不能为空", ((TextView) a.findViewById(R.id.status_msg)).getText().toString());
		// settle() gives any request time to arrive before asserting the server received none.
		settle();
		assertTrue(server.feedback().isEmpty());
	}
}
