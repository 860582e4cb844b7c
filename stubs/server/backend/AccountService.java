/*
 * Part of the backend stand-in (see Backend): users and tokens, SMS codes, passwords and phones, the profile,
 * binding QQ and WeChat, points, feedback and the area tree.
 */
package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountService {
	/** phone -> the last code sent to it */
	static final Map<String, String> codes = new HashMap<String, String>();
	/** phones whose forgotten password may be reset (the code was checked) */
	static final List<String> resetAllowed = new ArrayList<String>();
	/** users who proved their old phone */
	static final List<String> oldPhoneChecked = new ArrayList<String>();
	static final Map<String, List<JSONObject>> pointsLog = new HashMap<String, List<JSONObject>>();
	public static final List<JSONObject> feedback = new ArrayList<JSONObject>();

	static final String[] PROFILE = { "QTSFARMID", "QTSFARMNAME", "QTSPHONE", "QTSHEAD", "QTSAREA", "QTSAREAID", "QTNSEX",
			"QTSWECHATID", "QTSQQID", "QTNREMIND", "QTNNEWSREMIND", "QTNBLCPOINTS" };

	static void register() throws Exception {
		Backend.open("farmService_sendVerifyCode", c -> {
			String phone = c.str("QTSPHONE");
			if (!phone.matches("1\\d{10}")) {
				throw new Backend.Refusal("手机号码不正确");
			}
			codes.put(phone, String.format("%06d", Backend.random.nextInt(1000000)));
			return null;
		});
		Backend.open("farmService_login", c -> {
			String type = c.str("LOGINTYPE");
			JSONObject u = "QQ".equals(type) ? find("QTSQQID", c.str("QTSQQID"))
					: "WECHAT".equals(type) ? find("QTSWECHATID", c.str("QTSWECHATID")) : find("QTSPHONE", c.str("QTSPHONE"));
			if (u == null) {
				throw new Backend.Refusal(type.isEmpty() ? "用户不存在" : "该帐号未注册");
			}
			if (type.isEmpty() && !u.getString("PASSWORD").equals(c.str("QTSPASSWORD"))) {
				throw new Backend.Refusal("密码错误");
			}
			u.put("QTSMESSAGEID", c.str("QTSMESSAGEID"));
			String token = Backend.newId();
			Backend.tokens.put(token, u.getString("QTSFARMID"));
			return new JSONObject().put("QTSLASTLOGIN", token);
		});
		Backend.open("farmService_register", c -> {
			String phone = c.str("QTSPHONE");
			checkCode(phone, c.str("QTSVERIFYCODE"));
			if (find("QTSPHONE", phone) != null) {
				throw new Backend.Refusal("该手机号已注册");
			}
			if (c.str("QTSPASSWORD").isEmpty()) {
				throw new Backend.Refusal("请输入密码");
			}
			unbound("QTSQQID", c.str("QTSQQID"));
			unbound("QTSWECHATID", c.str("QTSWECHATID"));
			JSONObject u = new JSONObject().put("QTSFARMID", Backend.newId()).put("QTSFARMNAME", phone).put("QTSPHONE", phone)
					.put("PASSWORD", c.str("QTSPASSWORD")).put("QTSHEAD", "").put("QTNSEX", "1").put("QTSQQID", c.str("QTSQQID"))
					.put("QTSWECHATID", c.str("QTSWECHATID")).put("QTNREMIND", "1").put("QTNNEWSREMIND", "1")
					.put("QTNBLCPOINTS", "0");
			setArea(u, c.str("QTSAREAID"));
			Backend.users.put(u.getString("QTSFARMID"), u);
			codes.remove(phone);
			return null;
		});
		Backend.open("farmService_checkForgetPasswordCode", c -> {
			String phone = c.str("QTSPHONE");
			if (find("QTSPHONE", phone) == null) {
				throw new Backend.Refusal("用户不存在");
			}
			checkCode(phone, c.str("QTSVERIFYCODE"));
			codes.remove(phone);
			resetAllowed.add(phone);
			return null;
		});
		Backend.open("farmService_forgetPassword", c -> {
			String phone = c.str("QTSPHONE");
			JSONObject u = find("QTSPHONE", phone);
			if (u == null || !resetAllowed.remove(phone)) {
				throw new Backend.Refusal("请先验证手机号码");
			}
			u.put("PASSWORD", c.str("QTSPASSWORD"));
			return null;
		});
		Backend.user("farmService_updatePassword", c -> {
			if (!c.user.getString("PASSWORD").equals(c.str("QTSPASSWORD1"))) {
				throw new Backend.Refusal("原密码错误");
			}
			c.user.put("PASSWORD", c.str("QTSPASSWORD2"));
			return null;
		});
		Backend.user("farmService_checkChangePhoneCode", c -> {
			checkCode(c.user.getString("QTSPHONE"), c.str("QTSVERIFYCODE"));
			codes.remove(c.user.getString("QTSPHONE"));
			oldPhoneChecked.add(c.user.getString("QTSFARMID"));
			return null;
		});
		Backend.user("farmService_changePhone", c -> {
			String phone = c.str("QTSPHONE");
			if (!oldPhoneChecked.contains(c.user.getString("QTSFARMID"))) {
				throw new Backend.Refusal("请先验证原手机号码");
			}
			checkCode(phone, c.str("QTSVERIFYCODE"));
			if (find("QTSPHONE", phone) != null) {
				throw new Backend.Refusal("该手机号已注册");
			}
			oldPhoneChecked.remove(c.user.getString("QTSFARMID"));
			codes.remove(phone);
			c.user.put("QTSPHONE", phone);
			return null;
		});
		Backend.user("farmService_getFarmSelf", c -> profile(c.user));
		Backend.user("farmService_saveFarm", c -> {
			for (String key : new String[] { "QTSFARMNAME", "QTNSEX", "QTNREMIND", "QTNNEWSREMIND" }) {
				if (c.data.has(key)) {
					c.user.put(key, c.str(key));
				}
			}
			if (c.data.has("QTSAREAID")) {
				setArea(c.user, c.str("QTSAREAID"));
			}
			if (c.data.has("QTSHEAD")) {
				c.user.put("QTSHEAD", Backend.keepImage(c.str("QTSHEAD"), c.str("QTSHEAD_ID")));
			}
			return null;
		});
		Backend.user("farmService_bind", c -> {
			String key = "QQ".equals(c.str("BINDTYPE")) ? "QTSQQID" : "QTSWECHATID";
			if (!c.user.getString("PASSWORD").equals(c.str("QTSPASSWORD"))) {
				throw new Backend.Refusal("密码错误");
			}
			JSONObject other = find(key, c.str(key));
			if (other != null && other != c.user) {
				throw new Backend.Refusal("该帐号已绑定其他用户");
			}
			c.user.put(key, c.str(key));
			return null;
		});
		Backend.user("pointsLogService_fetchPointsLogList", c -> Backend.page(points(c.user), c));
		Backend.user("feedBackService_addFeedBack", c -> {
			JSONObject f = new JSONObject().put("QTSFEEDBACKID", Backend.newId()).put("QTSFARMID", c.user.getString("QTSFARMID"))
					.put("QTSFEEDBACKMEMO", c.str("QTSFEEDBACKMEMO")).put("QTSUSERPHONE", c.str("QTSUSERPHONE"));
			for (int i = 1; i <= 5; i++) {
				f.put("QTSFEEDBACKIMG" + i, Backend.keepImage(c.str("QTSFEEDBACKIMG" + i), c.str("QTSFEEDBACKIMG" + i + "_ID")));
			}
			feedback.add(f);
			return new JSONObject().put("QTSFEEDBACKID", f.getString("QTSFEEDBACKID"));
		});
		Backend.open("areaService_fetchAreaList", c -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject a : Backend.table("areas")) {
				if (a.getString("PARENT").equals(c.str("QTSAREAID"))) {
					list.add(new JSONObject().put("QTSAREAID", a.getString("QTSAREAID")).put("QTSAREANAME", a.getString("QTSAREANAME")));
				}
			}
			return Backend.page(list, c);
		});
		Backend.open("versionService_getVersion", c -> Backend.catalogue.getJSONObject("version"));
		Backend.admin.put("/stub/sms", c -> new JSONObject().put("PHONE", c.str("phone")).put("CODE",
				codes.containsKey(c.str("phone")) ? codes.get(c.str("phone")) : ""));
		Backend.admin.put("/stub/points", c -> {
			JSONObject u = find("QTSPHONE", c.str("phone"));
			if (u == null) {
				throw new Backend.Refusal("用户不存在");
			}
			addPoints(u, c.num("points", 0), c.str("type"));
			return new JSONObject().put("QTNBLCPOINTS", u.getString("QTNBLCPOINTS"));
		});
		Backend.pages.put("/pig/web/main/sf.htm", c -> Backend.html("猪保姆服务条款", Backend.catalogue.getString("terms")));
		Backend.pages.put("/pig/web/main/sfarm.htm", c -> Backend.html("养殖户服务条款", Backend.catalogue.getString("terms")));
	}

	static JSONObject find(String key, String value) {
		if (value.isEmpty()) {
			return null;
		}
		for (JSONObject u : Backend.users.values()) {
			if (value.equals(u.optString(key))) {
				return u;
			}
		}
		return null;
	}

	static void unbound(String key, String value) throws Backend.Refusal {
		if (find(key, value) != null) {
			throw new Backend.Refusal("该帐号已绑定其他用户");
		}
	}

	static void checkCode(String phone, String code) throws Backend.Refusal {
		if (code.isEmpty() || !code.equals(codes.get(phone))) {
			throw new Backend.Refusal("验证码错误");
		}
	}

	/** Sets QTSAREAID and QTSAREA, the names from the top of the area tree down. */
	static void setArea(JSONObject u, String areaId) throws Exception {
		String name = "";
		for (String id = areaId; id != null;) {
			String parent = null;
			for (JSONObject a : Backend.table("areas")) {
				if (a.getString("QTSAREAID").equals(id)) {
					name = a.getString("QTSAREANAME") + name;
					parent = a.getString("PARENT");
				}
			}
			id = parent;
		}
		u.put("QTSAREAID", areaId).put("QTSAREA", name);
	}

	static JSONObject profile(JSONObject u) throws Exception {
		return new JSONObject(u, PROFILE);
	}

	static List<JSONObject> points(JSONObject u) throws Exception {
		String id = u.getString("QTSFARMID");
		if (!pointsLog.containsKey(id)) {
			pointsLog.put(id, new ArrayList<JSONObject>());
		}
		return pointsLog.get(id);
	}

	/** Adds points to the balance and logs them (type 1 diagnosis report order, 2 shop order, 3 exclusive vet). */
	static void addPoints(JSONObject u, int points, String type) throws Exception {
		u.put("QTNBLCPOINTS", "" + (Integer.parseInt(u.getString("QTNBLCPOINTS")) + points));
		points(u).add(0, new JSONObject().put("QTDPOINTSTIME", Backend.now()).put("QTNPOINTSLOGTYPE", type).put("QTNPOINTS", "" + points));
	}
}
