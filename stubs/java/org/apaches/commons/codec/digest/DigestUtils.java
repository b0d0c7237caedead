// Stand-in for the repackaged commons-codec DigestUtils that an SDK bundled: hands on to commons-codec.
package org.apaches.commons.codec.digest;

public class DigestUtils {

	public static String shaHex(String data) {
		return org.apache.commons.codec.digest.DigestUtils.sha1Hex(data);
	}

	public static String md5Hex(String data) {
		return org.apache.commons.codec.digest.DigestUtils.md5Hex(data);
	}
}
