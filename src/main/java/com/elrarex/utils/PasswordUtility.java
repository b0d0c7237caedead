/*
 * Hashes password material with Commons Codec: EncodePwd joins an MD5 password and a session value
 * as "pwd_session" and returns the SHA-1 hex of that text. StringMD5 returns an MD5 hex. Both
 * return null if hashing throws.
 */
package com.elrarex.utils;

import com.elrarex.debug.BuildConfig;

import org.apache.commons.codec.digest.DigestUtils;

public class PasswordUtility {

  /**
   * Encode the password.
   * @param pwd_md5 the md5 password.
   * @param sessionID The value joined to the password before hashing.
   * @return Encoded password.
   */
  static public String EncodePwd(String pwd_md5,  String sessionID){
    BuildConfig.debug(pwd_md5);
    // For example, "abc" and "42" give "abc_42"; a null part is formatted as the text "null".
    String actual = String.format("%s_%s", pwd_md5, sessionID);
    String result = null;
    try {
      result = DigestUtils.shaHex(actual);
    } catch (Exception e) {
    }
    return result;
}
  
  /**
   * Hex MD5 of the given string.
   * @param value
   * @return
   */
  static public String StringMD5(String value){  
    String result = null;
     try {
      result = DigestUtils.md5Hex(value);
    } catch (Exception e) {
    }
    return result;
  }
}
