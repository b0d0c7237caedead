/*
 * Wraps two private SharedPreferences files. client_xml holds the user id and token, and into_xml
 * holds app-state flags, the session id and location values. Each setter writes one key and
 * commits synchronously, and each getter supplies its own default when the key is absent.
 */
package com.elrarex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 保存偏好数据
 */
public class SharedPreferencesUtils {
	
	public static final String CLIENT_XML = "client_xml";//用户信息
	/**
	 * The only file wiped by clearLoginData; intoSp survives it.
	 */
	private SharedPreferences clientSp;
	private SharedPreferences intoSp;
	
	public static final String TOKEN = "token";
	public static final String USER_ID = "user_id";
	public static final String SESSIONID = "sessionid";
	public static final String FIRST_INTO = "first_into";
	public static final String FIRST_GUI = "first_gui";
	public static final String ClIENT_INTO = "into_xml";
	public static final String CITY = "city";//目前所在的城市
	public static final String LOCA_POINT = "point";//记录当前位置的经纬度
	public static final String PROVINCE = "province";
	public static final String CLOSEAPP = "closeapp";
	public SharedPreferencesUtils(Context context){
		if(clientSp==null){
			clientSp= context.getSharedPreferences(CLIENT_XML,Context.MODE_PRIVATE);
		}
		if(intoSp==null){
			intoSp= context.getSharedPreferences(ClIENT_INTO,Context.MODE_PRIVATE);
		}
	}
	
	public void setFirstInto(boolean isFirst) {
		// commit writes to disk on the calling thread, and its success result is discarded.
		intoSp.edit().putBoolean(FIRST_INTO, isFirst).commit();
	}
	public boolean getFirstInto(){
		// Defaults to true, so a fresh install reads as a first entry until false is stored.
		return intoSp.getBoolean(FIRST_INTO, true);
	}
	public void setFirstGui(boolean isgui) {
		intoSp.edit().putBoolean(FIRST_GUI, isgui).commit();
	}
	public boolean getFirstGui(){
		return intoSp.getBoolean(FIRST_GUI, true);
	}

	public void setSessionid(String id){
		// The session id lives in intoSp, so clearLoginData leaves it in place.
		intoSp.edit().putString(SESSIONID,id).commit();
	}
	public String getSessionid(){
		return intoSp.getString(SESSIONID, "");
	}
	
	public void setUserId(String uid) {
		clientSp.edit().putString(USER_ID, uid).commit();
	}

	public String getUserId() {
		// A missing user id or token reads as "$" rather than an empty string, so an emptiness
		// check will not detect it.
		return clientSp.getString(USER_ID, "$");
	}
	
	public void setToken(String token) {
		clientSp.edit().putString(TOKEN, token).commit();
	}

	public String getToken(){
		return clientSp.getString(TOKEN, "$");
	}
	
	public void setCity(String city) {
		intoSp.edit().putString(CITY, city).commit();
	}

	public String getCity() {
		// A fixed city name is returned until one is stored.
		return intoSp.getString(CITY, "南宁");
	}
	
	public void setPoint(String point) {
		intoSp.edit().putString(LOCA_POINT, point).commit();
	}

	public String getPoint() {
		return intoSp.getString(LOCA_POINT, "");
	}
	
	public void setProvince(String province) {
		intoSp.edit().putString(PROVINCE, province).commit();
	}

	public String getProvince() {
		return intoSp.getString(PROVINCE, "");	
	}
	
	public boolean clearLoginData(){
		// Removes every key in client_xml, the user id and the token, and returns whether the
		// commit succeeded.
		return clientSp.edit().clear().commit();
	}
	
	public void setCloseapp(boolean iscloseapp) {
		intoSp.edit().putBoolean(CLOSEAPP, iscloseapp).commit();
	}
	public boolean getCloseapp(){
		return intoSp.getBoolean(CLOSEAPP, false);
	}
}
