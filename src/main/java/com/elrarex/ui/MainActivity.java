/*
 * Switches content_frame between sections and records the chosen one in section. Both a returning
 * activity result and late network answers check that field. Sections that need the server first
 * put a loading fragment in the frame. They then replace it with the answer or, on any failure,
 * with the local DBManager copy. The DBManager opened in setViewByXml is closed in onDestroy.
 */
package com.elrarex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.Gson;
import com.elrarex.R;
import com.elrarex.base.BaseActivity;
import com.elrarex.base.ExitApplication;
import com.elrarex.baseurl.Constant;
import com.elrarex.beans.UpdateVo;
import com.elrarex.db.DBManager;
import com.elrarex.fragment.CheckLoginFragment;
import com.elrarex.fragment.CollectFragment;
import com.elrarex.fragment.HomeFragment;
import com.elrarex.fragment.PromptFragment;
import com.elrarex.fragment.SubscribeFragment;
import com.elrarex.fragment.VIPFragment;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.views.LoadingFragment;

import org.json.JSONObject;

/**
 * The hub: a row of section entries over content_frame. Home, bookings, favourites and coupons
 * show in content_frame (the last three ask for a login first); category, nearby, shake and the
 * personal center are their own screens. Extras: "isfrom" 1 opens the coupons, 2 the bookings;
 * "update" (the UserInit answer) shows the update prompt.
 */
public class MainActivity extends BaseActivity {
	/**
	 * The request codes only tell the two screens apart; onActivityResult treats both alike.
	 */
	private static final int REQUEST_ME = 1;
	private static final int REQUEST_SHAKE = 2;

	/**
	 * The last section asked for; showSection overwrites it on every switch, and late answers are
	 * checked against it.
	 */
	private int section = Constant.HOME;
	private DBManager manager;

	@Override
	public void setViewByXml() {
		setContentView(R.layout.activity_main_layout);
		manager = new DBManager(this);
	}

	@Override
	public void findViewByID(Bundle savedInstanceState) {
		findViewById(R.id.main_home).setOnClickListener(this);
		findViewById(R.id.main_category).setOnClickListener(this);
		findViewById(R.id.main_nearby).setOnClickListener(this);
		findViewById(R.id.main_book).setOnClickListener(this);
		findViewById(R.id.main_like).setOnClickListener(this);
		findViewById(R.id.main_coupon).setOnClickListener(this);
		findViewById(R.id.main_shake).setOnClickListener(this);
		findViewById(R.id.main_me).setOnClickListener(this);
	}

	@Override
	public void content() {
		// The value is 0 when the extra is absent, which keeps the home section.
		int isfrom = getIntent().getIntExtra("isfrom", 0);
		if (isfrom == Constant.FROMCOUPON) {
			section = Constant.COUPON_;
		} else if (isfrom == Constant.FROMBOOK) {
			section = Constant.BOOK;
		}
		showSection(section);
		String update = getIntent().getStringExtra("update");
		if (update != null) {
			showUpdate(update);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_home:
			showSection(Constant.HOME);
			break;
		case R.id.main_category:
			startActivity(new Intent(this, CategoryActivity.class));
			break;
		case R.id.main_nearby:
			startActivity(new Intent(this, LocationActivity.class));
			break;
		case R.id.main_book:
			showSection(Constant.BOOK);
			break;
		case R.id.main_like:
			showSection(Constant.LIKE);
			break;
		case R.id.main_coupon:
			showSection(Constant.COUPON_);
			break;
		case R.id.main_shake:
			startActivityForResult(new Intent(this, ShakeActivity.class), REQUEST_SHAKE);
			break;
		case R.id.main_me:
			startActivityForResult(new Intent(this, MeActivity.class), REQUEST_ME);
			break;
		}
	}

	/** Back from the personal center, the shake or a login: the section is shown again. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The user may have logged in or out in the meantime, so the section is rebuilt and the
		// login check is run again.
		showSection(section);
	}

	private void showSection(int which) {
		section = which;
		// A stored user id of "$" means the user is logged out.
		boolean loggedOut = "$".equals(utils.getUserId());
		switch (which) {
		case Constant.BOOK:
			if (loggedOut) {
				show(new CheckLoginFragment(Constant.BOOK, "登录后可查看您预约的商品", true));
			} else {
				load("UserAction/book", Constant.BOOK);
			}
			break;
		case Constant.LIKE:
			if (loggedOut) {
				show(new CheckLoginFragment(Constant.LIKE, "登录后可查看您收藏的商品", true));
			} else {
				load("UserAction/favourites", Constant.LIKE);
			}
			break;
		case Constant.COUPON_:
			// Coupons need only the login check; their content comes from VIPFragment, not from
			// load.
			show(loggedOut ? new CheckLoginFragment(Constant.COUPON_, "登录后可查看您的优惠券", true)
					: new VIPFragment());
			break;
		default:
			show(new HomeFragment());
			break;
		}
	}

	private void show(Fragment fragment) {
		// commitAllowingStateLoss lets the replace run from a network callback after the state was
		// saved, where commit would throw.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commitAllowingStateLoss();
	}

	/**
	 * The bookings or favourites come from the server; when that fails, from the local copy, as
	 * MyBookActivity falls back. An answer that arrives after another section was chosen is dropped.
	 */
	private void load(String path, final int which) {
		RequestParams params = new RequestParams();
		params.put("u_id", utils.getUserId());
		params.put("DName", info.imei);
		params.put("token", utils.getToken());
		// onStart puts the loading fragment in the frame at once, and each later callback replaces
		// it.
		AFHttpClient.get(path, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				show(LoadingFragment.newInstance());
			}

			@Override
			public void onSuccess(int statusCode, final JSONObject response) {
				// which was captured when the request was made. If the user has since chosen
				// another section, the answer is dropped so it cannot overwrite the newer section.
				if (isFinishing() || section != which) {
					return;
				}
				// Only a status equal to Constant.SUCCESS shows the answer; any other code falls
				// back to the local copy.
				new Constant().InvalidCode(response.optInt("status"), new Constant.Invalid() {
					@Override
					public void invalid(int code) {
						if (code != Constant.SUCCESS) {
							showCached(which);
						} else if (which == Constant.BOOK) {
							show(new SubscribeFragment(response));
						} else {
							show(new CollectFragment(response));
						}
					}
				}, MainActivity.this);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (!isFinishing() && section == which) {
					showCached(which);
				}
			}

			@Override
			public void onFinish() {
				// onFinish means no answer came at all, so the local copy is the only content left
				// to show.
				if (!isFinishing() && section == which) {
					showCached(which);
				}
			}
		});
	}

	private void showCached(int which) {
		if (which == Constant.BOOK) {
			show(new SubscribeFragment(manager.getBooks(utils.getUserId())));
			return;
		}
		// CollectFragment keeps the last answer in a static field, which wins over a list: clear it.
		new CollectFragment((JSONObject) null);
		show(new CollectFragment(manager.getCollects(utils.getUserId())));
	}

	/** The update prompt, as MeActivity shows it. */
	private void showUpdate(String update) {
		// update holds the JSON text of the UserInit answer.
		final UpdateVo vo = new Gson().fromJson(update, UpdateVo.class);
		// No prompt is shown unless hasNewVersion is 1 and a non-empty download URL is given.
		if (vo.getHasNewVersion() != 1 || vo.getDownloadUrl() == null
				|| "".equals(vo.getDownloadUrl())) {
			return;
		}
		final PromptFragment pf = new PromptFragment(getSupportFragmentManager());
		if (vo.getForceUpdate() == 0) {
			// builder is a static shared by all prompts, so isOnlyConfirm is set in both branches
			// to override whatever an earlier prompt left.
			PromptFragment.builder.isOnlyConfirm = false;
			PromptFragment.builder.canceltext = "稍后再说";
		} else {
			PromptFragment.builder.isOnlyConfirm = true;
		}
		PromptFragment.builder.confirmtext = "立即更新";
		PromptFragment.builder.title = "更新提示";
		if (vo.getDesc() != null && !"".equals(vo.getDesc())) {
			PromptFragment.builder.content = vo.getDesc();
		} else {
			PromptFragment.builder.content = "您有新版本需要更新";
		}
		pf.setOnDialogItemClike(new PromptFragment.OnDialogItemClikListener() {
			@Override
			public void DialogItemClik(boolean isConfirm) {
				if (isConfirm) {
					// The URL opens in whichever app handles ACTION_VIEW for it.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vo.getDownloadUrl())));
				}
				// The dialog is dismissed after either button.
				pf.dismiss();
			}
		});
		pf.show(getSupportFragmentManager(), "dialog");
	}

	/** Back closes an overlay on the back stack first; otherwise it leaves the app. */
	@Override
	public void onBackPressed() {
		// An entry exists only if something was added with addToBackStack; show() never adds one.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
		} else {
			// Leaves through ExitApplication rather than finishing only this activity.
			ExitApplication.getInstance(this).exit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in setViewByXml.
		manager.closeDB();
	}
}
