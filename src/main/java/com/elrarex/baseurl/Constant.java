/*
 * Holds the app's shared constants: Weibo sign-in settings, content type codes, server status
 * codes, coupon states and page ids. It also has an instance helper that turns a server status
 * into a callback result and a custom toast. A caller creates an instance and passes the status,
 * an Invalid callback and an activity to InvalidCode. The activity is kept for showNotify, and the
 * toast and its text view are built once per instance and then reused.
 */
package com.elrarex.baseurl;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarex.R;

public class Constant {

	// 微博
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "http://www.sina.com";
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog,invitation_write";
	
	

	// 帮助页面url
	public static final String HELP_URL = "http://203.0.113.10:8080/help.jsp";
	
    /**
     * Content type codes. THEME_SINGLE and IMAGE_TEXT_VIEW are both 1, and THEME_WEBVIEW and
     * IMAGE_VIEW are both 5, so one switch cannot list both constants of a pair as cases.
     */
    public static final int THEME_COMMODITY = 0;
    public static final int THEME_SINGLE = 1;

    public static final int THEME_GROUP = 2;
    public static final int THEME_EVENT = 3;
    public static final int THEME_VIDEO=4;
    public static final int THEME_WEBVIEW = 5;//链接类型
    
    // 图
    public static final int IMAGE_VIEW = 5;
    public static final int REQUEST_ERROR = 9;
    // 图文
    public static final int IMAGE_TEXT_VIEW = 1;

	
	// 成功
    public static final int SUCCESS = 1;
    public static final String NET_STATUS_SUCCESS = "SUCCESS";
    public static final int FAIL = 0;
    // 错误状态码
    public static final int MISSING_USERNAME = 301;
    public static final int INVALID_ACCOUNT = 314;
    public static final int MISSING_PWD = 305;
    public static final int MISSING_LOGIN_TIMESTAMP = 306;
    public static final int MISSING_LOGIN_TYPE = 307;
    public static final int WRONG_PWD = 308;
    public static final int USER_NAME_EXISTS = 309;
    public static final int USER_NAME_ID_MISMATCH = 311;
    public static final int NO_SUCH_PRODUCT = 316;
    public static final int USER_ACTION_EXIST = 317;
    public static final int USER_AUTH_FAIL = 318;

    public static final int NO_RESULT = 205;
    public static final int SYSTEM_EROER = 350;
    public static final int REQUEST_DENIED = 325;
    // 是否有券
    public static final int NO_VALID = 1;

    public static final int VALID = 0;
    // 券信息的状态
    // 0：已领取
    public static final int GOT_COUPON = 0;

    // 1:更多优惠 2:同行贵宾 3:领取优惠券 4:未领取
    public static final int DISCOUNT = 1;
    public static final int SVIP = 2;
    public static final int GET_COUPON = 3;
    public static final int NOT_COUPON = 4;
    public static final int JUJUE = 5;

    /**
     * Not final, so it can be reassigned at runtime.
     */
    public static String CHANNEL = "AAAAAA";

    public static final int COUPON = 0;
    public static final int HOME = 11;
    public static final int BRAND = 12;
    public static final int CATEGORY = 13;
    public static final int BOOK = 22;
    public static final int LIKE = 33;
    public static final int LOCATION = 34;
    public static final int COUPON_ = 44;
				
	public static final int CONSUME = 2;
						
	public static final int FROMCOUPON = 1;
								
	public static final int FROMBOOK = 2;

	// 优惠券兑换
	// 领取状态
	public static final int VIP_VALID = 0;// 可以领取
	public static final int VIP_EXPIRED = 1;// 已过期
	public static final int VIP_USED = 2;// 已兑换
	/**
	 * Built lazily by showNotify and reused for every later message from this instance.
	 */
	TextView message;

	Toast notify;

	/**
	 * Receives SUCCESS, REQUEST_ERROR or FAIL from InvalidCode.
	 */
	public interface Invalid {

		public void invalid(int type);
	}

	private Invalid invalid;
	private Activity activity;

	/**
	 * For example, 205 gives SUCCESS with no toast, and 308 shows the wrong-password toast and
	 * then gives REQUEST_ERROR. A status of 404, or 0 (changed to 500), gives FAIL and then the
	 * system-error toast, and any negative status counts as success.
	 */
	public void InvalidCode(int status, Invalid invalid, Activity activity) {
        this.invalid = invalid;
        this.activity = activity;
        // A zero status is treated as 500, so it lands in the failure branch.
        if (status == 0) {
            status = 500;
        }
        if (status < 300) {
            invalid.invalid(Constant.SUCCESS);
        } else if (status < 400 && status >= 300) {
            switch (status) {
            case USER_ACTION_EXIST:
                showNotify("对不起，您已预约此件商品", false);
                break;
            case USER_NAME_EXISTS:
                showNotify("用户名已存在", false);
                break;
            case INVALID_ACCOUNT:
                showNotify("账号无效", false);
                break;
            case MISSING_USERNAME:
                showNotify("用户名不存在", false);
                break;
            case MISSING_PWD:
                showNotify("密码不存在", false);
                break;
            case MISSING_LOGIN_TIMESTAMP:
                showNotify("对不起系统错误", false);
                break;
            case WRONG_PWD:
                showNotify("密码错误", false);
                break;
            case MISSING_LOGIN_TYPE:
                showNotify("登录类型错误", false);
                break;
            case USER_NAME_ID_MISMATCH:
                showNotify("用户信息不匹配", false);
                break;
            case USER_AUTH_FAIL:
                showNotify("对不起用户失效，请重新登录", false);
                break;
            case NO_SUCH_PRODUCT:
                showNotify("对不起商品已下架或没有此类商品", false);
                break;
            case SYSTEM_EROER:
                showNotify("暂时无法提供预约服务，请稍后重试", false);
                break;
            }

            // Codes from 300 to 399 that have no case, such as REQUEST_DENIED (325), show no toast
            // but still give REQUEST_ERROR.
            invalid.invalid(Constant.REQUEST_ERROR);
        } else {
            invalid.invalid(Constant.FAIL);
            showNotify("对不起系统错误", false);
        }

    }

    private void showNotify(String msg, boolean success) {
        // Without an activity no toast is shown, although the callback has already run or still
        // runs.
        if (activity != null) {
            // The first call inflates the layout. Later calls only change the text and the icon.
            if (null == notify) {
                View toastRoot = activity.getLayoutInflater().inflate(R.layout.app_msg, null);
                notify = new Toast(activity.getApplicationContext());
                notify.setView(toastRoot);
                message = (TextView) toastRoot.findViewById(R.id.message);
            }
            message.setText(msg);
            // The flag picks the icon. Every call in this class passes false.
            if (success) {
                message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_success, 0, 0, 0);
            } else {
                message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_failed, 0, 0, 0);
            }
            notify.show();
        }
    }
	
						
}
