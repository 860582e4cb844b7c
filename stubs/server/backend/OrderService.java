/*
 * Part of the backend stand-in (see Backend): the farmer's receipt addresses, orders and their WeChat payment, and
 * the points-to-money parameter. Order status: 0/1 a vet's recommendation awaiting the farmer, 2 unpaid, 3 paid (to
 * ship), 4 shipped, 5 received. A shop order is made by shopSaveOrder; a vet order is the goods a vet prescribed in a
 * diagnosis report (ConsultService), with the report id as its order id. A payment is answered with a prepay id;
 * nothing the app sends marks an order paid (WeChat tells a real server through its own notify), so the shop's side
 * acts only through the admin door: POST /stub/order/paid?id=, /stub/order/ship?id=&express=&no=.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Orders live in the static orders list, which the app handlers and the admin door share; a vet
 * order joins that list only when ordersOf runs for its farmer, so find, and through it the admin
 * door, sees a vet order only after that farmer's orders have been read once.
 */
public class OrderService {
	/** Orders of every farm, newest first, as getOrder sends them (with QTSFARMID). */
	public static final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** Receipt addresses of every farm, oldest first, as fetchAddressList sends them. */
	public static final List<JSONObject> addresses = new ArrayList<JSONObject>();
	/** order id -> the prepay id of its pending WeChat payment */
	public static final Map<String, String> payments = new HashMap<String, String>();
	static final String[] PRODUCT = { "QTSPRODUCTID", "QTSPRODUCTNAME", "QTSPRODUCTCNAME", "QTSPRODUCTSPEC", "QTSPRODUCTPACK",
			"QTSPRODUCTUNIT", "QTSPRODUCTIMAGE", "QTSPRODUCTCIMAGE", "QTSFACTORYID", "QTSPRODUCTCLASSID" };

	static void register() throws Exception {
		Backend.user("addressService_fetchAddressList", c -> Backend.page(addressesOf(c.user), c));
		Backend.user("addressService_addAddress", c -> {
			JSONObject a = new JSONObject().put("QTSADDRESSID", Backend.newId()).put("QTSFARMID", c.user.getString("QTSFARMID"));
			fill(a, c);
			addresses.add(a);
			return new JSONObject().put("QTSADDRESSID", a.getString("QTSADDRESSID"));
		});
		Backend.user("addressService_saveAddress", c -> {
			fill(address(c.user, c.str("QTSADDRESSID")), c);
			return null;
		});
		Backend.user("addressService_deleteAddress", c -> {
			addresses.remove(address(c.user, c.str("QTSADDRESSID")));
			return null;
		});
		Backend.user("addressService_setDefaultAddress", c -> {
			makeDefault(c.user, address(c.user, c.str("QTSADDRESSID")));
			return null;
		});
		Backend.open("paramSetService_getParamSet", c -> {
			for (JSONObject p : Backend.table("paramSets")) {
				if (p.getString("QTSPARAMSETCODE").equals(c.str("QTSPARAMSETCODE"))) {
					return p;
				}
			}
			throw new Backend.Refusal("参数不正确");
		});

		Backend.user("orderService_shopSaveOrder", c -> {
			JSONObject head = c.data.optJSONObject("QHTORDER");
			List<JSONObject> lines = Backend.rows(c.data.optJSONArray("QHTORDERDETAIL"));
			Backend.Call h = new Backend.Call(head == null ? new JSONObject() : head, c.user);
			String id = h.str("QTSORDERID");
			if (id.length() < 10 || lines.isEmpty()) {
				throw new Backend.Refusal("参数不正确");
			}
			if (find(id) != null) {
				throw new Backend.Refusal("此订单已提交");
			}
			JSONObject a = address(c.user, h.str("QTSADDRESSID"));
			BigDecimal total = BigDecimal.ZERO;
			int points = 0;
			JSONArray detail = new JSONArray();
			for (JSONObject l : lines) {
				Backend.Call line = new Backend.Call(l, c.user);
				JSONObject p = ShopService.known(line.str("QTSPRODUCTID"));
				int count = line.num("QTNPRODUCTCOUNT", 0);
				ShopService.inStock(p, count, count);
				BigDecimal price = new BigDecimal(p.getString("QTNDISCOUNTPRICE"));
				int use = Integer.parseInt(p.getString("QTNUSEPOINT"));
				detail.put(line(p, id, count, price, use));
				total = total.add(price.multiply(new BigDecimal(count)));
				points += use * count;
			}
			if (points > Integer.parseInt(c.user.getString("QTNBLCPOINTS"))) {
				throw new Backend.Refusal("积分余额不足");
			}
			if (points > 0) {
				AccountService.addPoints(c.user, -points, "2");
			}
			JSONObject o = new JSONObject().put("QTSORDERID", id).put("QTSFARMID", c.user.getString("QTSFARMID")).put("QTNORDERTYPE", "2")
					.put("QTNORDERSTATUS", "2").put("QTNORDERTOTAL", money(total)).put("QTNORDERPOINT", "" + points)
					.put("QTNTOTALPOINT", "" + points).put("QTDORDERTIME", Backend.now()).put("QTSORDEREXPRESS", "").put("QTSORDEREXPRESSNO", "")
					.put("QTNISOTHERPAY", "0").put("QTSFARMQUESTIONID", "").put("QTSDGREPORTID", "").put("QHTORDERDETAIL", detail);
			seller(o, null, null);
			shipTo(o, a);
			orders.add(0, o);
			return new JSONObject().put("QTSORDERID", id);
		});
		Backend.user("orderService_farmConfirmOrder", c -> {
			JSONObject o = order(c.user, c.str("QTSORDERID"));
			if (!o.getString("QTNORDERSTATUS").matches("[01]")) {
				throw new Backend.Refusal("订单已确认");
			}
			shipTo(o, address(c.user, c.str("QTSADDRESSID")));
			o.put("QTNORDERSTATUS", "2");
			return null;
		});
		Backend.user("orderService_payOrder", c -> {
			JSONObject o = order(c.user, c.str("QTSORDERID"));
			String status = o.getString("QTNORDERSTATUS");
			if (!"2".equals(status)) {
				throw new Backend.Refusal(status.matches("[01]") ? "请先确认订单" : "OK");
			}
			// The prepay id, nonce and timestamp are all made here; with WeChat Pay a server gets
			// the prepay id from WeChat's unified order call, and this stub makes no such call.
			String prepay = "wx" + Backend.newId(), nonce = Backend.newId(), time = "" + System.currentTimeMillis() / 1000;
			String sign = "appid=YOUR_WEIXIN_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=YOUR_WEIXIN_MCH_ID&prepayid="
					+ prepay + "&timestamp=" + time + "&key=YOUR_WEIXIN_PAY_KEY";
			StringBuilder md5 = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sign.getBytes("UTF-8"))) {
				md5.append(String.format("%02X", b));
			}
			payments.put(o.getString("QTSORDERID"), prepay);
			return new JSONObject().put("appid", "YOUR_WEIXIN_APP_ID").put("mchid", "YOUR_WEIXIN_MCH_ID").put("prepay_id", prepay)
					.put("package", "Sign=WXPay").put("nonceStr", nonce).put("timestamp", time).put("paySign", md5.toString())
					.put("serialNum", o.getString("QTSORDERID")).put("trade_type", "APP");
		});
		Backend.user("orderService_cancelPayOrder", c -> {
			if (VetService.cancelPurchase(c.user, c.str("QTSORDERID"))) {
				return null;
			}
			JSONObject o = order(c.user, c.str("QTSORDERID"));
			if (!"2".equals(o.getString("QTNORDERSTATUS"))) {
				throw new Backend.Refusal("订单状态不正确");
			}
			payments.remove(o.getString("QTSORDERID"));
			return null;
		});
		Backend.user("orderService_receipt", c -> {
			JSONObject o = order(c.user, c.str("QTSORDERID"));
			if (!"4".equals(o.getString("QTNORDERSTATUS"))) {
				throw new Backend.Refusal("订单状态不正确");
			}
			o.put("QTNORDERSTATUS", "5");
			return null;
		});
		Backend.user("orderService_getOrder", c -> order(c.user, c.str("QTSORDERID")));
		Backend.user("orderService_fetchOrderList", c -> {
			String status = c.str("STATUS");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : ordersOf(c.user)) {
				int s = Integer.parseInt(o.getString("QTNORDERSTATUS"));
				if (s >= 2 && ("0".equals(status) || c.num("STATUS", -1) + 1 == s)) {
					rows.add(o);
				}
			}
			return Backend.page(rows, c);
		});
		Backend.user("orderService_countOrder", c -> {
			int[] count = new int[7];
			for (JSONObject o : ordersOf(c.user)) {
				count[Integer.parseInt(o.getString("QTNORDERSTATUS"))]++;
			}
			return new JSONObject().put("QTNORDERSTATUS1", "" + count[2]).put("QTNORDERSTATUS2", "" + count[3]).put("QTNORDERSTATUS3",
					"" + count[4]);
		});

		Backend.admin.put("/stub/order/paid", c -> {
			JSONObject o = moving(c.str("id"), "2");
			payments.remove(o.getString("QTSORDERID"));
			return o.put("QTNORDERSTATUS", "3").put("QTDORDERPAYTIME", Backend.now());
		});
		Backend.admin.put("/stub/order/ship", c -> moving(c.str("id"), "3").put("QTNORDERSTATUS", "4").put("QTSORDEREXPRESS", c.str("express"))
				.put("QTSORDEREXPRESSNO", c.str("no")));
	}

	static List<JSONObject> addressesOf(JSONObject user) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : addresses) {
			if (a.getString("QTSFARMID").equals(user.getString("QTSFARMID"))) {
				rows.add(a);
			}
		}
		return rows;
	}

	static JSONObject address(JSONObject user, String id) throws Exception {
		for (JSONObject a : addressesOf(user)) {
			if (a.getString("QTSADDRESSID").equals(id)) {
				return a;
			}
		}
		throw new Backend.Refusal("请选择收货地址");
	}

	static void fill(JSONObject a, Backend.Call c) throws Exception {
		AccountService.setArea(a, c.str("QTSAREAID"));
		if (a.getString("QTSAREA").isEmpty()) {
			throw new Backend.Refusal("请选择所在地区");
		}
		for (String key : new String[] { "QTSADDRESSNAME", "QTSADDRESSSJ", "QTSADDRESSPOSTCODE", "QTSADDRESSDZ" }) {
			a.put(key, c.str(key));
		}
		a.put("QTSADDRESSDEFAULT", "0");
		if ("1".equals(c.str("QTSADDRESSDEFAULT"))) {
			makeDefault(c.user, a);
		}
	}

	static void makeDefault(JSONObject user, JSONObject a) throws Exception {
		for (JSONObject other : addressesOf(user)) {
			other.put("QTSADDRESSDEFAULT", "0");
		}
		a.put("QTSADDRESSDEFAULT", "1");
	}

	/** The order's copy of an address, the area split into province, city and district names. */
	static void shipTo(JSONObject o, JSONObject a) throws Exception {
		LinkedList<String> names = new LinkedList<String>();
		for (String id = a.getString("QTSAREAID"); id != null;) {
			String parent = null;
			for (JSONObject area : Backend.table("areas")) {
				if (area.getString("QTSAREAID").equals(id)) {
					names.addFirst(area.getString("QTSAREANAME"));
					parent = area.getString("PARENT");
				}
			}
			id = parent;
		}
		while (names.size() < 3) {
			names.add("");
		}
		o.put("QTSADDRESSID", a.getString("QTSADDRESSID")).put("QTSADDRESSNAME", a.getString("QTSADDRESSNAME"))
				.put("QTSADDRESSSJ", a.getString("QTSADDRESSSJ")).put("QTSPROVINCENAME", names.get(0)).put("QTSCITYNAME", names.get(1))
				.put("QTSAREANAME", names.get(2)).put("QTSADDRESSDZ", a.getString("QTSADDRESSDZ"));
	}

	static void seller(JSONObject o, JSONObject vet, JSONObject distributor) throws Exception {
		o.put("QTSVETID", vet == null ? "" : vet.getString("QTSVETID")).put("QTSVETNAME", vet == null ? "" : vet.getString("QTSVETNAME"))
				.put("QTSVETPHONE", vet == null ? "" : vet.getString("QTSPHONE")).put("QTSVETHEAD", vet == null ? "" : vet.getString("QTSHEAD"))
				.put("QTSQUALIFICATIONS", vet == null ? "" : vet.getString("QTSQUALIFICATIONS"))
				.put("QTSAREA", vet == null ? "" : vet.getString("QTSAREA"))
				.put("QTSDISTRIBUTORID", distributor == null ? "" : distributor.getString("QTSDISTRIBUTORID"))
				.put("QTSDISTRIBUTORNAME", distributor == null ? "" : distributor.getString("QTSDISTRIBUTORNAME"))
				.put("QTSDISTRIBUTORPHONE", distributor == null ? "" : distributor.getString("QTSPHONE"));
	}

	/** An order line: the product as it was, the list price QTNOPRICE and the unit price paid QTNPRICE. */
	static JSONObject line(JSONObject p, String orderId, int count, BigDecimal price, int points) throws Exception {
		return new JSONObject(p, PRODUCT).put("QTSORDERDETAILID", Backend.newId()).put("QTSORDERID", orderId)
				.put("QTNOPRICE", p.getString("QTNPRICE")).put("QTNPRICE", money(price)).put("QTNDISCOUNTPRICE", money(price))
				.put("QTNPRODUCTCOUNT", "" + count).put("QTNPRODUCTTOTAL", money(price.multiply(new BigDecimal(count))))
				.put("QTNUSEPOINT", "" + points).put("QTNTOTALPOINT", "" + points * count).put("QTNPRODUCTDTB", "0").put("QTSDISTRIBUTORID", "");
	}

	/** The farmer's orders, newest first, with the goods vets prescribed in their reports made into vet orders. */
	static List<JSONObject> ordersOf(JSONObject user) throws Exception {
		String farm = user.getString("QTSFARMID");
		for (JSONObject r : ConsultService.reports) {
			if (r.getString("QTSFARMID").equals(farm) && r.has("QHTORDER") && find(r.getString("QTSDGREPORTID")) == null) {
				orders.add(0, recommended(r));
			}
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : orders) {
			if (o.getString("QTSFARMID").equals(farm)) {
				rows.add(o);
			}
		}
		return rows;
	}

	/** The report's own order (id = report id), filled in: the vet, the distributor, the lines' products and the total. */
	static JSONObject recommended(JSONObject r) throws Exception {
		JSONObject o = r.getJSONObject("QHTORDER"), d = r.optJSONObject("QHTDISTRIBUTOR");
		BigDecimal total = BigDecimal.ZERO;
		for (JSONObject l : Backend.rows(r.getJSONArray("QHTORDERDETAIL"))) {
			BigDecimal price = new BigDecimal(l.getString("QTNPRICE"));
			int count = Integer.parseInt(l.getString("QTNPRODUCTCOUNT"));
			JSONObject full = line(ShopService.product(l.getString("QTSPRODUCTID")), o.getString("QTSORDERID"), count, price, 0);
			for (String key : full.keySet()) {
				if (!l.has(key)) {
					l.put(key, full.get(key));
				}
			}
			l.put("QTNPRODUCTDTB", d == null ? "0" : "1").put("QTSDISTRIBUTORID", d == null ? "" : d.getString("QTSDISTRIBUTORID"));
			total = total.add(price.multiply(new BigDecimal(count)));
		}
		o.put("QTSFARMID", r.getString("QTSFARMID")).put("QTNORDERTYPE", "1").put("QTNORDERTOTAL", money(total)).put("QTNORDERPOINT", "0")
				.put("QTNTOTALPOINT", "0").put("QTDORDERTIME", r.getString("QTDDGREPORTSUBMIT")).put("QTSORDEREXPRESS", "")
				.put("QTSORDEREXPRESSNO", "").put("QTNISOTHERPAY", d == null ? "0" : "1").put("QTSFARMQUESTIONID", r.getString("QTSFARMQUESTIONID"))
				.put("QTSDGREPORTID", r.getString("QTSDGREPORTID")).put("QHTORDERDETAIL", r.getJSONArray("QHTORDERDETAIL"));
		for (String key : new String[] { "QTSADDRESSID", "QTSADDRESSNAME", "QTSADDRESSSJ", "QTSPROVINCENAME", "QTSCITYNAME", "QTSAREANAME",
				"QTSADDRESSDZ" }) {
			o.put(key, "");
		}
		seller(o, VetService.find(r.getString("QTSVETID")), d);
		return o;
	}

	static JSONObject find(String id) throws Exception {
		for (JSONObject o : orders) {
			if (o.getString("QTSORDERID").equals(id.trim())) {
				return o;
			}
		}
		return null;
	}

	/** The farmer's order by its id (a vet order's id is the report's); an unknown one is 参数不正确, as WXPayEntryActivity expects. */
	static JSONObject order(JSONObject user, String id) throws Exception {
		for (JSONObject o : ordersOf(user)) {
			if (o.getString("QTSORDERID").equals(id.trim())) {
				return o;
			}
		}
		throw new Backend.Refusal("参数不正确");
	}

	/** For the admin door: the order, which must be in the given status. */
	static JSONObject moving(String id, String status) throws Exception {
		JSONObject o = find(id);
		if (o == null || !status.equals(o.getString("QTNORDERSTATUS"))) {
			throw new Backend.Refusal("id: an order in status " + status + " (2 unpaid, 3 paid, 4 shipped)");
		}
		return o;
	}

	static String money(BigDecimal amount) {
		return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
