/*
 * Shows one product loaded from "SingleView/<pid>" and lets the user book a try-on at a nearby
 * store. content() starts loadData, which puts a loading fragment in the container, then either
 * maps the JSON into SingleProduct and swaps in DetailViewFragment, or shows a retry fragment. The
 * booking button toggles an OrderDetailFragment on the back stack. Its selection callback checks
 * the phone and calls sendBooking, which posts to "UserAction/book" and offers a share dialog on
 * success. The static orderPanelOpen and the isback flag are shared between these callbacks to
 * track the panel and a back-key exit.
 */
package com.elrarex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarex.R;
import com.elrarex.base.BaseActivity;
import com.elrarex.base.BaseApplication;
import com.elrarex.baseurl.Constant;
import com.elrarex.beans.SingleProduct;
import com.elrarex.beans.SingleProductStore;
import com.elrarex.debug.BuildConfig;
import com.elrarex.fragment.DetailViewFragment;
import com.elrarex.fragment.HKDialogLoading;
import com.elrarex.fragment.OrderDetailFragment;
import com.elrarex.fragment.OrderPromptFragment;
import com.elrarex.fragment.PromptFragment;
import com.elrarex.fragment.RefreachFragment;
import com.elrarex.fragment.ShareFragment;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.utils.LoginVerification;
import com.elrarex.views.LoadingFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ItemDetailActivity extends BaseActivity {
	public static final String COMMODITY_ID = "commodity_id";

	public String pid;
	/**
	 * product and loadedProduct end up as the same object in parseHttpResult; product stays null
	 * until a load succeeds, and the booking button checks it before opening the panel.
	 */
	public SingleProduct product;
	private TextView orderBuy,orderBuyLayout;
	private LinearLayout order_layout,me_sub;
	private SingleProduct loadedProduct;
	private  OrderDetailFragment fragment;
	/**
	 * Set by onKeyDown and cleared after each order selection; while true, a selection sends no
	 * booking.
	 */
	private boolean isback;
	public static String color;
	static boolean flag;
	/**
	 * Static, so its value is kept across instances of this activity rather than reset per screen.
	 */
	public static boolean orderPanelOpen=false;
	public boolean isOrderBuy = false;;
	@Override
	public void onClick(View v) {
	}

	@Override
	public void content() {
		loadData();
	}

	@Override
	public void setViewByXml() {
		setContentView(R.layout.content_container);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		setTitle("返回");
	}

	/**
	 * Returns true after launching LoginActivity with request code 100 because the stored user id
	 * equals "$"; the caller then skips the booking flow. Any other id returns false and booking
	 * proceeds.
	 */
	private boolean checkIsLogin() {
		boolean isIntent = false;
		String userid = utils.getUserId();
		if ("$".equals(userid)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 100);
			isIntent = true;
		}
		return isIntent;
	}

	@Override
	public void findViewByID(Bundle savedInstanceState) {
		// The product id comes from the "pid" extra and is used both as a request parameter and in
		// the request path in loadData.
		pid = getIntent().getStringExtra("pid");
		orderBuy = (TextView) findViewById(R.id.order_buy_button);
		orderBuyLayout = (TextView) findViewById(R.id.order_buy_list);
		order_layout = (LinearLayout) findViewById(R.id.order_buy);
		
		orderBuyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ItemDetailActivity.this, MyBookActivity.class);
				startActivity(intent);
			}
		});
		me_sub = (LinearLayout) findViewById(R.id.me_sub);
		me_sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		orderBuy.setText("预约试衣");
		orderBuy.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// 当前是否登录
				if (!checkIsLogin()) {
					// The panel opens only when it is not already open and the product has loaded;
					// otherwise the else branch closes it.
					if(!orderPanelOpen&&product != null){
						orderBuy.setText("确认预约");
						fragment = new OrderDetailFragment(loadedProduct,
								new OrderDetailFragment.OnOrderSelectedListener() {
							
							@Override
							public void onOrderSelected(String color, String size,
									String storeid,String phone,boolean iscloss) {
						orderBuy.setText("预约试衣");
						
						// No booking is sent when the panel reports it was closed (iscloss) or the
						// back key set isback.
						if(iscloss||isback){
							
						}else{
								if(phone!=null&&LoginVerification.verificationPhone(phone)){
									// The chosen store is looked up by storeid in the product's
									// near-store map, and its reserve range, as a string, becomes
									// the booking's date range.
									SingleProductStore store=product.getNearStores().get(storeid);
									sendBooking(color, size, storeid, phone,store.getReserveRange()+"");	
								}
								
								else{
									
									// Without a valid phone a confirm-only prompt is shown; its
									// text is set through the static PromptFragment.builder fields
									// before show.
									final  PromptFragment phonePrompt = new PromptFragment(getSupportFragmentManager());
									PromptFragment.builder.isOnlyConfirm = true;
									PromptFragment.builder.title = "提示信息";
									PromptFragment.builder.content = "对不起，为了更好的为顾客在线下服务，您必须填写手机号，并且请正确填写您的手机号谢谢！同时也请您放心我们绝对不会泄露您的手机号，谢谢！";
									PromptFragment.builder.confirmtext = "我知道了";
									phonePrompt.setOnDialogItemClike(new PromptFragment.OnDialogItemClikListener() {

										@Override
										public void DialogItemClik(
												boolean isConfirm) {
											if(isConfirm){
												BuildConfig.debug("确定");
												phonePrompt.dismissAllowingStateLoss();
											}
										}
									});
									phonePrompt.show(getSupportFragmentManager(), "dialog");
								}
						}
						// Both flags are reset after every selection, so the next tap reopens the
						// panel.
						orderPanelOpen=false;
						isback=false;
						}

						});
						
						FragmentManager fm = getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						// The panel is added on top of the detail fragment rather than replacing
						// it. Its back-stack entry "dialog" lets popBackStack in the else branch
						// remove only the panel.
						ft.setCustomAnimations(R.anim.order_detail_ext_out, R.anim.order_detial_ext_in);
						ft.addToBackStack("dialog").add(R.id.container, fragment).commitAllowingStateLoss();
						orderPanelOpen=true;
					}
					else{
						// Marks the open fragment before popping it off the back stack, which
						// removes the panel added above.
						fragment.setIsOrderBuy(true);
						FragmentManager fm = getSupportFragmentManager();
						fm.popBackStack();
					}
				}
			}
		});
	}
	private void sendBooking(String color,String size,String storeid,String phone,String date) {
		
		
		RequestParams params = null;
		boolean flag = false;
		String couponTypes = "";
		int lastType = -1;
		try {
			// Builds a comma-terminated list of discount types that skips only consecutive
			// repeats: types 1,1,2,1 give "1,2,1,". Any exception, such as a null discount list,
			// is swallowed, and whatever was built so far is sent.
			int size1 = product.getDiscounts().size();
			for (int i = 0; i < size1; i++) {
				int discountType = product.getDiscounts().get(i).getType();
				if (discountType == lastType) {
					continue;
				} else {
					couponTypes += discountType + ",";
				}
				lastType = discountType;
			}
		} catch (Exception e) {
		}
		if (flag) {
		} else {
			params = new RequestParams();
			params.put("DName", info.imei);
			params.put("u_id", utils.getUserId());
			params.put("token", utils.getToken());
			params.put("bookRange", date);
			params.put("color",color);
			params.put("size", size);
			params.put("cnid", BaseApplication.getChannel());
			params.put("bookPhone", phone);
			try {
				// The brand name is URL-encoded as UTF-8 before being added; if encoding throws,
				// the brand is left out.
				params.put("brand",URLEncoder.encode(product.getBrandName(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.put("couponTypes", couponTypes);
			params.put("storeid", storeid);
			params.put("pID", product.getpID());

		}

		// Posts the booking. On SUCCESS an OrderPromptFragment offers "分享" (share), which opens
		// ShareFragment for the loaded product, and "确定" (OK), which only dismisses the prompt.
		AFHttpClient.post("UserAction/book", params,new JsonHttpResponseHandler() {

			private HKDialogLoading dialogLoading;
			private int status;

			@Override
			public void onStart() {
				dialogLoading = new HKDialogLoading(ItemDetailActivity.this,R.style.HKDialog);
				dialogLoading.show();
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				status = response.optInt("status");
				new Constant().InvalidCode(status, new Constant.Invalid() {
					@Override
					public void invalid(int status) {
						switch (status) {
						case Constant.SUCCESS:
							if (!isFinishing()) {
								final OrderPromptFragment shareDialog = OrderPromptFragment.newInstance(
										getSupportFragmentManager(), 
										new OrderPromptFragment.ShowShareDialogListener() {
									
									@Override
									public void showDialog() {
									}
								});
								
								shareDialog.builder.isOnlyConfirm = false;
								shareDialog.builder.title = "预约成功";
								shareDialog.builder.content = "1、请到“我的预约“页面查看商品预留时间，记得在有效期限内到店试衣购买哦 ";
								shareDialog.builder.confirmtext = "分享";
								shareDialog.builder.desc = "2、如有优惠，记得到店购买时展示SVIP卡或代金券，美衣点点帮亲省钱^_^";
								shareDialog.builder.canceltext = "确定";

								shareDialog.setOnDialogItemClike(new OrderPromptFragment.OnDialogItemClikListener() {

									@Override
									public void DialogItemClik(boolean isConfirm) {
										shareDialog.dismissAllowingStateLoss();
										if(isConfirm){
											ShareFragment shareFragment = new ShareFragment(loadedProduct);
											shareFragment.show(getSupportFragmentManager(), "dialog");
										}
									}
								});

								shareDialog.show(getSupportFragmentManager(), "dialog");
							}
							break;
						}
						// The loading dialog is dismissed after the switch for every status, not
						// only for success.
						if (!isFinishing()) {
							dialogLoading.dismiss();
						}
					}
				}, ItemDetailActivity.this);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (!isFinishing()) {
					dialogLoading.dismiss();
					showNotify("预订失败",false);
				}
			};

			@Override
			public void onFinish() {
				if (!isFinishing()) {
					dialogLoading.dismiss();
					showNotify("网络错误",false);
				}
			}

		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The share item opens ShareFragment for the loaded product; any other item, including up,
		// finishes the activity.
		if (item.getItemId() == R.id.action_share) {
			ShareFragment shareDialog = new ShareFragment(loadedProduct);
			shareDialog.show(getSupportFragmentManager(), "dialog");
		} else {
			finish();
		}
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem arg0) {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("productID", pid);
		params.put("DName", info.imei);
		params.put("u_id", utils.getUserId());
		params.put("token", utils.getToken());
		// Sent as height, then width, joined by "x".
		params.put("resolution", info.screenSizeHeight + "x"
				+ info.screenSizeWidth);
		// The stored point is split on commas; the first part is sent as lat and the second as
		// lon, only when there are exactly two parts, e.g. "31.2,121.5" gives lat 31.2 and lon
		// 121.5.
		String str = utils.getPoint();
		String[] points = str.split(",");
		System.out.println(points + ":  " + str);
		if (null != points && points.length == 2) {
			params.put("lon", points[1]);
			params.put("lat", points[0]);
		}
		AFHttpClient.get("SingleView/" + pid, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						// The container shows a LoadingFragment until a later callback replaces it
						// with the detail view or the retry view.
						FragmentTransaction ft = getSupportFragmentManager()
								.beginTransaction();
						LoadingFragment fragment = LoadingFragment
								.newInstance();
						ft.replace(R.id.container, fragment);
						ft.commit();
					}

					@Override
					public void onSuccess(int statusCode, final JSONObject response) {
						
						// FAIL and REQUEST_ERROR show the retry view and SUCCESS parses the
						// response; any other status leaves the loading fragment in place.
						if (!isFinishing()) {
							int status = response.optInt("status");
					new Constant().InvalidCode(status, new Constant.Invalid() {
							
			                  @Override
			                  public void invalid(int status) {
									switch (status) {
									case Constant.FAIL:
										if (!isFinishing()) {
											refrechView();
										}
										break;
									case Constant.SUCCESS:
										if (!isFinishing()) {
											parseHttpResult(response);
										}
										break;
									case Constant.REQUEST_ERROR:
										if (!isFinishing()) {
											refrechView();
										}
										break;
									default:

										break;
									}
								}
							},ItemDetailActivity.this);} 
					 }

					@Override
					public void onFailure(Throwable error, String content) {
						if (!isFinishing()) {
							refrechView();
							showNotify("网络错误",false);
						}
					};

					@Override
					public void onFinish() {
						if (!isFinishing()) {
							refrechView();
							showNotify("网络错误",false);
						}
					}
				});
	}

	/**
	 * Replaces the container with a RefreachFragment whose refresh callback calls loadData again,
	 * which restarts the load cycle.
	 */
	public void refrechView() {
		RefreachFragment ref = new RefreachFragment();
		ref.setOnRefrechListener(new RefreachFragment.OnRefreachListener() {
			@Override
			public void refreach() {
				loadData();
			}
		});
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.container, ref).commitAllowingStateLoss();
	}

	Toast notify;
	TextView message;
	/**
	 * Lazily builds one custom Toast and reuses it; each call swaps the text and chooses the
	 * success or failure icon.
	 */
	private void showNotify(String msg,boolean success){
		if(null == notify){
			View root = getLayoutInflater().inflate(R.layout.app_msg, null);
			notify = new Toast(this.getApplicationContext());
			notify.setView(root);
			message = (TextView) root.findViewById(R.id.message);
		}
		message.setText(msg);
		if(success){
			message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_success, 0, 0, 0);
		}else{
			message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_failed, 0, 0, 0);
		}
		notify.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event (repeat count 0) sets isback and finishes; the event is
		// still passed to super.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			isback = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The whole response JSON is mapped to SingleProduct with Gson; a null response only shows a
	 * failure notice and leaves product unchanged.
	 */
	private void parseHttpResult(JSONObject json){
		if(json == null){
			showNotify("获取数据失败",false);
			return;
		}
		Gson gson = new Gson();
		loadedProduct=gson.fromJson(json.toString(), SingleProduct.class);
		setupView(loadedProduct);
		// product is assigned after setupView, so the booking button sees a non-null product only
		// once the detail view has been committed.
		product=loadedProduct;
	}
	
	private void setupView(SingleProduct data){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		DetailViewFragment fragment = new DetailViewFragment(false).instance(data);
		ft.replace(R.id.container, fragment);
		ft.commitAllowingStateLoss();
		// The booking bar becomes visible only after a product has loaded.
		order_layout.setVisibility(View.VISIBLE);
	}
	

	@Override
	protected void onResume() {
		Log.d("aaaaaaaaa", "on resume");
		super.onResume();
	}

	@Override
	protected void onStart() {
		Log.d("aaaaaaaaa", "on onStart");
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Clears the id and the cached Toast and its view once the activity is destroyed.
		super.onDestroy();
		Log.d("aaaaaaaaa",this.getClass().getName()+" destroy method !");
		pid=null;
		notify = null;
		if(null != message){
			message = null;
		}
		System.gc();
	}
	
}
