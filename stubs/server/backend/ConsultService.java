/*
 * Part of the backend stand-in (see Backend): questions (quick ask type 1, asked of a chosen vet type 2, a logged
 * phone call type 3), their chats, diagnosis reports with prescribed goods, and ratings of a vet. The vet's side has
 * no app here and acts only through the admin door: POST /stub/vet/accept, /stub/vet/reply, /stub/vet/report.
 * Times are whole seconds, each later than the one before, so a TIME cursor ("yyyy-MM-dd HH:mm:ss") is exact.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ConsultService {
	/** Questions, newest first: ids, QTNQUESTIONTYPE, title, content, media ids QTSIMG1..5 and QTSVOICE1..5, status, date, report id. */
	public static final List<JSONObject> questions = new ArrayList<JSONObject>();
	/** Chat messages, oldest first; QTNCHATORDER 1 from the vet, 2 from the farmer; READ 1 once the farmer has a vet's message. */
	public static final List<JSONObject> chats = new ArrayList<JSONObject>();
	/** Diagnosis reports, newest first; QTNDGREPORTSTATUS 1 new, 2 solved, 3 void; prescribed goods as QHTORDER (id = report id) and QHTORDERDETAIL. */
	public static final List<JSONObject> reports = new ArrayList<JSONObject>();
	static final String[] QUESTION = { "QTSFARMQUESTIONID", "QTSQUESTIONTITILE", "QTDQUESTIONDATE", "QTNQUESTIONSTATUS", "QTNQUESTIONTYPE",
			"QTSVETID", "QTSCHATDGREPORTID" };
	static final String[] VET = { "QTSVETNAME", "QTSPHONE", "QTSHEAD", "QTSQUALIFICATIONS", "QTSAREA" };
	static final String[] MESSAGE = { "QTSCHATID", "QTSMEDIAID", "QTNCHATTYPE", "QTNCHATORDER", "QTSCHATCONTENT", "QTNSOUNDTIME",
			"QTDCHATTIME", "QTSCHATMEMO" };
	static final int CHAT_PAGE = 20;
	static long lastTime;

	static void register() throws Exception {
		Backend.user("farmQuestionService_addQuestion", c -> {
			String type = c.str("QTNQUESTIONTYPE");
			if (!type.matches("[123]")) {
				throw new Backend.Refusal("咨询类型不正确");
			}
			if (!"3".equals(type) && c.str("QTSQUESTIONTITILE").trim().isEmpty()) {
				throw new Backend.Refusal("请填写标题");
			}
			String id = Backend.newId();
			JSONObject q = new JSONObject().put("QTSFARMQUESTIONID", id).put("QTSFARMID", c.user.getString("QTSFARMID"))
					.put("QTSVETID", "1".equals(type) ? "" : VetService.known(c.str("QTSVETID")).getString("QTSVETID"))
					.put("QTNQUESTIONTYPE", type).put("QTSQUESTIONTITILE", c.str("QTSQUESTIONTITILE"))
					.put("QTSQUESTIONCONTENT", c.str("QTSQUESTIONCONTENT")).put("QTNQUESTIONSTATUS", "0").put("QTDQUESTIONDATE", "" + stamp())
					.put("QTSCHATDGREPORTID", "").put("QTSMESSAGEID", c.str("QTSMESSAGEID"));
			keep(c, q, "QTSIMG");
			keep(c, q, "QTSVOICE");
			questions.add(0, q);
			JSONObject out = new JSONObject().put("QTSFARMQUESTIONID", id);
			return "3".equals(type) ? out.put("QTSCALLLOGID", id) : out;
		});
		Backend.user("farmQuestionService_listQuestion", c -> {
			String types = "," + c.str("QTNQUESTIONTYPE").replace(" ", "") + ",", title = c.str("QTSQUESTIONTITILE").trim();
			long before = before(c.str("TIME"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject q : questionsOf(c.user)) {
				if ((",,".equals(types) || types.contains("," + q.getString("QTNQUESTIONTYPE") + ","))
						&& q.getString("QTSQUESTIONTITILE").contains(title) && within(q.getString("QTDQUESTIONDATE"), c.num("QTDQUESTIONDATE", 0))
						&& Long.parseLong(q.getString("QTDQUESTIONDATE")) < before) {
					rows.add(q);
				}
			}
			if (before < Long.MAX_VALUE) {
				c.data.remove("PAGE");
			}
			return Backend.page(rows, c);
		});
		Backend.user("farmQuestionService_getQuestion", c -> {
			JSONObject q = question(c.user, c.str("QTSFARMQUESTIONID"));
			JSONObject out = new JSONObject(q, QUESTION).put("QTSQUESTIONCONTENT", q.getString("QTSQUESTIONCONTENT"));
			for (int k = 1; k <= 5; k++) {
				out.put("QTSIMG" + k, q.getString("QTSIMG" + k)).put("QTSVOICE" + k, q.getString("QTSVOICE" + k));
			}
			return out;
		});
		Backend.user("farmQuestionService_commentQuestion", c -> {
			JSONObject q = question(c.user, c.str("QTSFARMQUESTIONID"));
			if (q.getString("QTSVETID").isEmpty()) {
				throw new Backend.Refusal("该咨询没有兽医，不能评价");
			}
			if (!c.str("QTNSERVICE").matches("[0-5]") || !c.str("QTNPROFESSIONAL").matches("[0-5]")) {
				throw new Backend.Refusal("请评分");
			}
			if (commented(q)) {
				throw new Backend.Refusal("您已评价过该咨询");
			}
			VetService.comments.add(0, new JSONObject().put("QTSVETID", q.getString("QTSVETID")).put("QTSFARMQUESTIONID", q.getString("QTSFARMQUESTIONID"))
					.put("QTSPHONE", c.user.getString("QTSPHONE")).put("QTSHEAD", c.user.getString("QTSHEAD"))
					.put("QTNSERVICE", c.str("QTNSERVICE")).put("QTNPROFESSIONAL", c.str("QTNPROFESSIONAL"))
					.put("QTSCOMMENTCONTENT", c.str("QTSCOMMENTCONTENT")).put("QTSQUESTIONTITILE", q.getString("QTSQUESTIONTITILE"))
					.put("QTSQUESTIONCONTENT", q.getString("QTSQUESTIONCONTENT")).put("QTDCOMMENTTIME", Backend.now()));
			for (JSONObject r : reports) {
				if (r.getString("QTSFARMQUESTIONID").equals(q.getString("QTSFARMQUESTIONID"))) {
					r.put("QTNISCOMMENT", "1");
				}
			}
			return null;
		});

		Backend.user("chatService_list", c -> {
			JSONObject q = question(c.user, c.str("QTSFARMQUESTIONID"));
			long before = before(c.str("TIME")), newest = 0;
			JSONArray rows = new JSONArray();
			List<JSONObject> all = messages(q);
			for (int i = all.size() - 1; i >= 0 && rows.length() < CHAT_PAGE; i--) {
				long time = Long.parseLong(all.get(i).getString("QTDCHATTIME"));
				if (time < before) {
					rows.put(new JSONObject(all.get(i), MESSAGE));
					newest = Math.max(newest, time);
				}
			}
			for (JSONObject m : all) {
				if (Long.parseLong(m.getString("QTDCHATTIME")) <= newest) {
					m.put("READ", "1");
				}
			}
			return chatData(q).put("DATALIST", rows);
		});
		Backend.user("chatService_listUnread", c -> {
			JSONObject q = question(c.user, c.str("QTSFARMQUESTIONID"));
			JSONArray rows = new JSONArray();
			for (JSONObject m : messages(q)) {
				if ("1".equals(m.getString("QTNCHATORDER")) && "0".equals(m.getString("READ"))) {
					rows.put(new JSONObject(m, MESSAGE));
					m.put("READ", "1");
				}
			}
			return chatData(q).put("DATALIST", rows);
		});
		Backend.user("chatService_add", c -> {
			JSONObject q = question(c.user, c.str("QTSFARMQUESTIONID"));
			String type = c.str("QTNCHATTYPE"), status = q.getString("QTNQUESTIONSTATUS");
			if (!(type.matches("[1-4]") && "1".equals(status) || "10".equals(type) && status.matches("[156]")
					|| "12".equals(type) && status.matches("[56]"))) {
				throw new Backend.Refusal("当前咨询状态不能发送该消息");
			}
			if ("1".equals(type) && c.str("QTSCHATCONTENT").trim().isEmpty()) {
				throw new Backend.Refusal("不允许为空");
			}
			String id = c.str("QTSCHATID").isEmpty() ? Backend.newId() : c.str("QTSCHATID");
			if (type.matches("[23]") && Backend.keepImage(c.str("QTSMEDIAID_RES"), id).isEmpty()) {
				throw new Backend.Refusal("文件不能为空");
			}
			say(q, "2", type, c.str("QTSCHATCONTENT"), "3".equals(type) ? c.str("QTNSOUNDTIME") : "", "", id);
			JSONObject r = report(q.getString("QTSCHATDGREPORTID"));
			if ("4".equals(type)) {
				q.put("QTNQUESTIONSTATUS", "2");
			} else if ("10".equals(type)) {
				q.put("QTNQUESTIONSTATUS", "10");
				if (r != null) {
					r.put("QTNDGREPORTSTATUS", "2");
				}
			} else if ("12".equals(type)) {
				r.put("QTNDGREPORTSTATUS", "3");
				q.put("QTNQUESTIONSTATUS", "1").put("QTSCHATDGREPORTID", "");
				say(q, "1", "6", "", "", "", Backend.newId());
			}
			return null;
		});

		Backend.user("dgReportService_fetchDgReportList", c -> {
			String type = c.str("QTNDGREPORTTYPE"), vet = c.str("QTSVETID").trim();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject r : reports) {
				if (r.getString("QTSFARMID").equals(c.user.getString("QTSFARMID")) && (type.matches("|100") || type.equals(r.getString("QTNDGREPORTTYPE")))
						&& (vet.isEmpty() || vet.equals(r.getString("QTSVETID"))) && within(r.getString("QTDDGREPORTSUBMIT"), c.num("QTDDGREPORTADD", 0))) {
					rows.add(vetFields(new JSONObject(r, new String[] { "QTSDGREPORTID", "QTSFARMQUESTIONID", "QTSVETID", "QTNDGREPORTTYPE",
							"QTNDGREPORTSTATUS", "QTNISCOMMENT", "QTDDGREPORTSUBMIT" }), r.getString("QTSFARMID")));
				}
			}
			return Backend.page(rows, c);
		});
		Backend.user("dgReportService_readDgReport", c -> {
			JSONObject r = report(c.str("QTSDGREPORTID"));
			if (r == null || !r.getString("QTSFARMID").equals(c.user.getString("QTSFARMID"))) {
				throw new Backend.Refusal("诊治报告不存在");
			}
			JSONObject q = question(c.user, r.getString("QTSFARMQUESTIONID"));
			JSONObject out = new JSONObject().put("REPORT_SRC", new JSONObject(q, new String[] { "QTSQUESTIONTITILE", "QTSFARMQUESTIONID", "QTSVETID" }))
					.put("QHTDGREPORT", new JSONObject(r, new String[] { "QTSDGREPORTID", "QTNDGREPORTSTATUS", "QTSDGREPORTINFO", "QTSDGREPORTMEMO",
							"QTSDGREPORTORDER" }))
					.put("QHTVET", new JSONObject(VetService.find(r.getString("QTSVETID")), new String[] { "QTSVETID", "QTSVETNAME", "QTSPHONE", "QTSHEAD" }));
			for (String key : new String[] { "QHTORDER", "QHTORDERDETAIL", "QHTDISTRIBUTOR" }) {
				if (r.has(key)) {
					out.put(key, r.get(key));
				}
			}
			return out;
		});

		Backend.admin.put("/stub/vet/accept", c -> {
			JSONObject q = any(c.str("question"));
			if (!"0".equals(q.getString("QTNQUESTIONSTATUS"))) {
				throw new Backend.Refusal("the question is not waiting for a vet");
			}
			take(q, c.str("vet"));
			return new JSONObject(q, QUESTION);
		});
		Backend.admin.put("/stub/vet/reply", c -> {
			JSONObject q = any(c.str("question"));
			String type = c.str("type").isEmpty() ? "1" : c.str("type"), id = Backend.newId();
			if (!q.getString("QTNQUESTIONSTATUS").matches("[0-6]")) {
				throw new Backend.Refusal("the question is closed");
			}
			if (!type.matches("[123]") || "1".equals(type) && c.str("text").isEmpty() || !"1".equals(type) && c.str("data").isEmpty()
					|| "3".equals(type) && !c.str("seconds").matches("\\d+")) {
				throw new Backend.Refusal("type 1 (text=), 2 (picture: data=Base64) or 3 (voice: data=Base64 AMR, seconds=)");
			}
			take(q, c.str("vet"));
			Backend.keepImage(c.str("data"), id);
			return new JSONObject(say(q, "1", type, "1".equals(type) ? c.str("text") : "", "3".equals(type) ? c.str("seconds") : "", "", id), MESSAGE);
		});
		Backend.admin.put("/stub/vet/report", c -> {
			JSONObject q = any(c.str("question"));
			if (!q.getString("QTNQUESTIONSTATUS").matches("[0-4]")) {
				throw new Backend.Refusal("the question already has a report or is closed");
			}
			if (c.str("info").isEmpty()) {
				throw new Backend.Refusal("info (the diagnosis) is required; memo, advice, goods (productId*count,...) and distributor are optional");
			}
			JSONArray lines = goods(c.str("goods"));
			JSONObject seller = null;
			for (JSONObject d : Backend.table("distributors")) {
				if (d.getString("QTSDISTRIBUTORID").equals(c.str("distributor"))) {
					seller = new JSONObject().put("QTSDISTRIBUTORID", d.getString("QTSDISTRIBUTORID"))
							.put("QTSDISTRIBUTORNAME", d.getString("QTSDISTRIBUTORNAME")).put("QTSPHONE", d.getString("QTSDISTRIBUTORPHONE"));
				}
			}
			if (seller == null && !c.str("distributor").isEmpty()) {
				throw new Backend.Refusal("distributor: an id of the catalogue's distributors");
			}
			take(q, c.str("vet"));
			String id = Backend.newId(), type = q.getString("QTNQUESTIONTYPE");
			JSONObject r = new JSONObject().put("QTSDGREPORTID", id).put("QTSFARMQUESTIONID", q.getString("QTSFARMQUESTIONID"))
					.put("QTSFARMID", q.getString("QTSFARMID")).put("QTSVETID", q.getString("QTSVETID"))
					.put("QTNDGREPORTTYPE", "3".equals(type) ? "2" : "4".equals(type) ? "3" : "1").put("QTNDGREPORTSTATUS", "1")
					.put("QTSDGREPORTINFO", c.str("info")).put("QTSDGREPORTMEMO", c.str("memo")).put("QTSDGREPORTORDER", c.str("advice"))
					.put("QTDDGREPORTSUBMIT", "" + stamp()).put("QTNISCOMMENT", commented(q) ? "1" : "0").putOpt("QHTDISTRIBUTOR", seller);
			if (lines.length() > 0) {
				r.put("QHTORDER", new JSONObject().put("QTSORDERID", id).put("QTNORDERSTATUS", "1")).put("QHTORDERDETAIL", lines);
			}
			reports.add(0, r);
			q.put("QTNQUESTIONSTATUS", "5").put("QTSCHATDGREPORTID", id);
			say(q, "1", "5", "", "", id, Backend.newId());
			return r;
		});
	}

	/** The farmer's questions as listQuestion sends them (also read by the home page and My home page), newest first. */
	public static List<JSONObject> questionsOf(JSONObject user) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject q : questions) {
			if (q.getString("QTSFARMID").equals(user.getString("QTSFARMID"))) {
				rows.add(vetFields(new JSONObject(q, QUESTION), q.getString("QTSFARMID")));
			}
		}
		return rows;
	}

	/** Adds the vet's name, phone, head, title and area, and QTNVIP: whether the farmer holds an active exclusive subscription with the vet. */
	static JSONObject vetFields(JSONObject row, String farm) throws Exception {
		JSONObject v = VetService.find(row.getString("QTSVETID"));
		for (String key : VET) {
			row.put(key, v == null ? "" : v.getString(key));
		}
		String vip = "0";
		for (JSONObject p : VetService.purchases) {
			if (p.getString("QTSFARMID").equals(farm) && p.getString("QTSVETID").equals(row.getString("QTSVETID")) && VetService.active(p)) {
				vip = "1";
			}
		}
		return row.put("QTNVIP", vip);
	}

	/** Stores the uploads QTSIMG1..5 (or QTSVOICE1..5) under their _ID and keeps the ids packed from 1, "" for the rest. */
	static void keep(Backend.Call c, JSONObject q, String key) throws Exception {
		int n = 0;
		for (int k = 1; k <= 5; k++) {
			String id = Backend.keepImage(c.str(key + k), c.str(key + k + "_ID"));
			if (!id.isEmpty()) {
				n++;
				q.put(key + n, id).put(key + n + "_DT", c.str(key + k + "_DT"));
			}
		}
		while (n < 5) {
			q.put(key + ++n, "");
		}
	}

	static JSONObject question(JSONObject user, String id) throws Exception {
		JSONObject q = any(id);
		if (!q.getString("QTSFARMID").equals(user.getString("QTSFARMID"))) {
			throw new Backend.Refusal("咨询不存在");
		}
		return q;
	}

	static JSONObject any(String id) throws Exception {
		for (JSONObject q : questions) {
			if (q.getString("QTSFARMQUESTIONID").equals(id.trim())) {
				return q;
			}
		}
		throw new Backend.Refusal("咨询不存在");
	}

	static JSONObject report(String id) throws Exception {
		for (JSONObject r : reports) {
			if (r.getString("QTSDGREPORTID").equals(id.trim())) {
				return r;
			}
		}
		return null;
	}

	static boolean commented(JSONObject q) throws Exception {
		for (JSONObject r : VetService.comments) {
			if (q.getString("QTSFARMQUESTIONID").equals(r.optString("QTSFARMQUESTIONID"))) {
				return true;
			}
		}
		return false;
	}

	/** The vet takes a waiting question (status 0 to 1); a quick question gets the vet named. */
	static void take(JSONObject q, String vet) throws Exception {
		if ("0".equals(q.getString("QTNQUESTIONSTATUS"))) {
			if (q.getString("QTSVETID").isEmpty()) {
				q.put("QTSVETID", VetService.known(vet).getString("QTSVETID"));
			}
			q.put("QTNQUESTIONSTATUS", "1");
		}
	}

	static List<JSONObject> messages(JSONObject q) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject m : chats) {
			if (m.getString("QTSFARMQUESTIONID").equals(q.getString("QTSFARMQUESTIONID"))) {
				rows.add(m);
			}
		}
		return rows;
	}

	static JSONObject say(JSONObject q, String order, String type, String content, String seconds, String memo, String id) throws Exception {
		JSONObject m = new JSONObject().put("QTSCHATID", id).put("QTSMEDIAID", id).put("QTSFARMQUESTIONID", q.getString("QTSFARMQUESTIONID"))
				.put("QTNCHATORDER", order).put("QTNCHATTYPE", type).put("QTSCHATCONTENT", content).put("QTNSOUNDTIME", seconds)
				.put("QTDCHATTIME", "" + stamp()).put("QTSCHATMEMO", memo).put("READ", "0");
		chats.add(m);
		return m;
	}

	/** The question and its vet, as both chat lists send them. */
	static JSONObject chatData(JSONObject q) throws Exception {
		JSONObject out = new JSONObject().put("DATA_QUESTION", new JSONObject(q, QUESTION));
		JSONObject v = VetService.find(q.getString("QTSVETID"));
		return v == null ? out : out.put("QHTVET", new JSONObject(v, new String[] { "QTSVETID", "QTSHEAD" }));
	}

	/** Prescribed goods "productId*count,..." as order lines, from the catalogue's products. */
	static JSONArray goods(String spec) throws Exception {
		JSONArray lines = new JSONArray();
		for (String item : spec.split(",")) {
			if (item.trim().isEmpty()) {
				continue;
			}
			String[] part = item.trim().split("\\*");
			JSONObject p = null;
			for (JSONObject row : Backend.table("products")) {
				if (row.getString("QTSPRODUCTID").equals(part[0])) {
					p = row;
				}
			}
			if (p == null || part.length > 2 || part.length == 2 && !part[1].matches("[1-9]\\d*")) {
				throw new Backend.Refusal("goods: productId*count,... with products of the catalogue");
			}
			String count = part.length == 2 ? part[1] : "1";
			lines.put(new JSONObject().put("QTSORDERDETAILID", Backend.newId()).put("QTSPRODUCTID", part[0])
					.put("QTSPRODUCTCNAME", p.getString("QTSPRODUCTCNAME")).put("QTNPRODUCTCOUNT", count).put("QTNPRICE", p.getString("QTNDISCOUNTPRICE"))
					.put("QTNOUTSTOCK", Integer.parseInt(p.optString("QTNCOUNT", "0")) < Integer.parseInt(count) ? "1" : "0")
					.put("QTNPRODUCTDTBVETFYC", p.optString("QTNPRODUCTDTBVETFYC", "0")));
		}
		return lines;
	}

	/** A unique time in whole seconds, later than every one handed out before. */
	static long stamp() {
		lastTime = Math.max(System.currentTimeMillis() / 1000 * 1000, lastTime + 1000);
		return lastTime;
	}

	/** The TIME cursor: "" (no bound), epoch ms, or "yyyy-MM-dd HH:mm:ss" in this machine's zone, as the app formats it. */
	static long before(String time) throws Exception {
		try {
			return time.isEmpty() ? Long.MAX_VALUE : time.matches("\\d+") ? Long.parseLong(time) : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			throw new Backend.Refusal("TIME格式不正确");
		}
	}

	/** Whether ms lies within the last months months (0 or less: no bound). */
	static boolean within(String ms, int months) {
		Calendar from = Calendar.getInstance();
		from.add(Calendar.MONTH, -months);
		return months <= 0 || Long.parseLong(ms) >= from.getTimeInMillis();
	}
}
