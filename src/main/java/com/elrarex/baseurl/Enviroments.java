/*
 * Holds the server base addresses and the relative endpoint paths. Each base ends in a slash and
 * each path has no leading slash, so joining the two gives a full URL. login, register and verify
 * end in "?" so query parameters can follow directly. The others end without a separator, and code
 * and updataPhone also carry a sub-path.
 */
package com.elrarex.baseurl;

public class Enviroments {
	/**
	 * 基础URL
	 */
	public static final String BASE_URL = "https://203.0.113.10:8080/";
	/**
	 * 优惠券模块URL
	 */
	public static final String CouponShareBaseUrl = "https://203.0.113.10:8098/";
	/**
	 * 登录接口
	 */
	public static final String login = "User/login?";
	/**
	 * 注册接口
	 */
	public static final String register = "User/register?";
	/**
	 * 校验接口
	 */
	public static final String verify = "User/bind?";
	/**
	 * 修改手机号接口
	 */
	public static final String updataPhone = "User/phone/update";
	/**
	 * 首页接口
	 */
	public static final String home = "MainView";
	/**
	 * 二级列表主接口
	 */
	public static final String detail = "SingleView";
	/**
	 * 二级列表反馈接口
	 */
	public static final String feedback = "Feedback";


	/**
	 * 分类接口
	 */
	public static final String category = "MainView/category";
	/**
	 * 品牌接口
	 */
	public static final String category_brand = "MainView/Brands";
	/**
	 * 获取优惠券接口
	 */
	public static final String get_coupons = "CouponRequest";
	/**
	 * 收藏接口
	 */
	public static final String collect = "UserAction/favourites";
	/**
	 * 订阅接口
	 */
	public static final String subscribe = "UserAction/book";
	/**
	 * 摇一摇返回响应接口
	 */
	public static final String shake = "CouponActivity";
	/**
	 * 优惠券接口
	 */
	public static final String vip = "Coupon/";
	/**
	 * 附近接口
	 */
	public static final String location = "MainView/prodnearby";
	/**
	 * 关闭程序服务接口
	 */
	public static final String closeapp = "UserInit/end";
	/**
	 * 启动程序服务接口
	 */
	public static final String init = "UserInit";

    /**
     * Unlike login, this has no trailing "?", so any query string needs its own separator.
     */
    public static final String code = "activity/offline/local";
	
}
