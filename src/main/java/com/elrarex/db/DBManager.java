/*
 * Keeps a local SQLite cache of the logged-in user, home-page resources with their images, booked
 * items, collected items and brands, each in its own table. One writable database handle is opened
 * in the constructor and shared by every method until closeDB closes it. Batch writers run their
 * inserts or deletes inside one transaction, so an exception rolls the whole batch back and they
 * return false. Readers walk cursors and rebuild the bean objects from the same column names the
 * writers use. Home images are tied to their home row by a key chosen from the row's type, and
 * addHomeVew, delete and getHomeViewDatas all choose it the same way. The isUpdate…ForCarch checks
 * compare incoming ids with cached ones to decide whether the cache needs refreshing.
 */
package com.elrarex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrarex.baseurl.Constant;
import com.elrarex.beans.BrandWholeViewItem;
import com.elrarex.beans.MainViewResJsonObj;
import com.elrarex.beans.ResSingleImageInfo;
import com.elrarex.beans.SingleBookItem;
import com.elrarex.beans.User;
import com.elrarex.beans.UserLikeSingleVO;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DBHelper dbHelper;
	/**
	 * Opened once in the constructor and reused by every method; after closeDB closes it, further
	 * calls on this instance fail because the handle is not reopened.
	 */
	private SQLiteDatabase db;

	public DBManager(Context context) {
		dbHelper = new DBHelper(context);
		// Opening here means each DBManager holds the database open from creation, so callers must
		// pair it with closeDB.
		db = dbHelper.getWritableDatabase();

	}

	/**
	 * 
	 * @param uid对应User的ID
	 * @return
	 */
	public User getUserForDB(String uid) {
		// Stays null when no row has this u_id; the loop breaks after the first row, so if several
		// rows shared an id only the first returned would be used.
		User user = null;
		Cursor c = db.query("login_table", null, "u_id=?",
				new String[] { uid }, null, null, null, null);
		while (c.moveToNext()) {
			user = new User();
			user.setCredit(c.getInt(c.getColumnIndex("credit")));
			user.setEmail(c.getString(c.getColumnIndex("email")));
			user.setHas_newmsg(c.getInt(c.getColumnIndex("has_newmsg")));
			user.setLevel(c.getInt(c.getColumnIndex("level")));
			user.setPhone(c.getString(c.getColumnIndex("phone")));
			user.setPic_id(c.getString(c.getColumnIndex("pic_id")));
			user.setToken(c.getString(c.getColumnIndex("token")));
			user.setU_id(c.getString(c.getColumnIndex("u_id")));
			user.setU_name(c.getString(c.getColumnIndex("u_name")));
			break;
		}
		c.close();
		return user;
	}

	/**
	 * 插入或更新User 如果存在 则根据u_id删除
	 * 
	 * @param user
	 */
	public long addUser(User user) {
		long deleted = 0;
		// Replaces rather than updates: any existing row for this u_id is removed first, so
		// repeated logins do not pile up duplicate rows for one user.
		if (getUserForDB(user.getU_id()) != null) {
			deleted = deleteUserById(user.getU_id());
		}
		if (deleted < 0) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("credit", user.getCredit());
		values.put("email", user.getEmail());
		values.put("has_newmsg", user.getHas_newmsg());
		values.put("level", user.getLevel());
		values.put("phone", user.getPhone());
		values.put("pic_id", user.getPic_id());
		values.put("token", user.getToken());
		values.put("u_id", user.getU_id());
		values.put("u_name", user.getU_name());
		// Returns the new row id, or -1 when SQLite rejects the insert.
		return db.insert("login_table", null, values);
	}

	/**
	 * 根据User的Id 删除user
	 * 
	 * @param uid
	 *            User的Id
	 * @return
	 */
	public long deleteUserById(String uid) {
		// Returns how many rows were removed, which is 0 when no row has this id.
		return db.delete("login_table", "u_id=?", new String[] { uid });
	}

	/**
	 * 根据UId查询这个UId对应用户的名字
	 * 
	 * @param uid
	 * @return
	 */
	public String getUserName(String uid) {
		// Stays null when no row matches, and only the first matching row is read.
		String username = null;
		Cursor c = db.query("login_table", new String[] { "u_name" },
				"u_id=?", new String[] { uid }, null, null, null, null);
		while (c.moveToNext()) {
			username = c.getString(c.getColumnIndex("u_name"));
			System.out.println("ggg " + username);
			break;
		}
		c.close();
		return username;
	}

	/**
	 * 修改用户电话
	 * 
	 * @param phone
	 * @param u_id
	 *            当前用户的Id
	 * @return
	 */
	public long updataPhone(String phone, String u_id) {
		ContentValues values = new ContentValues();
		values.put("phone", phone);
		// Returns the number of rows changed; 0 means no row had this u_id, and no row is created
		// in that case.
		return db.update("login_table", values, "u_id=?", new String[] { u_id });
	}

	/**
	 * 添加首页资源数据
	 * 
	 * @param objs
	 * @return
	 */
	public boolean addHomeVew(List<MainViewResJsonObj> objs) {
		// If any insert throws, setTransactionSuccessful is skipped and endTransaction in the
		// finally block rolls back every row written for this list.
		db.beginTransaction();
		try {
			for (MainViewResJsonObj obj : objs) {
				insert(db, obj);
				for (ResSingleImageInfo info : obj.getImageInfos()) {
					// Images of commodity-themed rows are keyed by pid and all others by resid. A
					// type that is not numeric makes Integer.valueOf throw, which aborts and rolls
					// back the whole list.
					insert(db, info, Integer.valueOf(obj.getType()) == Constant.THEME_COMMODITY ?obj.getpID(): obj.getResID());
				}
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 向数据库存入已订的商品
	 * 
	 * @param objs
	 * @param uid
	 * @return
	 */
	public boolean addBook(List<SingleBookItem> objs, String uid) {
		// Only appends; existing book rows are kept, so a caller wanting a fresh copy has to clear
		// the table with deleteAllBook first.
		db.beginTransaction();
		try {
			for (SingleBookItem obj : objs) {
				insertBook(db, obj, uid);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	private void insertCollect(SQLiteDatabase database, UserLikeSingleVO obj,
			String uid) {
		ContentValues values = new ContentValues();
		values.put("pid", obj.getpID());
		values.put("u_id", uid);
		values.put("pname", obj.getpName());
		// Stored inverted: a valid item is written as 0 and an invalid one as 1, and getCollects
		// reads 0 back as valid.
		values.put("valid", obj.getIsValid() ? 0 : 1);
		values.put("pfirstimagepath", obj.getpFirstImagePath());
		db.insert("collect_table", null, values);
	}

	/**
	 * 向数据库添加已收藏产品数据
	 * 
	 * @param objs
	 *            列表
	 * @return
	 */
	public boolean addCollect(List<UserLikeSingleVO> objs, String uid) {
		// Same transaction pattern as addBook: either every item is stored or none is.
		db.beginTransaction();
		try {
			for (UserLikeSingleVO obj : objs) {
				insertCollect(db, obj, uid);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 添加美探
	 * 
	 * @param objs
	 * @return
	 */
	public boolean addBrands(List<BrandWholeViewItem> objs) {
		// Appends brand rows without clearing old ones; deleteAllBrands empties the table.
		db.beginTransaction();
		try {
			for (BrandWholeViewItem obj : objs) {
				insertBrand(db, obj);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	private void insertBrand(SQLiteDatabase database, BrandWholeViewItem obj) {
		ContentValues values = new ContentValues();
		values.put("id", obj.getId());
		values.put("name", obj.getName());
		values.put("name_en", obj.getName_en());
		values.put("logoPath", obj.getLogoPath());
		db.insert("brand_table", null, values);
	}

	/**
	 * Booking start and end times are stored as numbers and read back with getLong in getBooks.
	 */
	private void insertBook(SQLiteDatabase database, SingleBookItem obj,
			String uid) {
		ContentValues values = new ContentValues();
		values.put("pid", obj.getpID());
		values.put("u_id", uid);
		values.put("pname", obj.getpName());
		values.put("color", obj.getColor());
		values.put("bookstarttime", obj.getBookstarttime());
		values.put("bookendtime", obj.getBookendtime());
		values.put("storename", obj.getStoreName());
		values.put("storeaddress", obj.getStoreaddress());
		values.put("bookPhone", obj.getBookPhone());
		values.put("couponTypes", obj.getCouponTypes());
		values.put("brand", obj.getBrand());
		values.put("status", obj.getStatus());
		values.put("pfirstimagepath", obj.getpFirstImagePath());
		values.put("size", obj.getSize());
		values.put("storeid", obj.getStoreID());
		values.put("bookRemainTime", obj.getBookRemainTime());
		db.insert("book_table", null, values);
	}

	/**
	 * The resid argument, not anything in info, decides which home row this image belongs to.
	 */
	private void insert(SQLiteDatabase database, ResSingleImageInfo info,
			String resid) {
		ContentValues values = new ContentValues();
		values.put("childid", info.getChildID());
		values.put("childurl", info.getChildURL());
		values.put("imageid", info.getImageID());
		values.put("title", info.getTitle());
		values.put("vtitle", info.getvTitle());
		values.put("resid", resid);
		db.insert("home_image_table", null, values);
	}

	private void insert(SQLiteDatabase database, MainViewResJsonObj obj) {
		ContentValues values = new ContentValues();
		values.put("brand", obj.getBrand());
		values.put("pname", obj.getpName());
		values.put("disprice", obj.getDisPrice());
		values.put("modelcode", obj.getModelCode());
		values.put("oriprice", obj.getOriPrice());
		values.put("pid", obj.getpID());
		values.put("resid", obj.getResID());
		values.put("type", obj.getType());
		values.put("desc", obj.getDesc());
		values.put("brand_en", obj.getBrand());
		values.put("brand_logo", obj.getBrand());
		// Both flags are stored inverted, true as 0 and false as 1; getHomeViewDatas undoes this
		// by treating 0 as true.
		values.put("isliked", obj.isLiked() ? 0 : 1);
		values.put("isnearby", obj.isNearby() ? 0 : 1);
		List<String> distypes = obj.getDisTypes();
		// Each type gets a trailing comma, so ["a","b"] is stored as "a,b,"; String.split in
		// getHomeViewDatas drops the trailing empty piece and returns [a, b].
		String typs = "";
		if (distypes != null) {
			for (String type : distypes) {
				typs = typs + type + ",";
			}
			values.put("distypes", typs);
		}else {
			// A null list is stored as an empty string, which reads back as a one-element list
			// holding "".
			values.put("distypes", "");
		}
		db.insert("home_table", null, values);
	}

	// 删除给定资源对应的首页数据及其图片
	public boolean updataMainViewDatas(List<MainViewResJsonObj> datas) {
		// All deletions share one transaction, so an exception on any entry leaves every listed
		// resource in place.
		db.beginTransaction();
		try {
			for (MainViewResJsonObj obj : datas) {
				delete(db, obj);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Clears the bookings of every user, since no u_id condition is given.
	 */
	public boolean deleteAllBook() {
		db.beginTransaction();
		try {
			db.delete("book_table", null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		// Reached only when the delete did not throw, since the catch block already returned
		// false.
		return true;

	}

	/**
	 * Removes collected items for all users at once.
	 */
	public boolean deleteAllCollect() {
		db.beginTransaction();
		try {
			db.delete("collect_table", null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Empties vip_table, which no other method here reads or writes.
	 */
	public boolean deleteAllVips() {
		db.beginTransaction();
		try {
			db.delete("vip_table", null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Clears every cached brand; brand rows carry no user id.
	 */
	public boolean deleteAllBrands() {
		db.beginTransaction();
		try {
			db.delete("brand_table", null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Image rows match on the key addHomeVew stored them under (pid for type 0, else resid); the
	 * home row matches on resid.
	 */
	private void delete(SQLiteDatabase database, MainViewResJsonObj obj) {
		db.delete("home_image_table", "resid=?",
				new String[] { (Integer.valueOf(obj.getType()) == Constant.THEME_COMMODITY ? obj.getpID() : obj.getResID()) + "" });
		db.delete("home_table", "resid=?",
				new String[] { obj.getResID() + "" });
	}

	/**
	 * 获取首页资源
	 * 
	 * @return
	 */
	public List<MainViewResJsonObj> getHomeViewDatas() {
		List<MainViewResJsonObj> objs = new ArrayList<MainViewResJsonObj>();
		// Reads every cached home row with no ordering clause, and each row costs one more query
		// for its images.
		Cursor c = db.query("home_table", null, null, null, null, null, null);
		while (c.moveToNext()) {
			MainViewResJsonObj obj = new MainViewResJsonObj();
			obj.setBrand(c.getString(c.getColumnIndex("brand")));
			obj.setDisPrice(c.getFloat(c.getColumnIndex("disprice")));
			// Example: "a,b," gives [a, b], while the empty string written for a null list gives
			// [""].
			String[] ts=c.getString(c.getColumnIndex("distypes")).split(",");
			List<String> list=new ArrayList<String>();
			for (String t : ts) {
				list.add(t);
			}
			obj.setDisTypes(list);
			obj.setLiked(c.getInt(c.getColumnIndex("isliked")) == 0);
			obj.setModelCode(c.getInt(c.getColumnIndex("modelcode")));
			obj.setNearby(c.getInt(c.getColumnIndex("isnearby")) == 0);
			obj.setOriPrice(c.getFloat(c.getColumnIndex("oriprice")));
			obj.setpID(c.getString(c.getColumnIndex("pid")));
			obj.setpName(c.getString(c.getColumnIndex("pname")));
			obj.setResID(c.getString(c.getColumnIndex("resid")));
			obj.setType(c.getString(c.getColumnIndex("type")));
			// The key choice must match addHomeVew, or the images would not be found.
			obj.setImageInfos(getResSingleImageInfo(Integer.valueOf(obj.getType())==Constant.THEME_COMMODITY?obj.getpID():obj.getResID()));
			objs.add(obj);
		}
		c.close();
		return objs;
	}

	/**
	 * Returns an empty list when no image row carries this key.
	 */
	private List<ResSingleImageInfo> getResSingleImageInfo(String resid) {
		List<ResSingleImageInfo> infos = new ArrayList<ResSingleImageInfo>();
		Cursor c = db.query("home_image_table", null, "resid=?",
				new String[] { resid }, null, null, null);
		while (c.moveToNext()) {
			ResSingleImageInfo info = new ResSingleImageInfo();
			info.setChildID(c.getString(c.getColumnIndex("childid")));
			info.setChildURL(c.getString(c.getColumnIndex("childurl")));
			info.setImageID(c.getString(c.getColumnIndex("imageid")));
			info.setTitle(c.getString(c.getColumnIndex("title")));
			info.setvTitle(c.getString(c.getColumnIndex("vtitle")));
			infos.add(info);
		}
		c.close();
		return infos;
	}

	public List<SingleBookItem> getBooks(String u_id) {
		List<SingleBookItem> infos = new ArrayList<SingleBookItem>();
		// Only rows stored with this u_id are returned.
		Cursor c = db.query("book_table", null, "u_id=?", new String[] { u_id },
				null, null, null);
		while (c.moveToNext()) {
			SingleBookItem info = new SingleBookItem();
			info.setBookendtime(c.getLong(c.getColumnIndex("bookendtime")));
			info.setBookstarttime(c.getLong(c.getColumnIndex("bookstarttime")));
			info.setColor(c.getString(c.getColumnIndex("color")));
			info.setBookRemainTime(c.getInt(c
					.getColumnIndex("bookRemainTime")));
			info.setpFirstImagePath(c.getString(c
					.getColumnIndex("pfirstimagepath")));
			info.setpID(c.getString(c.getColumnIndex("pid")));
			info.setpName(c.getString(c.getColumnIndex("pname")));
			info.setCouponTypes(c.getString(c.getColumnIndex("couponTypes")));
			info.setBookPhone(c.getString(c.getColumnIndex("bookPhone")));
			info.setSize(c.getString(c.getColumnIndex("size")));
			info.setBrand(c.getString(c.getColumnIndex("brand")));
			info.setStoreaddress(c.getString(c.getColumnIndex("storeaddress")));
			info.setStoreID(c.getString(c.getColumnIndex("storeid")));
			info.setStoreName(c.getString(c.getColumnIndex("storename")));
			info.setStatus(c.getInt(c.getColumnIndex("status")));
			infos.add(info);
		}
		c.close();
		return infos;
	}

	public List<UserLikeSingleVO> getCollects(String userid) {
		List<UserLikeSingleVO> infos = new ArrayList<UserLikeSingleVO>();
		Cursor c = db.query("collect_table", null, "u_id=?",
				new String[] { userid }, null, null, null);
		while (c.moveToNext()) {
			UserLikeSingleVO info = new UserLikeSingleVO();
			info.setpFirstImagePath(c.getString(c
					.getColumnIndex("pfirstimagepath")));
			info.setpID(c.getString(c.getColumnIndex("pid")));
			info.setpName(c.getString(c.getColumnIndex("pname")));
			info.setIsValid(c.getInt(c.getColumnIndex("valid")) == 0);
			infos.add(info);
		}
		c.close();
		return infos;
	}

	public List<BrandWholeViewItem> getBrands() {
		List<BrandWholeViewItem> infos = new ArrayList<BrandWholeViewItem>();
		Cursor c = db.query("brand_table", null, null, null, null, null, null);
		while (c.moveToNext()) {
			BrandWholeViewItem info = new BrandWholeViewItem();
			info.setId(c.getString(c.getColumnIndex("id")));
			info.setLogoPath(c.getString(c.getColumnIndex("logoPath")));
			info.setName(c.getString(c.getColumnIndex("name")));
			info.setName_en(c.getString(c.getColumnIndex("name_en")));
			infos.add(info);
		}
		c.close();
		return infos;
	}

	/**
	 * 根据构造出的已订商品数据对比判断是否已修改
	 * 
	 * @param itmes
	 *            最新的已订数据
	 * @return 相较本地是否有更新，有则返回true
	 */
	public boolean isUpdateBooksForCarch(List<SingleBookItem> itmes) {
		List<String> ids = new ArrayList<String>();
		// Collects the pids of every booking row, whatever its u_id.
		Cursor c = db.query("book_table", new String[] { "pid" }, null, null,
				null, null, null, null);
		while (c.moveToNext()) {
			ids.add(c.getString(c.getColumnIndex("pid")));
		}
		c.close();
		// An empty cache always counts as changed. Otherwise only new ids count: with cached
		// {a,b}, incoming [a,c] gives true, but incoming [a] gives false though b was dropped, and
		// an empty incoming list also gives false.
		if (ids.size() > 0) {
			for (SingleBookItem item : itmes) {
				if (!ids.contains(item.getpID())) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 根据构造出的收藏数据对比判断是否已修改
	 * 
	 * @param itmes
	 *            最新的收藏数据
	 * @return 相较本地是否有更新，有则返回true
	 */
	public boolean isUpdateCollectsForCarch(List<UserLikeSingleVO> itmes) {
		List<String> ids = new ArrayList<String>();
		// Pids are gathered across all users' collect rows.
		Cursor c = db.query("collect_table", new String[] { "pid" }, null,
				null, null, null, null, null);
		while (c.moveToNext()) {
			ids.add(c.getString(c.getColumnIndex("pid")));
		}
		c.close();
		// Same rule as isUpdateBooksForCarch: true when the cache is empty or an incoming pid is
		// not cached, false otherwise.
		if (ids.size() > 0) {
			for (UserLikeSingleVO item : itmes) {
				if (!ids.contains(item.getpID())) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 根据构造出的美探数据对比判断是否已修改
	 * 
	 * @param itmes
	 *            最新的美探数据
	 * @return 相较本地是否有更新，有则返回true
	 */
	public boolean isUpdateBrandsForCarch(List<BrandWholeViewItem> itmes) {
		List<String> ids = new ArrayList<String>();
		Cursor c = db.query("brand_table", new String[] { "id" }, null, null,
				null, null, null, null);
		while (c.moveToNext()) {
			ids.add(c.getString(c.getColumnIndex("id")));
		}
		c.close();
		// Same rule again over brand ids: any incoming id missing locally, or an empty table,
		// means an update is needed.
		if (ids.size() > 0) {
			for (BrandWholeViewItem item : itmes) {
				if (!ids.contains(item.getId())) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 获取当前数据库的资源id
	 * 
	 * @return
	 */
	public List<String> getResids() {
		// Lists the resid of every cached home row in the order the table returns them; empty when
		// nothing is cached.
		List<String> resids = new ArrayList<String>();
		Cursor c = db.query("home_table", new String[] { "resid" }, null, null,
				null, null, null);
		while (c.moveToNext()) {
			// resid is read as a string, as it is written and queried elsewhere.
			resids.add(c.getString(c.getColumnIndex("resid")));
		}
		c.close();
		return resids;
	}

	/**
	 * 释放资源
	 */
	public void closeDB() {
		// The isOpen check lets closeDB be called more than once without error.
		if (db.isOpen()) {
			db.close();
		}
	}
}
