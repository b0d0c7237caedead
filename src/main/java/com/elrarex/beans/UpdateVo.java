/*
 * A read-only version-check result. The two flags are ints rather than booleans, so callers
 * compare them against numeric codes.
 */
package com.elrarex.beans;

/**
 * The version part of the UserInit answer.
 */
public class UpdateVo {
	private int hasNewVersion;
	private int forceUpdate;
	private String desc;
	private String downloadUrl;

	public int getHasNewVersion() {
		return hasNewVersion;
	}

	public int getForceUpdate() {
		return forceUpdate;
	}

	public String getDesc() {
		return desc;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
