/*
 * Submits invite codes on NumberActivity and reads the PromptFragment each answer shows. prompts()
 * lists the PromptFragments currently attached. submit() counts them, enters a code, taps commit
 * and waits for one more, returning the last one. Each answer's prompt is thus told apart from
 * earlier ones still held by the fragment manager. The codes cover a first use leading to
 * ShakeActivity, a second code whose prompt only closes, a repeated code, an unknown code and a
 * logged-out submit.
 */
package com.elrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.elrarex.fragment.PromptFragment;
import com.elrarex.ui.NumberActivity;
import com.elrarex.ui.ShakeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NumberActivityTest extends AppTestBase {
	/**
	 * Set by each test before the helpers read it.
	 */
	private NumberActivity a;

	private List<PromptFragment> prompts() {
		List<PromptFragment> found = new ArrayList<>();
		List<Fragment> all = a.getSupportFragmentManager().getFragments();
		if (all != null) for (Fragment f : all) if (f instanceof PromptFragment) found.add((PromptFragment) f);
		return found;
	}

	/** Enters the code, taps commit and returns the prompt the answer showed. */
	private PromptFragment submit(String code) throws Exception {
		int before = prompts().size();
		((EditText) a.findViewById(R.id.number)).setText(code);
		a.findViewById(R.id.commit_number).performClick();
		// Waits for the count to grow, because the prompt appears only after the server answers.
		waitFor(() -> prompts().size() > before);
		List<PromptFragment> p = prompts();
		return p.get(p.size() - 1);
	}

	private static String text(PromptFragment p, int id) {
		return ((TextView) p.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void inviteCodes() throws Exception {
		login("inviter");
		a = Robolectric.buildActivity(NumberActivity.class).setup().get();

		((EditText) a.findViewById(R.id.number)).setText("");
		a.findViewById(R.id.commit_number).performClick();
		// An empty code is refused on the spot: a toast, and settle() confirms no prompt turns up
		// later.
		idle();
		assertEquals("邀请码不能为空", toast());
		settle();
		assertTrue(prompts().isEmpty());

		PromptFragment p = submit("8888");
		assertEquals("邀请成功", toast());
		assertEquals("邀请成功！摇一摇赢取代金券，快去试试手气吧。", text(p, R.id.propmt_content));
		p.getView().findViewById(R.id.confirm).performClick();
		assertEquals(ShakeActivity.class.getName(), nextStarted().getComponent().getClassName());

		// A different valid code gets its own message, and its confirm starts nothing.
		p = submit("2015");
		assertEquals("邀请成功！您已获得新用户专享礼遇，到店出示即可。", text(p, R.id.propmt_content));
		p.getView().findViewById(R.id.confirm).performClick();
		idle();
		assertNull(nextStarted());
		// The prompt removes itself on confirm.
		assertTrue(!p.isAdded());

		// The first code again is refused, with its own toast and prompt text.
		p = submit("8888");
		assertEquals("已经领取过了", toast());
		assertEquals("您已经使用过这个邀请码了", text(p, R.id.propmt_content));

		p = submit("1234");
		assertEquals("邀请码无效，请核对后重新输入", text(p, R.id.propmt_content));
	}

	@Test
	public void loggedOutPromptClosesWithoutListener() throws Exception {
		a = Robolectric.buildActivity(NumberActivity.class).setup().get();
		PromptFragment p = submit("8888");
		// Without a login the code is not checked; the prompt's confirm only closes it.
		assertEquals("邀请验证账号失败功", toast());
		assertEquals("我知道了", ((TextView) p.getView().findViewById(R.id.confirm)).getText().toString());
		p.getView().findViewById(R.id.confirm).performClick();
		idle();
		assertTrue(!p.isAdded());
	}
}
