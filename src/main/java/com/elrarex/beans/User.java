/*
 * A user record with public fields and matching getters and setters, used both by login parsing
 * and by the local login table. getDefutUser changes this object in place and returns it; it makes
 * no copy.
 */
package com.elrarex.beans;

/**
 * A user as User/login answers it and login_table stores it.
 */
public class User {
	public int credit;
	public int level;
	public int has_newmsg;
	public String email;
	public String pic_id;
	public String phone;
	public String token;
	public String u_id;
	public String u_name;

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getHas_newmsg() {
		return has_newmsg;
	}

	public void setHas_newmsg(int has_newmsg) {
		this.has_newmsg = has_newmsg;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPic_id() {
		return pic_id;
	}

	public void setPic_id(String pic_id) {
		this.pic_id = pic_id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getU_name() {
		return u_name;
	}

	public void setU_name(String u_name) {
		this.u_name = u_name;
	}

	/**
	 * This user with the name, token and id of a new registration, returned for chaining.
	 */
	public User getDefutUser(String name, String token, String u_id) {
		// Only these three fields change. A fresh User keeps 0 in credit, level and has_newmsg and
		// null in email, phone and pic_id, while a reused one keeps its old values there.
		this.u_name = name;
		this.token = token;
		this.u_id = u_id;
		return this;
	}
}
