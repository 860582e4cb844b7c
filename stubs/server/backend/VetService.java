/*
 * Part of the backend stand-in (see Backend): vets and specialties (catalogue), follows, comments on a vet and
 * exclusive-vet (VIP) purchases. A purchase is created unpaid; nothing the app sends marks it paid (WeChat tells a
 * real server through its own notify), so it stays unpaid until cancelled or WeChat Pay's notice comes through the admin
 * door: POST /stub/vip/paid?id=serial number (the PayReq's extData).
 */
package backend;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VetService {
	static final String HEAD_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mPwmnATK2IYWhIAWn5swegNZ4kAAAAASUVORK5CYII=";
	public static final String UNPAID = "0", PAID = "1", CANCELLED = "2";

	/** farmer id -> followed vet ids, newest first */
	static final Map<String, List<String>> follows = new HashMap<String, List<String>>();
	/** VIP purchases, newest first: QTSSERIALNUM, QTSFARMID, QTSVETID, QTNBUYTIME, QTNPRICE, QTNTOTAL, dates, QTNSTATE */
	public static final List<JSONObject> purchases = new ArrayList<JSONObject>();
	/** Comments on vets, newest first, as fetchCommentList sends them, with QTSVETID. */
	static final List<JSONObject> comments = new ArrayList<JSONObject>();

	static void register() throws Exception {
		for (JSONObject v : Backend.table("vets")) {
			Backend.media.put(v.getString("QTSHEAD"), Base64.getDecoder().decode(HEAD_PNG));
		}
		Backend.open("specialtyService_fetchSpecialtyList", c -> {
			List<JSONObject> rows = Backend.table("specialties");
			Collections.sort(rows, Comparator.comparingInt(s -> Integer.parseInt(s.optString("QTNSPECIALTYORDER"))));
			return Backend.page(rows, c);
		});
		Backend.open("vetService_fetchVetList", c -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			String special = c.str("QTSSPECIALTYID"), area = c.str("QTSAREAID"), search = c.str("SEARCH").trim();
			for (JSONObject v : Backend.table("vets")) {
				if ((special.isEmpty() || ("," + v.getString("QTSSPECIALTYID") + ",").contains("," + special + ","))
						&& (area.isEmpty() || inArea(v.getString("QTSAREAID"), area))
						&& v.getString("QTSVETNAME").contains(search)) {
					rows.add(vet(v));
				}
			}
			if ("2".equals(c.str("ORDER"))) {
				Collections.sort(rows, Comparator.comparingDouble(v -> -Double.parseDouble(v.optString("QTNSCORE"))));
			} else if ("3".equals(c.str("ORDER"))) {
				Collections.sort(rows, Comparator.comparingInt((JSONObject v) -> Integer.parseInt(v.optString("QTNFANSCOUNT")))
						.thenComparingInt(v -> Integer.parseInt(v.optString("QTNSERVICECOUNT"))).reversed());
			}
			return Backend.page(rows, c);
		});
		Backend.open("vetService_fetchVetRankList", c -> Backend.page(ranked("QTNRANK"), c));
		Backend.open("vetService_fetchVipVetRankList", c -> Backend.page(ranked("QTNVIPRANK"), c));
		Backend.open("vetService_getVet", c -> {
			JSONObject v = find(c.str("QTSVETID"));
			return v == null ? new JSONObject() : vet(v);
		});
		Backend.open("farmQuestionService_fetchCommentList", c -> Backend.page(commentsOn(c.str("QTSVETID").trim()), c));

		Backend.user("followService_isFollow", c -> {
			if (!followed(c.user).contains(c.str("QTSVETID").trim())) {
				throw new Backend.Refusal("未关注", "2");
			}
			return null;
		});
		Backend.user("followService_addFollow", c -> {
			JSONObject v = known(c.str("QTSVETID"));
			List<String> mine = followed(c.user);
			if (mine.contains(v.getString("QTSVETID"))) {
				throw new Backend.Refusal("您已关注该兽医");
			}
			mine.add(0, v.getString("QTSVETID"));
			return null;
		});
		Backend.user("followService_deleteFollow", c -> {
			if (!followed(c.user).remove(c.str("QTSVETID").trim())) {
				throw new Backend.Refusal("您未关注该兽医");
			}
			return null;
		});
		Backend.user("followService_fetchFollowList", c -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (String id : followed(c.user)) {
				rows.add(vet(find(id)));
			}
			return Backend.page(rows, c);
		});

		Backend.user("vetVIPService_isVetVIP", c -> {
			String id = c.str("QTSVETID").trim();
			for (JSONObject p : mine(c.user)) {
				if (PAID.equals(p.getString("QTNSTATE")) && id.equals(p.getString("QTSSERIALNUM")) || id.equals(p.getString("QTSVETID")) && active(p)) {
					return null;
				}
			}
			throw new Backend.Refusal("未购买专属顾问");
		});
		Backend.user("vetVIPService_getVetVIPDate", c -> new JSONObject().put("QTDBEGINDATE", "" + begin(c.user, known(c.str("QTSVETID")))));
		Backend.user("vetVIPService_addVetVIP", c -> {
			JSONObject v = known(c.str("QTSVETID"));
			String months = c.str("QTNBUYTIME");
			if (!months.matches("1|3|6|12")) {
				throw new Backend.Refusal("请选择购买时长");
			}
			if (!v.getString("QTNVIPPRICE").matches("\\d+(\\.\\d+)?")) {
				throw new Backend.Refusal("医师未设置专属收费，暂时不能购买！");
			}
			BigDecimal price = new BigDecimal(v.getString("QTNVIPPRICE"));
			if (!c.str("QTNPRICE").matches("\\d+(\\.\\d+)?") || price.compareTo(new BigDecimal(c.str("QTNPRICE"))) != 0
					|| !c.str("QTNTOTAL").matches("\\d+(\\.\\d+)?")
					|| price.multiply(new BigDecimal(months)).compareTo(new BigDecimal(c.str("QTNTOTAL"))) != 0) {
				throw new Backend.Refusal("专属顾问价格已变动，请重新选择");
			}
			String serial = Backend.newId();
			purchases.add(0, dated(new JSONObject().put("QTSSERIALNUM", serial).put("QTSFARMID", c.user.getString("QTSFARMID"))
					.put("QTSVETID", v.getString("QTSVETID")).put("QTSVETNAME", v.getString("QTSVETNAME")).put("QTNBUYTIME", months)
					.put("QTNPRICE", price.setScale(2).toString()).put("QTNTOTAL", price.multiply(new BigDecimal(months)).setScale(2).toString())
					.put("QTDBUYDATE", Backend.now()).put("QTNSTATE", UNPAID)));
			// WeChat Pay only accepts a prepay_id that its own unified-order API has returned for
			// the merchant, and it checks paySign against that merchant's real API key. This id is
			// made up locally, and the signature uses fixed app, merchant and key strings. So the
			// app's payment request cannot go through, and the purchase stays unpaid unless it is
			// marked paid by hand.
			String prepay = "wx" + Backend.newId(), nonce = Backend.newId(), time = "" + System.currentTimeMillis() / 1000;
			String sign = "appid=YOUR_WEIXIN_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=YOUR_WEIXIN_MCH_ID&prepayid="
					+ prepay + "&timestamp=" + time + "&key=YOUR_WEIXIN_PAY_KEY";
			StringBuilder md5 = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sign.getBytes("UTF-8"))) {
				md5.append(String.format("%02X", b));
			}
			return new JSONObject().put("appid", "YOUR_WEIXIN_APP_ID").put("mchid", "YOUR_WEIXIN_MCH_ID").put("prepay_id", prepay)
					.put("package", "Sign=WXPay").put("nonceStr", nonce).put("timestamp", time).put("paySign", md5.toString())
					.put("serialNum", serial).put("trade_type", "APP");
		});
		Backend.user("vetVIPService_fetchVetVIPList", c -> {
			Map<String, JSONObject> byVet = new HashMap<String, JSONObject>();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : mine(c.user)) {
				if (active(p)) {
					JSONObject row = byVet.get(p.getString("QTSVETID"));
					if (row == null) {
						row = vet(find(p.getString("QTSVETID"))).put("QTDENDDATE", p.getString("QTDENDDATE"));
						byVet.put(p.getString("QTSVETID"), row);
						rows.add(row);
					} else if (Long.parseLong(p.getString("QTDENDDATE")) > Long.parseLong(row.getString("QTDENDDATE"))) {
						row.put("QTDENDDATE", p.getString("QTDENDDATE"));
					}
				}
			}
			return Backend.page(rows, c);
		});
		Backend.user("vetVIPService_fetchVetVIPBuyList", c -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : mine(c.user)) {
				if (PAID.equals(p.getString("QTNSTATE"))) {
					rows.add(p);
				}
			}
			return Backend.page(rows, c);
		});

		Backend.admin.put("/stub/vip/paid", c -> {
			for (JSONObject p : purchases) {
				if (p.getString("QTSSERIALNUM").equals(c.str("id")) && UNPAID.equals(p.getString("QTNSTATE"))) {
					return dated(p).put("QTNSTATE", PAID);
				}
			}
			throw new Backend.Refusal("id: the serial number of an unpaid purchase");
		});
	}

	static JSONObject find(String id) throws Exception {
		for (JSONObject v : Backend.table("vets")) {
			if (v.getString("QTSVETID").equals(id.trim())) {
				return v;
			}
		}
		return null;
	}

	static JSONObject known(String id) throws Exception {
		JSONObject v = find(id);
		if (v == null) {
			throw new Backend.Refusal("该兽医不存在");
		}
		return v;
	}

	/** A vet as the app reads it: the catalogue row with fans (follows) and score (mean rating, else the catalogue's). */
	static JSONObject vet(JSONObject v) throws Exception {
		String id = v.getString("QTSVETID");
		int fans = 0;
		for (List<String> f : follows.values()) {
			fans += f.contains(id) ? 1 : 0;
		}
		List<JSONObject> rated = commentsOn(id);
		double sum = 0;
		for (JSONObject r : rated) {
			sum += (Double.parseDouble(r.getString("QTNSERVICE")) + Double.parseDouble(r.getString("QTNPROFESSIONAL"))) / 2;
		}
		return new JSONObject(v.toString()).put("QTNFANSCOUNT", "" + fans)
				.put("QTNSCORE", rated.isEmpty() ? v.getString("QTNSCORE") : String.format("%.2f", sum / rated.size()));
	}

	static List<JSONObject> ranked(String key) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject v : Backend.table("vets")) {
			if (Integer.parseInt(v.getString(key)) > 0) {
				rows.add(v);
			}
		}
		Collections.sort(rows, Comparator.comparingInt(v -> Integer.parseInt(v.optString(key))));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject v : rows) {
			out.add(vet(v));
		}
		return out;
	}

	/** Whether an area id is the filter area or lies inside it. */
	static boolean inArea(String areaId, String filter) throws Exception {
		List<JSONObject> areas = Backend.table("areas");
		for (String id = areaId; id != null;) {
			if (id.equals(filter)) {
				return true;
			}
			String parent = null;
			for (JSONObject a : areas) {
				if (a.getString("QTSAREAID").equals(id)) {
					parent = a.getString("PARENT");
				}
			}
			id = parent;
		}
		return false;
	}

	static List<String> followed(JSONObject user) throws Exception {
		String farm = user.getString("QTSFARMID");
		if (!follows.containsKey(farm)) {
			follows.put(farm, new ArrayList<String>());
		}
		return follows.get(farm);
	}

	static List<JSONObject> commentsOn(String vetId) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : comments) {
			if (r.getString("QTSVETID").equals(vetId)) {
				rows.add(r);
			}
		}
		return rows;
	}

	static List<JSONObject> mine(JSONObject user) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : purchases) {
			if (p.getString("QTSFARMID").equals(user.getString("QTSFARMID"))) {
				rows.add(p);
			}
		}
		return rows;
	}

	static boolean active(JSONObject p) throws Exception {
		long now = System.currentTimeMillis();
		return PAID.equals(p.getString("QTNSTATE")) && Long.parseLong(p.getString("QTDBEGINDATE")) <= now
				&& now < Long.parseLong(p.getString("QTDENDDATE"));
	}

	/** The start of a new subscription with the vet: now, or the end of the farmer's paid ones. */
	static long begin(JSONObject user, JSONObject v) throws Exception {
		long begin = System.currentTimeMillis();
		for (JSONObject p : mine(user)) {
			if (PAID.equals(p.getString("QTNSTATE")) && p.getString("QTSVETID").equals(v.getString("QTSVETID"))) {
				begin = Math.max(begin, Long.parseLong(p.getString("QTDENDDATE")));
			}
		}
		return begin;
	}

	/** Sets a purchase's dates: its months from begin() (the purchase carries the farmer's QTSFARMID). */
	static JSONObject dated(JSONObject p) throws Exception {
		long begin = begin(p, find(p.getString("QTSVETID")));
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(begin);
		end.add(Calendar.MONTH, Integer.parseInt(p.getString("QTNBUYTIME")));
		return p.put("QTDBEGINDATE", "" + begin).put("QTDENDDATE", "" + end.getTimeInMillis());
	}

	/** Cancels the farmer's unpaid purchase with this serial number (orderService_cancelPayOrder after a failed payment). */
	static boolean cancelPurchase(JSONObject user, String serialNum) throws Exception {
		for (JSONObject p : mine(user)) {
			if (p.getString("QTSSERIALNUM").equals(serialNum) && UNPAID.equals(p.getString("QTNSTATE"))) {
				p.put("QTNSTATE", CANCELLED);
				return true;
			}
		}
		return false;
	}
}
