/*
 * Small formatting helpers: whole days until a timestamp, a yyyy-MM-dd date from a millisecond
 * string, and a distance in m or km with one decimal place.
 */
package com.elrarex.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

//计算两个时间之间的距离距离

public class TimeUtils {

	private static long days=0;
	public static long daysUntil(long endTime){
		Date current = new Date(System.currentTimeMillis());
		Date endDate = new Date(endTime);
		try {
			long d = endDate.getTime() - current.getTime();
			// Integer division truncates toward zero: 36 hours ahead gives 1, and 36 hours past
			// gives -1.
			days = d / (1000 * 60 * 60 * 24);			
		} catch (Exception e) {
		}
		return days;
	}
	public static String getTime(String time){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = "";
		try {
			// A non-numeric string is caught and yields an empty string; the date is formatted in
			// the default time zone.
			date = dateFormat.format(new Date( Long.parseLong(time)));
		} catch (Exception e) {
		}
		return date;
	}
	
	/**
	 * 计算距离
	 */
	public static String getDistance(double distance){
		DecimalFormat df= new DecimalFormat("0.0");//格式化小数，不足的补0
		String s = "";
		// For example, 850 gives "850.0m" and 1234 gives "1.2km".
		if(distance<1000){
			s = df.format(distance) + "m";
		}else{
			distance = distance/1000;
			s = df.format(distance)+"km";
		}
		return s;
	}
}
