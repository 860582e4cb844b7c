/*
 * Robolectric tests that drive the shop screens (shop tab, category browser, product list, product
 * details, cart and factory pages) against the in-process backend classes in the backend package.
 * Each test signs in its own farmer by a distinct phone number. It seeds cart lines through
 * cart(), opens a screen, waits with waitUntil for the screen's background jobs, and then checks
 * visible text, cached image files or the backend's cart state. The helpers at the end reduce a
 * screen to its product names (products), fetch the latest popup (popup), check the image cache
 * (cached) and read cart lines under the backend lock (lines, line). noScreenOnTop runs before
 * each test.
 */
package com.draritra.android.zbm.yzhh.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.draritra.android.zbm.yzhh.MainActivity;
import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ChooseShelfActivity;
import com.draritra.android.zbm.yzhh.activity.FactoryWebActivity;
import com.draritra.android.zbm.yzhh.activity.FirmsHomePageActivity;
import com.draritra.android.zbm.yzhh.activity.ShelfCartActivity;
import com.draritra.android.zbm.yzhh.activity.ShelfDetailsActivity;
import com.draritra.android.zbm.yzhh.activity.VeterinaryDrugActivity;
import com.draritra.android.zbm.yzhh.db.DAO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import backend.ShopService;

import static com.draritra.android.zbm.yzhh.TestSupport.answered;
import static com.draritra.android.zbm.yzhh.TestSupport.cart;
import static com.draritra.android.zbm.yzhh.TestSupport.follow;
import static com.draritra.android.zbm.yzhh.TestSupport.foreground;
import static com.draritra.android.zbm.yzhh.TestSupport.http;
import static com.draritra.android.zbm.yzhh.TestSupport.launch;
import static com.draritra.android.zbm.yzhh.TestSupport.requests;
import static com.draritra.android.zbm.yzhh.TestSupport.row;
import static com.draritra.android.zbm.yzhh.TestSupport.signIn;
import static com.draritra.android.zbm.yzhh.TestSupport.tap;
import static com.draritra.android.zbm.yzhh.TestSupport.text;
import static com.draritra.android.zbm.yzhh.TestSupport.texts;
import static com.draritra.android.zbm.yzhh.TestSupport.toast;
import static com.draritra.android.zbm.yzhh.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop: the shop tab, categories, product lists, details, the cart and factories, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ShopTest {
	/**
	 * Every product name a test may look for. products() keeps only strings from this list, so it
	 * also works as a filter. The first seven are what the unfiltered product list shows; the last
	 * one is expected on no screen a test opens.
	 */
	static final List<String> PRODUCTS = Arrays.asList("阿莫西林可溶性粉", "盐酸多西环素可溶性粉", "伊维菌素注射液", "阿苯达唑片", "猪瘟活疫苗",
			"兽用电子体温计", "不锈钢自动饮水器", "恩诺沙星注射液");

	/**
	 * One seeded cart line of p02 is what makes the cart badge read "1". The shop tab is expected
	 * to show three specials with their prices, two banners in the flipper and three factories.
	 */
	@Test
	public void theShopTabShowsBannersSpecialsFactoriesAndTheCartCount() throws Exception {
		String token = signIn("13900080001", "123456");
		cart(token, "p02", 1);
		Activity main = shopTab();
		// The specials arrive from a background job, so the test polls until three names are on
		// screen before it compares their order.
		waitUntil(() -> products(main).size() == 3);
		assertEquals(Arrays.asList("阿莫西林可溶性粉", "伊维菌素注射液", "猪瘟活疫苗"), products(main));
		assertTrue(texts(main).containsAll(Arrays.asList("19.80", "25.00", "39.00")));
		// The badge must show the line count and also be visible, because a hidden badge could
		// still hold the text.
		waitUntil(() -> "1".equals(text(main, R.id.msg_tip_shelf)) && main.findViewById(R.id.msg_tip_shelf).getVisibility() == View.VISIBLE);
		waitUntil(() -> ((ViewFlipper) shop(main).findViewById(R.id.flipper)).getChildCount() == 2);
		assertEquals(3, ((RecyclerView) main.findViewById(R.id.recycler_factory)).getAdapter().getItemCount());
		// The third factory's image is written to the cache directory asynchronously, so the test
		// waits for a non-empty file.
		waitUntil(() -> cached("factorysign03"));

		((TextView) main.findViewById(R.id.et_additem_search)).setText("阿莫");
		// The search button opens a separate list screen with the typed text. Only one product
		// name contains "阿莫", so that screen should list exactly one product.
		main.findViewById(R.id.imgbtn_additem_search).performClick();
		Activity list = follow(main);
		waitUntil(() -> products(list).equals(Collections.singletonList("阿莫西林可溶性粉")));
	}

	/**
	 * The test walks the categories first, second and third level: it opens the veterinary drug
	 * screen, switches the first-level category, then opens the product list for a third-level
	 * entry.
	 */
	@Test
	public void browseTheThreeLevelsOfCategories() throws Exception {
		signIn("13900080002", "123456");
		Activity main = shopTab();
		main.findViewById(R.id.img_veterinary_drug).performClick();
		Activity drugs = follow(main);
		assertTrue(drugs instanceof VeterinaryDrugActivity);
		assertEquals("兽药", text(drugs, R.id.homeTitle));
		// The first-level names and the second-level names of the first category (抗菌药) are shown
		// together.
		waitUntil(() -> texts(drugs).containsAll(Arrays.asList("抗菌药", "驱虫药", "疫苗", "青霉素类", "四环素类")));
		waitUntil(() -> cached("classc13"));

		tap(drugs, "驱虫药");
		// Tapping another first-level category replaces the second-level list, so an antibacterial
		// subcategory must disappear.
		waitUntil(() -> texts(drugs).contains("体内外驱虫") && !texts(drugs).contains("青霉素类"));
		tap(drugs, "体内外驱虫");
		Activity list = follow(drugs);
		// The chosen third-level category reaches the product list as the intent extra
		// "thirdreclassifyid".
		assertEquals("121", list.getIntent().getStringExtra("thirdreclassifyid"));
		waitUntil(() -> products(list).equals(Arrays.asList("伊维菌素注射液", "阿苯达唑片")));
	}

	/**
	 * The test covers the unfiltered list, then a price sort and a sales sort (each costing one
	 * list request), then a search by keyword that matches one product and a keyword that matches
	 * none.
	 */
	@Test
	public void listSortAndSearchProducts() throws Exception {
		signIn("13900080003", "123456");
		// An empty product name asks for every product, which gives seven rows and the end-of-list
		// footer text.
		Activity list = launch(ChooseShelfActivity.class, new Intent().putExtra("QTSPRODUCTCNAME", ""));
		waitUntil(() -> products(list).size() == 7);
		assertEquals(PRODUCTS.subList(0, 7), products(list));
		assertTrue(texts(list).contains("—— 没有更多了 ——"));

		list.findViewById(R.id.layout_price).performClick();
		View smallbig = popup();
		// Choosing the ascending-price option must trigger exactly one GetGoodsListJob, so the
		// reload is not repeated.
		assertEquals(1, requests("GetGoodsListJob", () -> smallbig.findViewById(R.id.relay_smallbig).performClick()));
		// Ascending by price, with 阿苯达唑片 cheapest and 不锈钢自动饮水器 dearest.
		waitUntil(() -> products(list).equals(Arrays.asList("阿苯达唑片", "伊维菌素注射液", "阿莫西林可溶性粉", "盐酸多西环素可溶性粉", "兽用电子体温计",
				"猪瘟活疫苗", "不锈钢自动饮水器")));
		list.findViewById(R.id.layout_sales).performClick();
		View bigsmall = popup();
		assertEquals(1, requests("GetGoodsListJob", () -> bigsmall.findViewById(R.id.relay_bigsmall).performClick()));
		waitUntil(() -> products(list).equals(Arrays.asList("伊维菌素注射液", "阿莫西林可溶性粉", "猪瘟活疫苗", "盐酸多西环素可溶性粉", "阿苯达唑片",
				"兽用电子体温计", "不锈钢自动饮水器")));

		((TextView) list.findViewById(R.id.chatTitle)).setText("疫苗");
		list.findViewById(R.id.image_search).performClick();
		waitUntil(() -> products(list).equals(Collections.singletonList("猪瘟活疫苗")));
		((TextView) list.findViewById(R.id.chatTitle)).setText("饲料");
		list.findViewById(R.id.image_search).performClick();
		// A keyword with no match shows the no-data tip and leaves no product names on the screen.
		waitUntil(() -> list.findViewById(R.id.tv_tip_nodata).getVisibility() == View.VISIBLE);
		assertTrue(products(list).isEmpty());
	}

	/**
	 * The test opens 猪瘟活疫苗 from a filtered list and checks its price with points, original price,
	 * unit, factory and sales count. It then checks that the cached product image and the
	 * description page load.
	 */
	@Test
	public void aProductsDetailsImageAndDescriptionPage() throws Exception {
		signIn("13900080004", "123456");
		Activity list = launch(ChooseShelfActivity.class, new Intent().putExtra("QTSPRODUCTCNAME", "疫苗"));
		waitUntil(() -> products(list).contains("猪瘟活疫苗"));
		tap(list, "猪瘟活疫苗");
		Activity details = follow(list);
		assertTrue(details instanceof ShelfDetailsActivity);
		waitUntil(() -> "猪瘟活疫苗".equals(text(details, R.id.tv_shelf_title)));
		assertEquals("39.00+10积分", text(details, R.id.tv_shelf_price));
		assertEquals("45.00", text(details, R.id.tv_shelf_oprice));
		assertEquals("/瓶", text(details, R.id.tv_shelf_unit));
		assertEquals("安泰生物", text(details, R.id.tv_factory));
		// The sales figure is read from the backend's own product p05, so the test follows
		// whatever count the catalogue holds.
		assertEquals(ShopService.product("p05").getString("QTNCOUNTSOLD"), text(details, R.id.tv_shelf_sales));
		waitUntil(() -> details.findViewById(R.id.img_shelf).getVisibility() == View.VISIBLE);
		assertTrue(cached("productp05c"));

		// The description is a web page that the details screen loads into its WebView.
		// Robolectric records the last loaded URL instead of fetching it.
		String page = shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(details.getString(R.string.PRODUCT_DES_LOC) + "?template=product&id=p05", page);
		// The URL minus a prefix as long as APP_PRODUCTIMAGE_LOC is fetched through http(), and
		// the returned page must carry the product's description text.
		assertTrue(http(page.substring(details.getString(R.string.APP_PRODUCTIMAGE_LOC).length()), null).contains("预防猪瘟"));
	}

	/**
	 * With QTSDISTRIBUTORID in the intent, the original-price field shows the distributor's price
	 * (22.00), and the normal price and the buy buttons are hidden.
	 */
	@Test
	public void aDistributorsOfferShowsItsPriceWithoutBuyButtons() throws Exception {
		signIn("13900080005", "123456");
		Activity details = launch(ShelfDetailsActivity.class, new Intent().putExtra("QTSPRODUCTID", "p01").putExtra("QTSDISTRIBUTORID", "d01"));
		waitUntil(() -> "22.00".equals(text(details, R.id.tv_shelf_oprice)));
		assertEquals(View.GONE, details.findViewById(R.id.tv_shelf_price).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.layout_buybutton).getVisibility());
	}

	/**
	 * The two clicks run inside the block passed to requests, and answered is called only
	 * afterwards. Both buttons are expected to answer 库存不足！ while the details job is unanswered.
	 */
	@Test
	public void buyingBeforeTheDetailsHaveComeSaysOutOfStock() throws Exception {
		signIn("13900080011", "123456");
		requests("GetGoodsDetailsJob", () -> {
			Activity details = launch(ShelfDetailsActivity.class, new Intent().putExtra("QTSPRODUCTID", "p01"));
			foreground(details);
			details.findViewById(R.id.tv_add_cart).performClick();
			assertEquals("库存不足！", toast());
			// Clearing the toast record makes the second assertion about the buy-now click and not
			// the earlier add-to-cart toast.
			ShadowToast.reset();
			details.findViewById(R.id.tv_buy_now).performClick();
			assertEquals("库存不足！", toast());
		});
		answered("GetGoodsDetailsJob");
	}

	/**
	 * The badge counts cart lines, not units. Adding 3 of p01 gives "1", and adding one p03 from a
	 * special on the shop tab gives "2".
	 */
	@Test
	public void addToTheCartFromTheDetailsAndFromASpecial() throws Exception {
		String token = signIn("13900080006", "123456");
		Activity details = launch(ShelfDetailsActivity.class, new Intent().putExtra("QTSPRODUCTID", "p01"));
		waitUntil(() -> details.findViewById(R.id.img_shelf).getVisibility() == View.VISIBLE && "阿莫西林可溶性粉".equals(text(details, R.id.tv_shelf_title)));
		foreground(details);
		details.findViewById(R.id.tv_add_cart).performClick();
		View pop = popup();
		// The quantity popup starts at 1, so two presses of plus make the 3 that the backend line
		// must then hold.
		pop.findViewById(R.id.relay_plus).performClick();
		pop.findViewById(R.id.relay_plus).performClick();
		pop.findViewById(R.id.layout_confirm).performClick();
		waitUntil(() -> "1".equals(text(details, R.id.msg_tip_shelf)));
		assertEquals("添加购物车成功！", toast());
		assertEquals("3", line(token, "p01").getString("QTNPRODUCTCOUNT"));

		Activity main = shopTab();
		waitUntil(() -> products(main).contains("伊维菌素注射液") && "1".equals(text(main, R.id.msg_tip_shelf)));
		foreground(main);
		View card = row(main, "伊维菌素注射液");
		// The add button on a special card only works after the card's more button is pressed.
		card.findViewById(R.id.imgbtn_more).performClick();
		card.findViewById(R.id.tv_add).performClick();
		popup().findViewById(R.id.layout_confirm).performClick();
		waitUntil(() -> "2".equals(text(main, R.id.msg_tip_shelf)));
		assertEquals("添加购物车成功！", toast());
		assertEquals("1", line(token, "p03").getString("QTNPRODUCTCOUNT"));
	}

	/**
	 * The cart already holds p05's whole stock, as read from the backend, so one more unit must be
	 * refused.
	 */
	@Test
	public void moreThanTheStockIsRefusedAndThePopupStaysOpen() throws Exception {
		String token = signIn("13900080007", "123456");
		String stock = ShopService.product("p05").getString("QTNCOUNT");
		cart(token, "p05", Integer.parseInt(stock));
		Activity details = launch(ShelfDetailsActivity.class, new Intent().putExtra("QTSPRODUCTID", "p05"));
		waitUntil(() -> details.findViewById(R.id.img_shelf).getVisibility() == View.VISIBLE && "猪瘟活疫苗".equals(text(details, R.id.tv_shelf_title)));
		foreground(details);
		details.findViewById(R.id.tv_add_cart).performClick();
		popup().findViewById(R.id.layout_confirm).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("库存不足！", toast());
		// On refusal the quantity popup stays showing, and the cart line keeps exactly the stock
		// count.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(stock, line(token, "p05").getString("QTNPRODUCTCOUNT"));
	}

	/**
	 * Three seeded lines appear newest first: p05, p03, then p01. The total counts only ticked
	 * lines: 2 × 19.80 = 39.60, then 3 × 19.80 = 59.40 after plus, then 59.40 + 15.00 = 74.40 once
	 * p03 is ticked.
	 */
	@Test
	public void pickCartLinesAndChangeAQuantity() throws Exception {
		String token = signIn("13900080008", "123456");
		cart(token, "p01", 2);
		cart(token, "p03", 1);
		cart(token, "p05", 1);
		Activity main = shopTab();
		main.findViewById(R.id.relay_shelfbtn).performClick();
		Activity cart = follow(main);
		assertTrue(cart instanceof ShelfCartActivity);
		waitUntil(() -> products(cart).equals(Arrays.asList("猪瘟活疫苗", "伊维菌素注射液", "阿莫西林可溶性粉")));

		row(cart, "阿莫西林可溶性粉").findViewById(R.id.checkBox1).performClick();
		assertEquals("39.60", text(cart, R.id.tv_total));
		// Plus on a cart row also updates the backend line, which the test checks right after the
		// total changes.
		row(cart, "阿莫西林可溶性粉").findViewById(R.id.relay_plus).performClick();
		waitUntil(() -> "59.40".equals(text(cart, R.id.tv_total)));
		assertEquals("3", line(token, "p01").getString("QTNPRODUCTCOUNT"));
		row(cart, "伊维菌素注射液").findViewById(R.id.checkBox1).performClick();
		assertEquals("74.40", text(cart, R.id.tv_total));
		assertEquals("2", text(cart, R.id.tv_selectcount));
	}

	/**
	 * cart() adds to an existing line. One p01 plus 2 more while the screen is stopped gives 3
	 * units, so after restart the two ticked lines total 3 × 19.80 + 15.00 = 74.40 and both stay
	 * ticked.
	 */
	@Test
	public void backOnTheCartTheTickedLinesCountWhatTheCartNowHolds() throws Exception {
		String token = signIn("13900080012", "123456");
		cart(token, "p01", 1);
		cart(token, "p03", 1);
		ActivityController<ShelfCartActivity> screen = Robolectric.buildActivity(ShelfCartActivity.class, new Intent()).setup();
		Activity cart = screen.get();
		waitUntil(() -> products(cart).size() == 2);
		row(cart, "阿莫西林可溶性粉").findViewById(R.id.checkBox1).performClick();
		row(cart, "伊维菌素注射液").findViewById(R.id.checkBox1).performClick();
		assertEquals("34.80", text(cart, R.id.tv_total));
		screen.pause().stop();
		cart(token, "p01", 2);
		screen.restart().resume();
		waitUntil(() -> "74.40".equals(text(cart, R.id.tv_total)));
		assertEquals("2", text(cart, R.id.tv_selectcount));
	}

	/**
	 * Four lines of 1 unit each. After p01 and p03 are ticked (19.80 + 15.00 = 34.80), the test
	 * deletes p05 through its row button, the ticked lines through the delete button, and finally
	 * every line through select-all.
	 */
	@Test
	public void removeOneLineTheTickedLinesAndAll() throws Exception {
		String token = signIn("13900080009", "123456");
		for (String id : new String[] { "p01", "p03", "p05", "p06" }) {
			cart(token, id, 1);
		}
		Activity cart = launch(ShelfCartActivity.class, new Intent());
		waitUntil(() -> products(cart).size() == 4);
		row(cart, "阿莫西林可溶性粉").findViewById(R.id.checkBox1).performClick();
		row(cart, "伊维菌素注射液").findViewById(R.id.checkBox1).performClick();
		cart.findViewById(R.id.tv_order_edit).performClick();
		waitUntil(() -> row(cart, "猪瘟活疫苗").findViewById(R.id.layout_deleteshelf).getVisibility() == View.VISIBLE);
		// Row delete buttons appear only in edit mode and ask for confirmation in a popup before
		// the line is removed.
		row(cart, "猪瘟活疫苗").findViewById(R.id.layout_deleteshelf).performClick();
		popup().findViewById(R.id.tvbtn_enter).performClick();
		waitUntil(() -> line(token, "p05") == null);
		// p05 was not ticked, so removing it leaves the total unchanged at 34.80.
		assertEquals("34.80", text(cart, R.id.tv_total));
		cart.findViewById(R.id.tv_order_delete).performClick();
		waitUntil(() -> lines(token).size() == 1 && products(cart).equals(Collections.singletonList("兽用电子体温计")));
		assertEquals("0.00", text(cart, R.id.tv_total));

		cart.findViewById(R.id.ckb_all).performClick();
		// Only p06 (兽用电子体温计, 35.00) is left, so select-all ticks just that line.
		assertEquals("35.00", text(cart, R.id.tv_total));
		cart.findViewById(R.id.tv_order_delete).performClick();
		waitUntil(() -> lines(token).isEmpty() && products(cart).isEmpty());
		assertEquals("0.00", text(cart, R.id.tv_total));
	}

	/**
	 * The test opens the first factory's home page with its two products, checks that tapping a
	 * product image starts details for p02, then taps a banner to open the factory's web page.
	 */
	@Test
	public void aFactorysHomePageItsProductsAndItsWebPage() throws Exception {
		signIn("13900080010", "123456");
		Activity main = shopTab();
		RecyclerView factories = (RecyclerView) main.findViewById(R.id.recycler_factory);
		waitUntil(() -> factories.getChildCount() == 3);
		factories.getChildAt(0).findViewById(R.id.img_factory).performClick();
		Activity firm = follow(main);
		assertTrue(firm instanceof FirmsHomePageActivity);
		waitUntil(() -> "齐鲁牧康药业".equals(text(firm, R.id.tv_firms_name)));
		assertEquals("联系电话：0531-88860001", text(firm, R.id.tv_phone));
		waitUntil(() -> products(firm).equals(Arrays.asList("阿莫西林可溶性粉", "盐酸多西环素可溶性粉")));
		// The factory's logo and sign images are downloaded into the cache directory, and the test
		// waits for both.
		waitUntil(() -> cached("factorylogo01") && cached("factorysign01"));
		row(firm, "盐酸多西环素可溶性粉").findViewById(R.id.img_goods).performClick();
		assertEquals("p02", shadowOf(firm).getNextStartedActivity().getStringExtra("QTSPRODUCTID"));

		ViewFlipper flipper = (ViewFlipper) shop(main).findViewById(R.id.flipper);
		waitUntil(() -> flipper.getChildCount() == 2);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart count as a tap on the banner flipper, and
		// the tap opens the factory's web screen.
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Activity web = follow(main);
		assertTrue(web instanceof FactoryWebActivity);
		assertEquals("齐鲁牧康药业", text(web, R.id.homeTitle));
		String page = shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals(web.getString(R.string.APP_PRODUCTIMAGE_LOC) + "/pig/web/factory.htm?id=f01", page);
		// The served factory page must list the factory's phone and its products, but not a
		// product from another factory.
		String html = http("/pig/web/factory.htm?id=f01", null);
		assertTrue(html.contains("0531-88860001") && html.contains("盐酸多西环素可溶性粉") && !html.contains("恩诺沙星注射液"));
	}

	/**
	 * The test blanks p02's price in the backend catalogue and expects the factory page to show it
	 * as "0/袋" while p01 keeps "25.00/袋".
	 */
	@Test
	public void aFactorysProductWithoutAPriceIsListedAtZero() throws Exception {
		signIn("13900080013", "123456");
		// catalogue is a private static field of Backend, reached by reflection. products[1] is
		// expected to be p02, which the next assertion checks.
		Field catalogue = Backend.class.getDeclaredField("catalogue");
		catalogue.setAccessible(true);
		JSONObject p02 = ((JSONObject) catalogue.get(null)).getJSONArray("products").getJSONObject(1);
		assertEquals("p02", p02.getString("QTSPRODUCTID"));
		String price = p02.getString("QTNPRICE");
		p02.put("QTNPRICE", "");
		try {
			Activity firm = launch(FirmsHomePageActivity.class, new Intent().putExtra("QTSFACTORYID", "f01"));
			waitUntil(() -> products(firm).equals(Arrays.asList("阿莫西林可溶性粉", "盐酸多西环素可溶性粉")));
			assertEquals("0/袋", ((TextView) row(firm, "盐酸多西环素可溶性粉").findViewById(R.id.tv_discount_price)).getText().toString());
			assertEquals("25.00/袋", ((TextView) row(firm, "阿莫西林可溶性粉").findViewById(R.id.tv_discount_price)).getText().toString());
		} finally {
			// The catalogue is static and is shared by every test in the run, so the original
			// price is put back even when an assertion fails.
			p02.put("QTNPRICE", price);
		}
	}

	/** The main screen on its shop tab. */
	static Activity shopTab() {
		// tabItem3 is the tab that switches the main screen to the shop.
		Activity main = launch(MainActivity.class, new Intent());
		main.findViewById(R.id.tabItem3).performClick();
		return main;
	}

	/** The shop tab's own view (the home tab has views with the same ids). */
	static View shop(Activity main) {
		return main.findViewById(R.id.homeMessageCenterFragment);
	}

	/** The farmer's cart lines in the stand-in's state, read under the lock its server thread holds. */
	static List<JSONObject> lines(String token) throws Exception {
		synchronized (Backend.class) {
			// Maps the token to the farmer's id, the id to the user record, and the user record to
			// its cart lines.
			return ShopService.cartLines(Backend.users.get(Backend.tokens.get(token)));
		}
	}

	/** The farmer's cart line of a product in the stand-in's state, or null. */
	static JSONObject line(String token, String product) throws Exception {
		// Returns the first line with this product id, or null when the product is not in the
		// cart.
		for (JSONObject line : lines(token)) {
			if (line.getString("QTSPRODUCTID").equals(product)) {
				return line;
			}
		}
		return null;
	}

	static boolean cached(String imageId) {
		// A missing file also has length 0, so this is false both before the download starts and
		// while the file is still empty.
		return new File(DAO.getProjectCacheImageDir(), imageId).length() > 0;
	}

	static View popup() {
		// Gives the content view of the most recently shown popup window, whichever screen opened
		// it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The product names shown on the screen, in layout order. */
	static List<String> products(Activity a) {
		// texts(a) gives a list that retainAll then trims in place. It keeps layout order, and a
		// name shown twice stays twice.
		List<String> shown = texts(a);
		shown.retainAll(PRODUCTS);
		return shown;
	}

	@Before
	public void noScreenOnTop() {
		// The argument is a class name, so a plain android.app.Activity is put on top before each
		// test starts.
		foreground("android.app.Activity");
	}
}
