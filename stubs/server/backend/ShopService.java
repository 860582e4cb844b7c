/*
 * Part of the backend stand-in (see Backend): the shop's product classes (three levels under 兽药 1, 仪器 2, 设备 3),
 * products, distributor offers, factories and their ranking, the shop tab's banners and specials, the farmer's cart,
 * the product description and factory pages, and the images of all of them.
 */
package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

public class ShopService {
	static final String IMAGE_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mPwWR+AFTEMLQkAVKhSwf/HEg8AAAAASUVORK5CYII=";

	/** Cart lines, newest first: QTSSHOPCARID, QTSFARMID, QTSPRODUCTID, QTNPRODUCTCOUNT */
	public static final List<JSONObject> cart = new ArrayList<JSONObject>();

	static void register() throws Exception {
		byte[] png = Base64.getDecoder().decode(IMAGE_PNG);
		for (JSONObject p : Backend.table("products")) {
			Backend.media.put(p.getString("QTSPRODUCTIMAGE"), png);
			Backend.media.put(p.getString("QTSPRODUCTCIMAGE"), png);
		}
		for (JSONObject pc : Backend.table("productClasses")) {
			if (!pc.getString("QTSPRODUCTCLASSIMAGE").isEmpty()) {
				Backend.media.put(pc.getString("QTSPRODUCTCLASSIMAGE"), png);
			}
		}
		for (JSONObject b : Backend.table("shopBanners")) {
			Backend.media.put(b.getString("QTSCONTENTIMAGE"), png);
		}
		for (JSONObject f : Backend.table("factories")) {
			Backend.media.put(f.getString("QTSFACTORYLOGO"), png);
			Backend.media.put(f.getString("QTSFACTORYSIGN"), png);
		}

		Backend.open("productClassService_fetchProductClassList", c -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject pc : Backend.table("productClasses")) {
				if (pc.getString("QTSPRODUCTCLASSPID").equals(c.str("QTSPRODUCTCLASSID"))
						&& pc.getString("QTSPRODUCTCLASSNAME").contains(c.str("QTSPRODUCTCLASSNAME"))) {
					rows.add(new JSONObject(pc, new String[] { "QTSPRODUCTCLASSID", "QTSPRODUCTCLASSNAME", "QTSPRODUCTCLASSIMAGE" }));
				}
			}
			return Backend.page(rows, c);
		});
		Backend.open("productService_fetchShopPrdList", c -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : onShelf()) {
				if (named(p, c.str("QTSPRODUCTCNAME"))
						&& (c.str("QTSPRODUCTCLASSID").isEmpty() || c.str("QTSPRODUCTCLASSID").equals(p.getString("QTSPRODUCTCLASSID")))) {
					rows.add(row(p));
				}
			}
			return Backend.page(sort(rows, c.num("ORDER", 1)), c);
		});
		Backend.open("productService_fetchShopDiscountPrdList", c -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : onShelf()) {
				if ("1".equals(p.getString("QTNISDISCOUNT"))) {
					rows.add(row(p));
				}
			}
			return Backend.page(rows, c);
		});
		Backend.open("productService_getShopProduct", c -> new JSONObject().put("DATA", row(known(c.str("QTSPRODUCTID")))));
		Backend.open("productService_getDtbProduct", c -> {
			JSONObject p = known(c.str("QTSPRODUCTID"));
			for (JSONObject d : Backend.table("distributors")) {
				String price = d.getJSONObject("OFFERS").optString(p.getString("QTSPRODUCTID"));
				if (d.getString("QTSDISTRIBUTORID").equals(c.str("QTSDISTRIBUTORID")) && !price.isEmpty()) {
					return new JSONObject().put("DATA", row(p).put("QTNPRICE", price).put("QTNISDISCOUNT", "0").put("QTNDISCOUNTPRICE", price)
							.put("QTNPRODUCTDTB", "1").put("QTSDISTRIBUTORID", d.getString("QTSDISTRIBUTORID"))
							.put("QTSDISTRIBUTORNAME", d.getString("QTSDISTRIBUTORNAME")).put("QTSDISTRIBUTORPHONE", d.getString("QTSDISTRIBUTORPHONE")));
				}
			}
			throw new Backend.Refusal("参数不正确");
		});
		Backend.open("productService_fetchFctPrdList", c -> {
			JSONObject f = factory(c.str("QTSFACTORYID"));
			if (f == null) {
				throw new Backend.Refusal("参数不正确");
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : onShelf()) {
				if (p.getString("QTSFACTORYID").equals(f.getString("QTSFACTORYID")) && named(p, c.str("QTSPRODUCTCNAME"))) {
					rows.add(row(p).put("QTSFACTORYPHONE", f.getString("QTSFACTORYPHONE")).put("QTSFACTORYLOGO", f.getString("QTSFACTORYLOGO"))
							.put("QTSFACTORYSIGN", f.getString("QTSFACTORYSIGN")));
				}
			}
			return Backend.page(sort(rows, c.num("ORDER", 1)), c);
		});
		Backend.open("factoryRankService_fetchFactoryRankList", c -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject f : Backend.table("factories")) {
				rows.add(new JSONObject(f, new String[] { "QTSFACTORYID", "QTSFACTORYNAME", "QTSFACTORYLOGO", "QTSFACTORYWEBSITE", "QTSFACTORYSIGN" }));
			}
			return Backend.page(rows, c);
		});
		Backend.open("cmsService_fetchImgList", c -> {
			if (!"SHOP".equals(c.str("TYPE"))) {
				throw new Backend.Refusal("参数不正确");
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject b : Backend.table("shopBanners")) {
				rows.add(new JSONObject(b, new String[] { "QTSURL", "QTSCONTENTIMAGE", "QTSCONTENTTITLE" }));
			}
			return Backend.page(rows, c);
		});

		Backend.user("shopCarService_fetchShopCar", c -> Backend.page(cartLines(c.user), c));
		Backend.user("shopCarService_addShopCar", c -> {
			JSONObject p = known(c.str("QTSPRODUCTID"));
			JSONObject line = line(c.user, p.getString("QTSPRODUCTID"));
			int count = c.num("QTNPRODUCTCOUNT", 0) + (line == null ? 0 : line.getInt("QTNPRODUCTCOUNT"));
			inStock(p, c.num("QTNPRODUCTCOUNT", 0), count);
			if (line == null) {
				line = new JSONObject().put("QTSSHOPCARID", Backend.newId()).put("QTSFARMID", c.user.getString("QTSFARMID"))
						.put("QTSPRODUCTID", p.getString("QTSPRODUCTID"));
				cart.add(0, line);
			}
			line.put("QTNPRODUCTCOUNT", "" + count);
			return new JSONObject().put("QTSSHOPCARID", line.getString("QTSSHOPCARID"));
		});
		Backend.user("shopCarService_saveShopCar", c -> {
			JSONObject line = line(c.user, c.str("QTSPRODUCTID"));
			if (line == null) {
				throw new Backend.Refusal("购物车中没有该商品");
			}
			inStock(known(c.str("QTSPRODUCTID")), c.num("QTNPRODUCTCOUNT", 0), c.num("QTNPRODUCTCOUNT", 0));
			line.put("QTNPRODUCTCOUNT", "" + c.num("QTNPRODUCTCOUNT", 0));
			return null;
		});
		Backend.user("shopCarService_deleteShopCar", c -> {
			removeCartLine(c.user, c.str("QTSSHOPCARID"));
			return null;
		});
		Backend.user("shopCarService_cleanShopCar", c -> {
			cart.removeIf(line -> line.optString("QTSFARMID").equals(c.user.optString("QTSFARMID")));
			return null;
		});

		Backend.pages.put("/pig/web/product.htm", c -> {
			JSONObject p = product(c.str("id"));
			if (p == null) {
				throw new Backend.Refusal("no such product");
			}
			return Backend.html(p.getString("QTSPRODUCTNAME"), p.getString("BODY") + "<p>通用名：" + p.getString("QTSPRODUCTCNAME") + "</p><p>规格："
					+ p.getString("QTSPRODUCTSPEC") + "　包装：" + p.getString("QTSPRODUCTPACK") + "</p><p>生产厂家：" + factoryName(p) + "</p>");
		});
		Backend.pages.put("/pig/web/factory.htm", c -> {
			JSONObject f = factory(c.str("id"));
			if (f == null) {
				throw new Backend.Refusal("no such factory");
			}
			StringBuilder sb = new StringBuilder(f.getString("BODY")).append("<p>联系电话：").append(f.getString("QTSFACTORYPHONE")).append("</p><ul>");
			for (JSONObject p : onShelf()) {
				if (p.getString("QTSFACTORYID").equals(f.getString("QTSFACTORYID"))) {
					sb.append("<li><a href=\"product.htm?template=product&id=").append(p.getString("QTSPRODUCTID")).append("\">")
							.append(p.getString("QTSPRODUCTNAME")).append("</a></li>");
				}
			}
			return Backend.html(f.getString("QTSFACTORYNAME"), sb.append("</ul>").toString());
		});
	}

	/** A farmer's cart lines, newest first: the product's row with QTSSHOPCARID and QTNPRODUCTCOUNT. */
	public static List<JSONObject> cartLines(JSONObject user) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject line : cart) {
			if (line.getString("QTSFARMID").equals(user.getString("QTSFARMID"))) {
				rows.add(row(product(line.getString("QTSPRODUCTID"))).put("QTSSHOPCARID", line.getString("QTSSHOPCARID"))
						.put("QTNPRODUCTCOUNT", line.getString("QTNPRODUCTCOUNT")));
			}
		}
		return rows;
	}

	/** Removes a farmer's cart line; a line that is already gone is no error. */
	public static void removeCartLine(JSONObject user, String cartId) throws Exception {
		cart.removeIf(line -> line.optString("QTSSHOPCARID").equals(cartId) && line.optString("QTSFARMID").equals(user.optString("QTSFARMID")));
	}

	/** A product of the catalogue (on shelf or not), or null. */
	public static JSONObject product(String id) throws Exception {
		for (JSONObject p : Backend.table("products")) {
			if (p.getString("QTSPRODUCTID").equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** An on-shelf product, else the refusal that OrderDetailsAdapter turns into 此商品已下架. */
	static JSONObject known(String id) throws Exception {
		JSONObject p = product(id);
		if (p == null || !"1".equals(p.getString("QTNSTATUS"))) {
			throw new Backend.Refusal("参数不正确");
		}
		return p;
	}

	static void inStock(JSONObject p, int asked, int total) throws Exception {
		if (asked < 1) {
			throw new Backend.Refusal("请选择商品数量");
		}
		if (total > p.getInt("QTNCOUNT")) {
			throw new Backend.Refusal("库存不足！");
		}
	}

	static JSONObject line(JSONObject user, String productId) throws Exception {
		for (JSONObject line : cart) {
			if (line.getString("QTSFARMID").equals(user.getString("QTSFARMID")) && line.getString("QTSPRODUCTID").equals(productId)) {
				return line;
			}
		}
		return null;
	}

	static List<JSONObject> onShelf() throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : Backend.table("products")) {
			if ("1".equals(p.getString("QTNSTATUS"))) {
				rows.add(p);
			}
		}
		return rows;
	}

	static boolean named(JSONObject p, String name) throws Exception {
		return p.getString("QTSPRODUCTNAME").contains(name) || p.getString("QTSPRODUCTCNAME").contains(name);
	}

	/** ORDER 11/12: by sales down/up, 21/22: by the price paid down/up; anything else keeps the catalogue's order. */
	static List<JSONObject> sort(List<JSONObject> rows, int order) {
		Comparator<JSONObject> by = order / 10 == 1 ? Comparator.comparingInt((JSONObject p) -> p.optInt("QTNCOUNTSOLD"))
				: order / 10 == 2 ? Comparator.comparingDouble((JSONObject p) -> p.optDouble("QTNDISCOUNTPRICE")) : null;
		if (by != null) {
			rows.sort(order % 10 == 1 ? by.reversed() : by);
		}
		return rows;
	}

	/** The product as the app reads it: its catalogue fields, the factory's name and the shop (not distributor) markers. */
	static JSONObject row(JSONObject p) throws Exception {
		JSONObject row = new JSONObject(p.toString()).put("QTSFACTORYNAME", factoryName(p)).put("QTNPRODUCTDTB", "0").put("QTSDISTRIBUTORID", "");
		row.remove("BODY");
		return row;
	}

	static JSONObject factory(String id) throws Exception {
		for (JSONObject f : Backend.table("factories")) {
			if (f.getString("QTSFACTORYID").equals(id)) {
				return f;
			}
		}
		return null;
	}

	static String factoryName(JSONObject p) throws Exception {
		JSONObject f = factory(p.getString("QTSFACTORYID"));
		return f == null ? "" : f.getString("QTSFACTORYNAME");
	}
}
