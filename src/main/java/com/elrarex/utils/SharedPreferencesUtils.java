package com.elrarex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 保存偏好数据
 */
public class SharedPreferencesUtils {
	
	public static final String CLIENT_XML = "client_xml";//用户信息
	private SharedPreferences sp;
	private SharedPreferences sp1;
	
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
		if(sp==null){
			sp= context.getSharedPreferences(CLIENT_XML,Context.MODE_PRIVATE);
		}
		if(sp1==null){
			sp1= context.getSharedPreferences(ClIENT_INTO,Context.MODE_PRIVATE);
		}
	}
	
	public void setFirstInto(boolean isFirst) {
		sp1.edit().putBoolean(FIRST_INTO, isFirst).commit();
	}
	public boolean getFirstInto(){
		return sp1.getBoolean(FIRST_INTO, true);
	}
	public void setFirstGui(boolean isgui) {
		sp1.edit().putBoolean(FIRST_GUI, isgui).commit();
	}
	public boolean getFirstGui(){
		return sp1.getBoolean(FIRST_GUI, true);
	}

	public void setSessionid(String id){
		sp1.edit().putString(SESSIONID,id).commit();
	}
	public String getSessionid(){
		return sp1.getString(SESSIONID, "");
	}
	
	public void setUserId(String uid) {
		sp.edit().putString(USER_ID, uid).commit();
	}

	public String getUserId() {
		return sp.getString(USER_ID, "$");
	}
	
	public void setToken(String token) {
		sp.edit().putString(TOKEN, token).commit();
	}

	public String getToken(){
		return sp.getString(TOKEN, "$");
	}
	
	public void setCity(String city) {
		sp1.edit().putString(CITY, city).commit();
	}

	public String getCity() {
		return sp1.getString(CITY, "南宁");
	}
	
	public void setPoint(String city) {
		sp1.edit().putString(LOCA_POINT, city).commit();
	}

	public String getPoint() {
		return sp1.getString(LOCA_POINT, "");
	}
	
	public void setProvince(String city) {
		sp1.edit().putString(PROVINCE, city).commit();
	}

	public String getProvince() {
		return sp1.getString(PROVINCE, "");	
	}
	
	public boolean clearLoginData(){
		return sp.edit().clear().commit();
	}
	
	public void setCloseapp(boolean iscloseapp) {
		sp1.edit().putBoolean(CLOSEAPP, iscloseapp).commit();
	}
	public boolean getCloseapp(){
		return sp1.getBoolean(CLOSEAPP, false);
	}
}
