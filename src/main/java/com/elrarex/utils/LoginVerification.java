/*
 * Static checks for login input, each returning true when the string passes. The username, phone
 * and number checks trim first; the password and email checks do not. A null argument throws
 * NullPointerException.
 */
package com.elrarex.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 登录输入校验
public class LoginVerification {
	
	/** 
	  * 验证用户名，规则：字母开头（大小写），后面可以是字母、数字或下划线
	  * @return true-通过
	  */
	public static boolean verificationUserName(String userName) {
		// \w allows only ASCII letters, digits and underscore: "a_1" passes, "1a" fails.
		Pattern pattern = Pattern.compile("^[a-zA-Z]\\w*$");
		Matcher mat = pattern.matcher(userName.trim());
		return mat.matches();
	}
	
	/** 
	  * 验证手机号，规则：13、14、15、18开头的11位数字
	  * 
	  * @return true-通过
	  */
	public static boolean verificationPhone(String phone) {
		Pattern pattern = Pattern.compile("^(13|15|18|14)\\d{9}$");
		Matcher mat = pattern.matcher(phone.trim());
		return mat.matches();
	}
	
	/** 
	  * 验证密码（6-12位） 
	  * @return true-通过
	  */
	public static boolean verificationPassword(String pwd) {
		boolean flag = false;
		// Counts characters of any kind without trimming: "abc 12" has 6 and passes.
		if(pwd.length()>=6 && pwd.length()<=12)
			flag = true;
		return flag;
	}
	
	/** 
	  * 验证数字，规则：纯数字
	  * @return true-通过
	  */
	public static boolean verificationNumber(String number) {
		Pattern pattern = Pattern.compile("^\\d+$");
		Matcher mat = pattern.matcher(number.trim());
		return mat.matches();
	}

	/** 
	  * 验证邮箱
	  * @return true-通过
	  */
	public static boolean verificationEmail(String email) {
		final Pattern pattern = Pattern.compile("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$");  
		final Matcher mat = pattern.matcher(email);  
		return mat.find();
	}
}
