/*
 * Helpers for the JSON messages exchanged with the app server, plus small string, number, money
 * and date conversions. Outgoing data goes from a Map through toJsonObject and toJson into a REQU
 * envelope, which request() fills with service, token, role and QTSLASTOS. Incoming text goes
 * through jsonToMapService and toJava back to plain Maps and Lists. The two conversions mirror
 * each other, so a Map read from a reply can be re-serialized with mapToJson, as the jobs do with
 * DATA.
 */
package com.draritra.android.zbm.yzhh.util;

import android.app.Activity;

import com.draritra.android.zbm.yzhh.Constants;
import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.db.DAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 字符串工具：空值、数字、日期、金额，以及与服务器交互的 REQU / RESP 报文。
 */
public class StringUtil {

	/**
	 * 生成上行报文 {"REQU":{"SERVICE","TOKEN","ROLE","QTSLASTOS","DATA"}}，TOKEN 取自 QHApp
	 */
	public static String buildRequest(String service, Map DATA) throws JSONException {
		return request(service, DATA, QHApp.getTOKEN());
	}

	/**
	 * 生成上行报文，TOKEN 取自 activity 的 sharedpreferences
	 */
	public static String buildRequest(String service, Map DATA, Activity activity) throws JSONException {
		return request(service, DATA, DAO.readSP(activity, "TOKEN"));
	}

	private static String request(String service, Map DATA, String token) throws JSONException {
		JSONObject REQU = new JSONObject();
		REQU.put("SERVICE", service);
		REQU.put("TOKEN", token);
		REQU.put("ROLE", Constants.ROLE);
		REQU.put("QTSLASTOS", QHApp.getQTSLASTOS());
		REQU.put("DATA", toJsonObject(DATA));
		// The envelope role always comes from Constants.ROLE, whatever ROLE a caller puts in DATA.
		return new JSONObject().put("REQU", REQU).toString();
	}

	/**
	 * 解析下行报文：有 RESP 节点时返回 RESP（RESULT、ERRORMSG、DATA），否则返回对象本身。
	 * 对象为 Map，数组为 List，null 为 null，其余为解析出的 String/Integer/Long/Double/Boolean；
	 * 不是 JSON 对象时返回 null。
	 */
	public static Map jsonToMapService(String json) {
		try {
			JSONObject object = new JSONObject(json);
			JSONObject RESP = object.optJSONObject("RESP");
			return (Map) toJava(RESP != null ? RESP : object);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String mapToJson(Map map) throws JSONException {
		return toJsonObject(map).toString();
	}

	private static Object toJava(Object value) {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Map map = new HashMap();
			Iterator keys = object.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				map.put(key, toJava(object.opt(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List list = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.opt(i)));
			}
			return list;
		}
		// JSONObject.NULL becomes Java null so callers can test with == null. Scalars are returned
		// as org.json parsed them.
		return value == JSONObject.NULL ? null : value;
	}

	private static JSONObject toJsonObject(Map map) throws JSONException {
		JSONObject object = new JSONObject();
		for (Object key : map.keySet()) {
			// Keys are stringified with String.valueOf, so a key of 5 becomes "5".
			object.put(String.valueOf(key), toJson(map.get(key)));
		}
		return object;
	}

	private static Object toJson(Object value) throws JSONException {
		if (value instanceof Map) {
			return toJsonObject((Map) value);
		}
		if (value instanceof List) {
			JSONArray array = new JSONArray();
			for (Object item : (List) value) {
				array.put(toJson(item));
			}
			return array;
		}
		if (value == null) {
			return JSONObject.NULL;
		}
		// Any other object is written through toString, so a Date or a custom object arrives as a
		// JSON string.
		return value instanceof Number || value instanceof Boolean ? value : value.toString();
	}

	public static String notNull(Object object) {
		return object == null ? "" : object.toString().trim();
	}

	public static String notNullNoTrim(Object object) {
		return object == null ? "" : object.toString();
	}

	/**
	 * null 或 "null" 返回空串
	 */
	public static String isNull(String str) {
		// Also covers the literal text "null", such as String.valueOf(null) produces. Blank
		// strings are returned unchanged.
		return str == null || "null".equals(str) ? "" : str;
	}

	public static int parseInt(Object object, int defaultValue) {
		try {
			// notNull trims first, so " 7 " parses as 7. Null, empty text or a decimal like "1.0"
			// fall back to defaultValue.
			return Integer.parseInt(notNull(object));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static float parseFloat(Object object, int defaultValue) {
		try {
			return Float.parseFloat(notNull(object));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * 保留两位小数的金额，如 12.5 → "12.50"
	 */
	public static String get2Money(Object money) {
		// Rounds half up, so 2.345 becomes "2.35". Null or non-numeric input makes BigDecimal
		// throw NumberFormatException to the caller.
		return new BigDecimal(notNull(money)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static String getGUID32() {
		// Removing the four hyphens from the 36-character UUID string leaves 32 hex digits.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 毫秒 → yyyy-MM-dd
	 */
	public static String dateFromLongToDateString(long time) {
		// A new SimpleDateFormat on each call avoids sharing that non-thread-safe class. The
		// default time zone applies.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * 毫秒 → yyyy-MM-dd HH:mm:ss
	 */
	public static String dateFromLongToDateTimeString(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}
