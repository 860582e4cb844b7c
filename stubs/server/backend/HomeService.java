/*
 * Part of the backend stand-in (see Backend): the home page aggregate, messages from the platform (黑板报 type 1,
 * 系统 type 2; posted only through the admin door /stub/message), the community (channels, articles, comments,
 * which show once approved through /stub/comment/approve, and reports of comments) and the disease library pages.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * register reads the homeBanners and channels tables once, when it runs, so the banner images in
 * Backend.media and the one page route per channel follow the tables as they were then; all other
 * state sits in the static lists, which the handlers share and change in place.
 */
public class HomeService {
	static final String BANNER_PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAICAIAAAB/FOjAAAAAE0lEQVR42mPwWR9AEmIY1UALDQC86qWBqsRC/QAAAABJRU5ErkJggg==";
	static final String[] UNREAD_KEYS = { "", "BLACKBOARD", "SYSTEM" };
	static final String[] HISTORY = { "QTSFARMQUESTIONID", "QTSVETID", "QTSVETNAME", "QTSHEAD", "QTSAREA", "QTSQUALIFICATIONS", "QTNQUESTIONTYPE" };

	/** Messages, newest first: QTSINFORMATIONID, QTNINFORMATIONTYPE, QTSINFORMATIONTITLE, QTSINFORMATIONCONTENT, QTDINFORMATIONTIME */
	public static final List<JSONObject> informations = new ArrayList<JSONObject>();
	/** Each farmer's copy of a message: QTSUSERINFORMATIONID, QTSINFORMATIONID, QTSFARMID, QTNSTATUS (0 unread, 1 read) */
	public static final List<JSONObject> userInformations = new ArrayList<JSONObject>();
	/** Comments on articles, oldest first; QTNSTATUS 0 waits for review, 1 is shown. */
	public static final List<JSONObject> comments = new ArrayList<JSONObject>();
	public static final List<JSONObject> tipLogs = new ArrayList<JSONObject>();

	static void register() throws Exception {
		for (JSONObject b : Backend.table("homeBanners")) {
			Backend.media.put(b.getString("QTSCONTENTIMAGE"), Base64.getDecoder().decode(BANNER_PNG));
		}
		Backend.user("farmService_index", c -> new JSONObject().put("farmService_getFarmSelf", AccountService.profile(c.user))
				.put("userInformationService_countUnread", unread(c.user))
				.put("cmsService_fetchImgList", new JSONObject().put("DATALIST", banners()))
				.put("farmQuestionService_listQuestion", new JSONObject().put("DATALIST", new JSONArray(history(c.user)))));

		Backend.user("userInformationService_countUnread", c -> unread(c.user));
		Backend.user("userInformationService_fetchInformationList", c -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject mine : mine(c.user)) {
				JSONObject info = information(mine.getString("QTSINFORMATIONID"));
				if (info.getString("QTNINFORMATIONTYPE").equals(c.str("QTNINFORMATIONTYPE"))) {
					rows.add(new JSONObject(info.toString()).put("QTNSTATUS", mine.getString("QTNSTATUS"))
							.put("QTSUSERINFORMATIONID", mine.getString("QTSUSERINFORMATIONID")));
				}
			}
			return Backend.page(rows, c);
		});
		Backend.user("userInformationService_readInformation", c -> {
			for (JSONObject mine : mine(c.user)) {
				if (mine.getString("QTSUSERINFORMATIONID").equals(c.str("QTSUSERINFORMATIONID"))) {
					mine.put("QTNSTATUS", "1");
					return null;
				}
			}
			throw new Backend.Refusal("消息不存在");
		});
		Backend.admin.put("/stub/message", c -> {
			String type = c.str("type");
			if (!type.matches("[12]") || c.str("title").isEmpty()) {
				throw new Backend.Refusal("type (1 黑板报, 2 系统) and title are required");
			}
			List<JSONObject> to = new ArrayList<JSONObject>();
			for (JSONObject u : Backend.users.values()) {
				if (c.str("phone").isEmpty() || c.str("phone").equals(u.getString("QTSPHONE"))) {
					to.add(u);
				}
			}
			if (to.isEmpty()) {
				throw new Backend.Refusal("no such user");
			}
			JSONObject info = new JSONObject().put("QTSINFORMATIONID", Backend.newId()).put("QTNINFORMATIONTYPE", type)
					.put("QTSINFORMATIONTITLE", c.str("title")).put("QTSINFORMATIONCONTENT", c.str("content"))
					.put("QTDINFORMATIONTIME", Backend.now());
			informations.add(0, info);
			for (JSONObject u : to) {
				userInformations.add(0, new JSONObject().put("QTSUSERINFORMATIONID", Backend.newId())
						.put("QTSINFORMATIONID", info.getString("QTSINFORMATIONID")).put("QTSFARMID", u.getString("QTSFARMID"))
						.put("QTNSTATUS", "0"));
			}
			return new JSONObject(info.toString()).put("COUNT", "" + to.size());
		});

		Backend.open("cmsService_fetchChannelList", c -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject ch : Backend.table("channels")) {
				rows.add(new JSONObject(ch, new String[] { "QTSCHANNELID", "QTSCHANNELNAME", "QTSCHANNELLNAME" }));
			}
			return Backend.page(rows, c);
		});
		Backend.user("cmsService_addComment", c -> {
			String article = c.str("QTSCHANNELCONTENTID"), parent = c.str("QTSCONTENTCOMMENTPID"), text = c.str("QTSCONTENTCOMMENTTEXT").trim();
			if (article(article) == null) {
				throw new Backend.Refusal("文章不存在");
			}
			if (!parent.isEmpty() && (comment(parent) == null || !comment(parent).getString("QTSCHANNELCONTENTID").equals(article))) {
				throw new Backend.Refusal("评论不存在");
			}
			if (text.isEmpty()) {
				throw new Backend.Refusal("请输入评论内容");
			}
			JSONObject comment = new JSONObject().put("QTSCONTENTCOMMENTID", Backend.newId()).put("QTSCHANNELCONTENTID", article)
					.put("QTSCONTENTCOMMENTPID", parent).put("QTSCONTENTCOMMENTTEXT", text).put("QTSFARMID", c.user.getString("QTSFARMID"))
					.put("QTDCOMMENTTIME", Backend.now()).put("QTNSTATUS", "0");
			comments.add(comment);
			return new JSONObject().put("QTSCONTENTCOMMENTID", comment.getString("QTSCONTENTCOMMENTID"));
		});
		Backend.user("cmsService_addTipLog", c -> {
			if (comment(c.str("QTSCONTENTCOMMENTID")) == null) {
				throw new Backend.Refusal("评论不存在");
			}
			tipLogs.add(new JSONObject().put("QTSCONTENTCOMMENTID", c.str("QTSCONTENTCOMMENTID"))
					.put("QTSTIPLOGCONTENT", c.str("QTSTIPLOGCONTENT")).put("QTSFARMID", c.user.getString("QTSFARMID"))
					.put("QTDTIPLOGTIME", Backend.now()));
			return null;
		});
		Backend.admin.put("/stub/comment/approve", c -> {
			JSONObject comment = comment(c.str("id"));
			if (comment == null) {
				throw new Backend.Refusal("no such comment");
			}
			return comment.put("QTNSTATUS", "1");
		});

		Backend.pages.put("/pig/web/cms/index.htm", c -> Backend.html("社区", articleList("")));
		for (JSONObject ch : Backend.table("channels")) {
			Backend.pages.put("/pig/web/cms/" + ch.getString("QTSCHANNELLNAME") + ".htm",
					c -> Backend.html(ch.getString("QTSCHANNELNAME"), articleList(ch.getString("QTSCHANNELID"))));
		}
		Backend.pages.put("/pig/web/cms/article.htm", c -> {
			JSONObject a = known(c.str("id"));
			return Backend.html(a.getString("TITLE"), a.getString("BODY") + "<h4>评论</h4>" + commentList(a, true));
		});
		Backend.pages.put("/pig/web/cms/cc.xhtml", c -> {
			JSONObject a = known(c.str("id"));
			return Backend.html("评论：" + a.getString("TITLE"), commentList(a, false));
		});
		Backend.pages.put("/pig/web/cms/banner.htm", c -> {
			for (JSONObject b : Backend.table("homeBanners")) {
				if (b.getString("ID").equals(c.str("id"))) {
					return Backend.html(b.getString("QTSCONTENTTITLE"), b.getString("BODY"));
				}
			}
			throw new Backend.Refusal("no such page");
		});

		Backend.pages.put("/pig/web/delib/index.htm", c -> {
			StringBuilder sb = new StringBuilder("<ul>");
			for (JSONObject d : Backend.table("diseases")) {
				sb.append("<li><a href=\"disease.htm?id=").append(d.getString("ID")).append("\">").append(d.getString("NAME")).append("</a></li>");
			}
			return Backend.html("疾病库", sb.append("</ul>").toString());
		});
		Backend.pages.put("/pig/web/delib/disease.htm", c -> {
			Map<String, JSONObject> all = new LinkedHashMap<String, JSONObject>();
			for (JSONObject d : Backend.table("diseases")) {
				all.put(d.getString("ID"), d);
			}
			JSONObject d = all.get(c.str("id"));
			if (d == null) {
				throw new Backend.Refusal("no such disease");
			}
			StringBuilder sb = new StringBuilder(d.getString("BODY")).append("<h4>相关疾病</h4><ul>");
			for (String id : d.getString("RELATED").split(",")) {
				sb.append("<li><a href=\"disease.htm?id=").append(id).append("\">").append(all.get(id).getString("NAME")).append("</a></li>");
			}
			return Backend.html(d.getString("NAME"), sb.append("</ul><a href=\"index.htm\">返回疾病库</a>").toString());
		});
	}

	static JSONObject unread(JSONObject u) throws Exception {
		int[] counts = new int[3];
		for (JSONObject mine : mine(u)) {
			if ("0".equals(mine.getString("QTNSTATUS"))) {
				counts[Integer.parseInt(information(mine.getString("QTSINFORMATIONID")).getString("QTNINFORMATIONTYPE"))]++;
			}
		}
		return new JSONObject().put(UNREAD_KEYS[1], "" + counts[1]).put(UNREAD_KEYS[2], "" + counts[2]);
	}

	static JSONArray banners() throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject b : Backend.table("homeBanners")) {
			list.put(new JSONObject(b, new String[] { "QTSURL", "QTSCONTENTIMAGE", "QTSCONTENTTITLE" }));
		}
		return list;
	}

	/** The vets this farmer consulted, one row a vet, from the latest question with that vet (ConsultService's). */
	static List<JSONObject> history(JSONObject u) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		List<String> vets = new ArrayList<String>();
		for (JSONObject q : ConsultService.questionsOf(u)) {
			if (!q.getString("QTSVETID").isEmpty() && !vets.contains(q.getString("QTSVETID"))) {
				vets.add(q.getString("QTSVETID"));
				rows.add(new JSONObject(q, HISTORY));
			}
		}
		return rows;
	}

	static List<JSONObject> mine(JSONObject u) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject mine : userInformations) {
			if (mine.getString("QTSFARMID").equals(u.getString("QTSFARMID"))) {
				rows.add(mine);
			}
		}
		return rows;
	}

	static JSONObject information(String id) throws Exception {
		for (JSONObject info : informations) {
			if (info.getString("QTSINFORMATIONID").equals(id)) {
				return info;
			}
		}
		return null;
	}

	static JSONObject article(String id) throws Exception {
		for (JSONObject a : Backend.table("articles")) {
			if (a.getString("QTSCHANNELCONTENTID").equals(id)) {
				return a;
			}
		}
		return null;
	}

	static JSONObject known(String id) throws Exception {
		JSONObject a = article(id);
		if (a == null) {
			throw new Backend.Refusal("no such article");
		}
		return a;
	}

	static JSONObject comment(String id) {
		for (JSONObject comment : comments) {
			if (comment.optString("QTSCONTENTCOMMENTID").equals(id)) {
				return comment;
			}
		}
		return null;
	}

	static List<JSONObject> shown(String article) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject comment : comments) {
			if (comment.getString("QTSCHANNELCONTENTID").equals(article) && "1".equals(comment.getString("QTNSTATUS"))) {
				rows.add(comment);
			}
		}
		return rows;
	}

	/** The articles of a channel ("" = all), each with its link and the link to its comments. */
	static String articleList(String channel) throws Exception {
		StringBuilder sb = new StringBuilder("<ul>");
		for (JSONObject a : Backend.table("articles")) {
			if (channel.isEmpty() || channel.equals(a.getString("QTSCHANNELID"))) {
				String id = a.getString("QTSCHANNELCONTENTID");
				sb.append("<li><a href=\"article.htm?id=").append(id).append("\">").append(a.getString("TITLE"))
						.append("</a> <a href=\"cc.xhtml?id=").append(id).append("\">评论(").append(shown(id).size()).append(")</a></li>");
			}
		}
		return sb.append("</ul>").toString();
	}

	/** The shown comments of an article; on the article's page each has its reply and report links. */
	static String commentList(JSONObject a, boolean actions) throws Exception {
		List<JSONObject> rows = shown(a.getString("QTSCHANNELCONTENTID"));
		if (rows.isEmpty()) {
			return "<p>暂无评论</p>";
		}
		StringBuilder sb = new StringBuilder("<ul>");
		for (JSONObject comment : rows) {
			String id = comment.getString("QTSCONTENTCOMMENTID"), pid = comment.getString("QTSCONTENTCOMMENTPID");
			sb.append("<li><b>").append(esc(name(comment))).append("</b>");
			if (!pid.isEmpty()) {
				sb.append(" 回复 <b>").append(esc(name(comment(pid)))).append("</b>");
			}
			sb.append("：").append(esc(comment.getString("QTSCONTENTCOMMENTTEXT")));
			if (actions) {
				sb.append(" <a href=\"reply.toapp?id=").append(id).append("\">回复</a> <a href=\"tip.toapp?id=").append(id).append("\">举报</a>");
			}
			sb.append("</li>");
		}
		return sb.append("</ul>").toString();
	}

	static String name(JSONObject comment) throws Exception {
		JSONObject u = Backend.users.get(comment.getString("QTSFARMID"));
		return u == null ? "" : u.getString("QTSFARMNAME");
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
