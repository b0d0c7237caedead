/*
 * Creates and opens the local SQLite database named market through Android's SQLiteOpenHelper.
 * SQLiteOpenHelper calls onCreate the first time the database is opened and onUpgrade when the
 * stored version is below DATABASE_VERSION. onCreate runs seven CREATE TABLE IF NOT EXISTS
 * statements, and other code refers to those tables through the public name constants. Column
 * types follow SQLite affinity, so declared lengths such as VARCHAR(20) are not enforced, and the
 * home_table prices are stored with text affinity.
 */
package com.elrarex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "market";
    private static final int DATABASE_VERSION = 1;

    /**
     * These are public so callers can name tables in queries. collet holds collect_table, and
     * category_brand holds brand_table.
     */
    public static final String login = "login_table";
    public static final String home = "home_table";
    public static final String home_image = "home_image_table";
    public static final String book = "book_table";
    public static final String collet = "collect_table";
    public static final String vip = "vip_table";
    public static final String category_brand = "brand_table";

    /**
     * Each _id column is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns row ids that are
     * never reused after deletes. The name _id is the one Android's CursorAdapter looks for.
     */
    private static String login_table = "CREATE TABLE IF NOT EXISTS "
            + login + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, u_id VARCHAR(20), u_name VARCHAR(50), "
            + "token VARCHAR(20),pic_id VARCHAR(100),level INTEGER(3),credit INTEGER(3),phone VARCHAR(12),email VARCHAR(20),has_newmsg INTEGER(2))";
    // id:表记录标识 name:品牌名称 name_en:英文名称 logoPath：logo路径 id:场馆标识
    private static String brand_table = "CREATE TABLE IF NOT EXISTS "
            + category_brand + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(50), name_en VARCHAR(50), logoPath VARCHAR(200), id VARCHAR(50))";
    // id:表记录标识 couponID:优惠券记录标识 couponName: 优惠券名称 u_id:用户标识，ImagePath:图片地址
    // startTime:活动开始时间,endTime:活动结束时间,coupontypeid:优惠券融合编号,facevalue:优惠券额度
    // reachmoney:满足多少钱，coupondesc：优惠券描述 isUsed:是否已经使用
    // brandid:品牌标识
    private static String vip_table = "CREATE TABLE IF NOT EXISTS "
            + vip
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, couponID INTEGER(20), couponName VARCHAR(20), u_id VARCHAR(20), ImagePath VARCHAR(200),"
            + "startTime VARCHAR(20),endTime VARCHAR(20),coupontypeid VARCHAR(20),facevalue INTEGER(12),reachmoney INTEGER(12),coupondesc VARCHAR(100),"
            + "isUsed INTEGER(2),brandid VARCHAR(20))";
    // id:表记录标识 resid:场馆标识 title:图片标题，vtitle：Vip标题，
    // imageid:多图乐标识，childid:小图标识
    // childURL:小图路径
    private static String home_image_table = "CREATE TABLE IF NOT EXISTS "
            + home_image + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, resid VARCHAR(50), " +
            "title VARCHAR(200), vtitle VARCHAR(200),imageid VARCHAR(200),childid VARCHAR(100),childurl VARCHAR(200))";
    // id:表记录标识 resid:场馆标识 desc:活动描述 modelcode:活动样式编号
    // type：活动类型
    // isnearby:活动是否是附近，isliked：是否喜欢，pid：产品标识，oriprice:原价，disprice:折扣价，distypes:活动类型
    // pname：产品名字 brand_en：产品品牌英文名称 brand_logo：品牌logo地址
    // brand 品牌名称
    private static String home_table = "CREATE TABLE IF NOT EXISTS "
            + home
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, resid VARCHAR(50), desc VARCHAR(200), modelcode INTEGER(20)," +
            " type INTEGER(2),isnearby INTEGER(2),isliked INTEGER(2),pid VARCHAR(50),oriprice VARCHAR(12),disprice VARCHAR(12),distypes VARCHAR(200)"
            + ",pname VARCHAR(200),brand_en VARCHAR(20),brand_logo VARCHAR(200),brand VARCHAR(20))";

    // id:表记录标识 pid:产品标识 u_id:用户标识 pname：产品名称 color:预约产品颜色 size:预约产品大小
    // bookstarttime:预约开始时间 bookendtime:预约结束时间 bookRemainTime:预约剩余时间
    // storename:商店名字 storeaddress:商店位置 bookPhone:商家预约电话 couponTypes:优惠类型
    // 打折或是省多少等等
    // brand: 品牌名字 status 产品状态 无货 有货
    // pfirstimagepath:第一张图片路径
    // storeid:商家ID
    private static String book_table = "CREATE TABLE IF NOT EXISTS "
            + book + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, pid VARCHAR(50), u_id VARCHAR(20), pname VARCHAR(100),"
            + " color VARCHAR(10),bookstarttime INTEGER(20),bookendtime INTEGER(20),bookRemainTime INTEGER(5),storename VARCHAR(50),"
            + "storeaddress VARCHAR(200),bookPhone VARCHAR(20),couponTypes VARCHAR(20),brand VARCHAR(50),status INTEGER(2),"
            + "pfirstimagepath VARCHAR(200),size VARCHAR(10),storeid VARCHAR(50))";

    // id:表记录标识
    // pid:产品标识
    // u_id:用户标识
    // pname：产品名称
    // valid 有效无效
    // pfirstimagepath:第一张图片路径
    private static String collect_table = "CREATE TABLE IF NOT EXISTS "
            + collet + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, pid VARCHAR(50), u_id VARCHAR(20), pname VARCHAR(100), valid INTEGER(2),pfirstimagepath VARCHAR(200))";

    /**
     * The constructor does not open anything. The null factory selects the default cursor factory,
     * and the file is only created or opened on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction, so if any statement throws, none of the
     * tables are kept. No table references another, so their order here does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(login_table);
        db.execSQL(home_table);
        db.execSQL(home_image_table);
        db.execSQL(book_table);
        db.execSQL(collect_table);
        db.execSQL(vip_table);
        db.execSQL(brand_table);

    }

    /**
     * Re-running onCreate adds any table that does not exist yet, but IF NOT EXISTS leaves
     * existing tables untouched. A column added to a CREATE string therefore reaches only newly
     * created databases.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
