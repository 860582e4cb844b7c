/*
 * Wraps one SQLite database file and one shared-preferences store for the app, and builds the
 * app's folder tree on external storage. Each SQL method opens the database, runs raw SQL text and
 * closes it again, so no connection stays open between calls and the db field is only usable
 * inside a call. createDao gives a ready instance, while the preference and folder helpers are
 * static and need none. The folder getters build paths under the external storage root, and some
 * of them also create their own folder when it is missing.
 */
package com.draritra.android.zbm.yzhh.db;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DAO {
	/**
	 * Activity used to open the database; it must be set before openCreateDB runs, which createDao
	 * does.
	 */
	private Activity context = null;
	private String dbName = "";
	/**
	 * Stays null until openCreateDB runs, and is replaced by each later open; close may be called
	 * only after an open.
	 */
	SQLiteDatabase db = null;

	private static final String CORE_SP = "qhcore";

	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	/**
	 * 创建一个默认DAO
	 */
	public static DAO createDao(Activity context) {
		DAO defaultDao = new DAO();
		defaultDao.setContext(context);
		// The file name is the application info name plus ".db", so one app always resolves to the
		// same database file.
		defaultDao.setDbName(context.getApplication().getApplicationInfo().name
				+ ".db");
		return defaultDao;
	}
	
	/**
	 * 打开或新建数据库
	 */
	public void openCreateDB(){
		// MODE_PRIVATE keeps the file private to the app, and an existing file is reopened rather
		// than recreated.
		db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	/**
	 * 创建表
	 */
	public void createTable(String sql) {
		this.openCreateDB();
		db.execSQL(sql);
		this.close();
	}
	
	/**
	 * 删除表
	 */
	public void dropTable(String tableName){
		this.openCreateDB();
		db.execSQL("DROP TABLE IF EXISTS "+tableName);
		this.close();
	}
	
	/**
	 * 插入
	 */
	public void insert(String sql) throws SQLException {
		this.openCreateDB();
		try {
			db.execSQL(sql);
		} catch(SQLException e){
			e.printStackTrace();
			// Callers get a fresh SQLException, while the details of the original go only to the
			// stack-trace print; the finally block still closes db.
			throw new SQLException();
		} finally {
			this.close();
		}
	}
	
	/**
	 * 更新
	 */
	public void update(String sql){
		this.openCreateDB();
		db.execSQL(sql);
		this.close();
	}
	
	/**
	 * 删除
	 */
	public void del(String sql){
		this.openCreateDB();
		db.execSQL(sql);
		this.close();
	}
	
	/**
	 * 查询
	 */
	public List<Map> queryForList(String sql){
		this.openCreateDB();
		List<Map> list = new ArrayList<Map>();
		// The selection arguments are null, so any values must already be written into the sql
		// text.
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()){
			Map map = new HashMap();
			// Each value is read with getString, so numbers come back as text and SQL NULL as
			// null; an empty result gives an empty list, and duplicate column names leave one key
			// per name.
			String[] cnArray = c.getColumnNames();
			for (int cnai=0; cnai<cnArray.length; cnai++){
				map.put(cnArray[cnai], c.getString(c.getColumnIndex(cnArray[cnai])));
			}
			list.add(map);
		}
		c.close();
		this.close();
		return list;
	}
	
	/**
	 * 关闭当前库
	 */
	public void close(){
		// Precondition: openCreateDB has run, since db starts out null.
		db.close();
	}

	/**
	 * 读取sharedpreferences文件数据
	 */
	public static String readSP(Context context, String key) {
		String spValue = "";
		SharedPreferences qhcore = context.getSharedPreferences(CORE_SP,
				Context.MODE_PRIVATE);
		// A key that was never written yields the empty string spValue.
		return qhcore.getString(key, spValue);
	}

	/**
	 * 写入数据至sharedpreferences文件
	 */
	public static void writeSP(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				CORE_SP, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored by the time writeSP returns.
		editor.commit();
	}

	/**
	 * Creates zbm/yzhh with temp, temp/qa, temp/qa/image, temp/qa/sound and cache below it; mkdir
	 * makes only one level, so each parent must be made before its children and the order of these
	 * blocks matters.
	 */
	public static void makeProjectDir() {
		// 首先创建根目录
		File appDir = new File(Environment.getExternalStorageDirectory(),
				"zbm");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		// 创建项目根目录
		File appYsDir = new File(getProjectDir());
		if (!appYsDir.exists()) {
			appYsDir.mkdir();
		}
		// 创建temp目录
		File tempDir = new File(getProjectTempDir());
		if (!tempDir.exists()) {
			tempDir.mkdir();
		}
		// 创建qa temp目录
		File tempQADir = new File(getProjectTempQADir());
		if (!tempQADir.exists()) {
			tempQADir.mkdir();
		}
		// 创建qa 图片temp目录
		File tempQAImgDir = new File(getProjectTempQADirImage());
		if (!tempQAImgDir.exists()) {
			tempQAImgDir.mkdir();
		}
		// 创建qa 音频temp目录
		File tempQASoundDir = new File(getProjectTempQADirSound());
		if (!tempQASoundDir.exists()) {
			tempQASoundDir.mkdir();
		}
		// 创建cache目录
		File cacheDir = new File(getProjectCacheDir());
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
	}

	/**
	 * Builds the path without creating anything; for example, a storage root of /sdcard gives
	 * /sdcard/zbm/yzhh.
	 */
	public static String getProjectDir() {
		File appDir = new File(Environment.getExternalStorageDirectory(),"zbm");
		File appYsDir = new File(appDir.getPath(), "yzhh");
		return appYsDir.getPath();
	}

	public static String getProjectTempDir() {
		File appDir = new File(getProjectDir() + File.separator + "temp");
		return appDir.getPath();
	}

	public static String getProjectCacheDir() {
		File appDir = new File(getProjectDir() + File.separator + "cache");
		return appDir.getPath();
	}

	/**
	 * Creates cache/image on demand, but only when cache already exists, because mkdir does not
	 * make missing parents.
	 */
	public static String getProjectCacheImageDir() {
		File appDir = new File(getProjectCacheDir() + File.separator + "image");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		return appDir.getPath();
	}

	public static String getProjectCacheSoundDir() {
		File appDir = new File(getProjectCacheDir() + File.separator + "sound");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		return appDir.getPath();
	}

	/**
	 * Unlike getProjectTempDir, this getter makes its folder when missing, and the image and sound
	 * getters call it first, so temp/qa exists before their own mkdir as long as temp does.
	 */
	public static String getProjectTempQADir() {
		File appDir = new File(getProjectTempDir() + File.separator + "qa");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		return appDir.getPath();
	}

	public static String getProjectTempQADirImage() {
		File appDir = new File(getProjectTempQADir() + File.separator + "image");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		return appDir.getPath();
	}

	public static String getProjectTempQADirSound() {
		File appDir = new File(getProjectTempQADir() + File.separator + "sound");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		return appDir.getPath();
	}
}
