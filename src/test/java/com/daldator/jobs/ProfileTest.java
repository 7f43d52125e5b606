/*
 * Robolectric tests for the personal centre, the profile, the certification forms, the service
 * stations and the delivery addresses. Each test starts from the state that backend() sets up,
 * logs in one of the shared users, opens a screen and walks on with tap, type and next. Each test
 * then checks both what the screens show and the rows that Backend stores. The helpers here fake
 * what the emulator cannot give: centre finds the centre page inside the main pager, sheet and
 * photo drive the action sheet and the camera, answer and back hand activity results back by hand,
 * and until polls for toasts that arrive after asynchronous requests.
 */
package com.daldator.jobs;

import static com.daldator.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldator.activity.AddDemandActivity;
import com.daldator.activity.AddressSelect;
import com.daldator.activity.MainActivity;
import com.daldator.activity.SellerActivity;
import com.daldator.server.Backend;
import com.daldator.utils.AppData;
import com.lorvenia.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Personal centre and profile, certifications, service stations, addresses. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() {
		backend();
		// Robolectric's shadow makes Environment.getExternalStorageState() return the state set
		// here, so any check in the app for mounted storage passes during the photo steps.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The personal centre page of the main screen, opened by its tab. */
	static View centre(Activity main) {
		// The tab is tapped on every call, so centre can follow another tab's visit and still
		// return the centre page.
		tap(main, R.id.tab_layout4);
		View v = main.findViewById(R.id.user_name), pager = main.findViewById(R.id.id_page_vp);
		while (v.getParent() != pager) v = (View) v.getParent();
		return v;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String user(String uid, String k) {
		return Backend.field("users", "user_id", uid, k);
	}

	/** Taps an item of the action sheet shown last. */
	static void sheet(String item) {
		// If no view in the dialog shows exactly this text, find returns null and performClick
		// throws a NullPointerException, so a renamed sheet item fails here.
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
		v.performClick();
		settle();
	}

	/**
	 * Depth-first, pre-order search that returns the first view whose text equals the given one
	 * exactly; Button and EditText count too, since they extend TextView.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	/** Answers the activity that a started last for a result; the camera writes its photo to the file it was given. */
	static Intent answer(Activity a, Intent data) throws Exception {
		// This takes the most recent activity started for a result off the shadow's queue, so each
		// call answers a different start.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// Only a camera intent carries EXTRA_OUTPUT; for it, an 8×8 PNG is written to that path so
		// the app finds a real image file where it asked the camera to put one.
		Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (out != null) Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(out.getPath()));
		// receiveResult finds the request code by matching the intent that started the activity,
		// so the app's onActivityResult sees its own code with RESULT_OK.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
		settle();
		return r.intent;
	}

	/** Takes a photo with the camera for the view that opens the action sheet. */
	static void photo(Activity a, int id) throws Exception {
		tap(a, id);
		// Picks the sheet's camera item by its text; answer then returns an empty intent, so the
		// written file is the only photo the app gets.
		sheet("拍摄照片");
		answer(a, new Intent());
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	static void back(Activity child, Activity parent) {
		// The child's starting intent finds the parent's request code, and the child's own result
		// code and intent are delivered, so whatever the child passed to setResult reaches the
		// parent unchanged.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	static void until(String toast) throws InterruptedException {
		// Up to 40 settle rounds give an asynchronous request time to show its toast; the assert
		// after the loop then fails with the last toast seen.
		for (int i = 0; i < 40 && !toast.equals(toast()); i++) settle();
		assertEquals(toast, toast());
	}

	@Test
	public void personalCentreAndProfile() throws Exception {
		loggedIn(BUYER);
		Activity main = open(MainActivity.class);
		View pc = centre(main);
		assertEquals("绿源园林", text(pc, R.id.user_name));
		assertEquals("5000.00元", text(pc, R.id.mymoney));
		assertEquals("500.00", text(pc, R.id.money1_txt));
		// The badge is checked by the resource it was created from, because a drawable cannot be
		// compared by content.
		assertEquals(R.drawable.rz_a_b, shadowOf(((ImageView) pc.findViewById(R.id.license2)).getDrawable()).getCreatedFromResId());
		// The banner counts as loaded once a memory-cache key holds its image path.
		assertTrue(ImageLoader.getInstance().getMemoryCache().keys().toString().contains("/img/ad1.png"));

		tap(pc, R.id.head_view);
		Activity info = next(main);
		assertEquals("张建国", text(info.getWindow().getDecorView(), R.id.myname));
		tap(info, R.id.r_name);
		Activity change = next(info);
		type(change, R.id.names, "绿源苗木");
		tap(change, R.id.button_confirm);
		assertEquals("修改资料成功!", toast());
		assertTrue(change.isFinishing());
		assertEquals("绿源苗木", user(BUYER, "nickname"));
		// The first tab is visited before centre taps the centre tab again, so the assert shows
		// that the new nickname reaches the centre page on its next showing.
		tap(main, R.id.tab_layout0);
		assertEquals("绿源苗木", text(centre(main), R.id.user_name));

		photo(info, R.id.head_view);
		// The camera result leads to a second activity started for a result, which is answered
		// with a bitmap in the "data" extra; the avatar is taken from that bitmap.
		answer(info, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// The avatar upload finishes after the result is handled, so the success toast is polled
		// for.
		until("修改头像成功!");
		assertTrue(user(BUYER, "avatar").startsWith("http://203.0.113.1/up/"));
	}

	@Test
	public void certifications() throws Exception {
		loggedIn(NEWCOMER);
		Activity main = open(MainActivity.class);
		View pc = centre(main);
		tap(pc, R.id.license2);
		Activity id = next(main);
		type(id, R.id.name, "赵六");
		type(id, R.id.id_num, "110101199001011234");
		for (int p : new int[] { R.id.pic1, R.id.pic2, R.id.pic3 }) photo(id, p);
		// This confirm button is pressed with a raw ACTION_DOWN touch event rather than a click.
		id.findViewById(R.id.button_confirm).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		until("您已成功提交身份审核!");
		assertTrue(user(NEWCOMER, "auth_identity").contains("110101199001011234"));

		tap(pc, R.id.license1);
		Activity lic = next(main);
		type(lic, R.id.name, "91370000123");
		type(lic, R.id.company_name, "郯城苗木");
		photo(lic, R.id.upload_picture);
		tap(lic, R.id.button_confirm);
		until("您已成功提交营业执照审核!");

		tap(pc, R.id.license3);
		Activity permit = next(main);
		type(permit, R.id.name, "鲁苗001");
		type(permit, R.id.company_name, "郯城苗木");
		photo(permit, R.id.upload_picture);
		tap(permit, R.id.button_confirm);
		until("您已成功提交许可证审核!");
		assertTrue(permit.isFinishing());
		// Each certification kind sits at "3" after it is submitted and before it is approved.
		for (String k : new String[] { "identity_auth", "license_auth", "permit_auth" }) assertEquals("3", user(NEWCOMER, k));
		assertTrue(user(NEWCOMER, "auth_permit_img").contains("203.0.113.1"));
		Backend.approve(NEWCOMER);
		// Backend.approve moves a pending permit from "3" to "1".
		assertEquals("1", user(NEWCOMER, "permit_auth"));
	}

	@Test
	public void certificationChecks() throws Exception {
		loggedIn(NEWCOMER);
		// Starting with identity_auth at "3" makes the identity badge show the waiting toast
		// instead of opening the form, so no activity is started.
		Backend.set("users", NEWCOMER, "identity_auth", "3");
		Activity main = open(MainActivity.class);
		tap(centre(main), R.id.license2);
		assertEquals("您的资料已提交,请等待审核通过", toast());
		assertNull(shadowOf(main).getNextStartedActivity());

		Activity field = open(SellerActivity.class);
		tap(field, R.id.field_certification);
		field = next(field);
		type(field, R.id.address, "山东省临沂市郯城县");
		// The checks run in a fixed order: the door-plate photos are demanded before the service
		// station.
		tap(field, R.id.alipay);
		assertEquals("请上传公司门牌照", toast());
		for (int p : new int[] { R.id.pic01, R.id.pic02, R.id.pic03 }) photo(field, p);
		tap(field, R.id.alipay);
		assertEquals("授权服务站不能为空!", toast());
		tap(field, R.id.fwz_iv);
		ListView stations = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// Row 1, the second station, is checked before the dialog's confirm, so the page shows
		// that station's name.
		stations.setItemChecked(1, true);
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.confirmTV);
		tap(field, R.id.alipay);
		until("您已成功提交实地审核!");
		assertEquals("3", user(NEWCOMER, "address_auth"));
		// The stored station must equal the text that the page shows for it.
		assertEquals(text(field.getWindow().getDecorView(), R.id.fwz_tv), user(NEWCOMER, "service_station"));

		// BUYER's identity is already certified, so the same badge only reports that.
		loggedIn(BUYER);
		main = open(MainActivity.class);
		tap(centre(main), R.id.license2);
		assertEquals("身份认证已认证!", toast());
	}

	@Test
	public void serviceStations() throws Exception {
		loggedIn(NEWCOMER);
		Activity main = open(MainActivity.class);
		// With AppData's position near the Haidian station, that station sorts ahead of the
		// Tancheng one in the list.
		AppData.LOG = "116.30";
		AppData.LAT = "39.98";
		tap(centre(main), R.id.fwz);
		Activity list = next(main);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		String t = texts(rows);
		assertTrue(t.indexOf("海淀绿源服务站") < t.indexOf("郯城青山服务站"));
		ImageLoader.getInstance().pause(); // keeps the station's photo loading, so that its uri stays readable
		// Row 2 of the list is the Tancheng station, as the detail's name shows.
		tap(rows.getChildAt(2), R.id.item_bank_layout);
		Activity detail = next(list);
		View d = detail.getWindow().getDecorView();
		assertEquals("郯城青山服务站", text(d, R.id.name));
		// The photo is asked for with a size suffix appended to its path.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) d.findViewById(R.id.myimg)).contains("/img/st1.png-m800x400"));
		ImageLoader.getInstance().resume();
		assertEquals("副站长余4名额位", text(d, R.id.count));
		assertTrue(texts(detail.findViewById(R.id.listview)).contains("王副站长"));

		tap(detail, R.id.countTxt);
		Activity sub = next(detail);
		assertEquals("13800000003", text(sub.getWindow().getDecorView(), R.id.tel));
		type(sub, R.id.name, "赵六");
		type(sub, R.id.company, "郯城苗木");
		tap(sub, R.id.btn);
		assertEquals("服务站申请资料提交成功!", toast());
		// A deputy application stored for NEWCOMER carries classid "2".
		assertEquals("2", Backend.field("subs", "user_id", NEWCOMER, "classid"));

		tap(list, R.id.fwzadd);
		Activity mine = next(list);
		int[] ids = { R.id.name, R.id.tel, R.id.company, R.id.area, R.id.address, R.id.zipcode };
		String[] v = { "朝阳服务站", "13800000003", "朝阳苗木", "北京市朝阳区", "东坝乡", "100018" };
		for (int i = 0; i < ids.length; i++) type(mine, ids[i], v[i]);
		tap(mine, R.id.btn);
		assertEquals("服务站申请资料提交成功!", toast());
		// The new station takes its longitude from AppData.LOG, set above.
		assertEquals("116.30", Backend.field("stations", "user_id", NEWCOMER, "lng"));
		// A fresh instance of the list screen must include the new station.
		rows = (ListView) open(list.getClass()).findViewById(R.id.listview);
		assertTrue(texts(rows).contains("朝阳服务站"));
		// the profile reads the user from the answer cached last (Station/addsub's)
		tap(centre(main), R.id.head_view);
		// The profile page shows NEWCOMER's id, read from that last cached answer.
		assertEquals(NEWCOMER, text(next(main).getWindow().getDecorView(), R.id.id));
	}

	@Test
	public void stationChecks() throws Exception {
		loggedIn(BUYER);
		// Giving the first deputy row to BUYER makes BUYER count as having applied already.
		Backend.set("subs", "1", "user_id", BUYER);
		AppData.LOG = "118.36";
		AppData.LAT = "34.61";
		Activity main = open(MainActivity.class);
		tap(centre(main), R.id.fwz);
		Activity list = next(main);
		tap(((ListView) list.findViewById(R.id.listview)).getChildAt(1), R.id.item_bank_layout);
		Activity detail = next(list);
		ListView subs = (ListView) detail.findViewById(R.id.listview);
		// Tapping the footer while nothing more exists gives the "no more" toast and loads
		// nothing.
		tap(detail, R.id.xlistview_footer_content);
		assertEquals("没有更多!", toast());
		// This is a pull-down drag: ACTION_DOWN at y 0, then ACTION_MOVE and ACTION_UP at y 400,
		// since a == 0 only for ACTION_DOWN. The reload afterwards leaves three rows.
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			subs.onTouchEvent(MotionEvent.obtain(0, 0, a, 0, a == 0 ? 0 : 400, 0));
		settle();
		assertEquals(3, subs.getCount());
		assertTrue(texts(subs).contains("王副站长"));

		tap(detail, R.id.countTxt);
		Activity sub = next(detail);
		tap(sub, R.id.btn);
		// The repeat application is refused, and this screen closes.
		assertEquals("抱歉！您已经申请过了，不能再次申请...", toast());
		assertTrue(sub.isFinishing());

		tap(list, R.id.fwzadd);
		Activity mine = next(list);
		tap(mine, R.id.btn);
		// An empty name is rejected before any duplicate check.
		assertEquals("姓名不能为空!", toast());
		for (int i : new int[] { R.id.name, R.id.tel, R.id.company, R.id.area, R.id.address }) type(mine, i, "海淀");
		tap(mine, R.id.btn);
		assertEquals("抱歉！您已经申请过了，不能再次申请...", toast());
		// Unlike the deputy form, the station form stays open after the refusal.
		assertFalse(mine.isFinishing());
	}

	@Test
	public void addresses() throws Exception {
		loggedIn(BUYER);
		Activity main = open(MainActivity.class);
		tap(main, R.id.tab_layout2);
		Activity demand = next(main);
		tap(demand, R.id.select_address);
		Activity select = next(demand);
		ListView l = (ListView) select.findViewById(R.id.list);
		assertTrue(texts(l).startsWith("张建国"));
		// Choosing row 1 sets the result that back then hands to the demand screen.
		l.performItemClick(l.getChildAt(1), 1, 0);
		back(select, demand);
		assertEquals("河北省廊坊市固安县工业园区南路", text(demand.getWindow().getDecorView(), R.id.address));

		tap(demand, R.id.select_address);
		select = next(demand);
		tap(select, R.id.button_confirm);
		Activity manager = next(select);
		ListView sites = (ListView) manager.findViewById(R.id.list);
		// Row 0, the first site, is opened for editing with its contact filled in.
		sites.performItemClick(sites.getChildAt(0), 0, 0);
		assertEquals("张建国", text(manager.getWindow().getDecorView(), R.id.name));
		type(manager, R.id.address, "中关村大街2号");
		tap(manager, R.id.button_confirm);
		assertEquals("保存成功!", toast());
		back(manager, select);
		back(select, demand);
		// The demand shows province, city, district and street joined without separators.
		assertEquals("北京市北京市海淀区中关村大街2号", text(demand.getWindow().getDecorView(), R.id.address));
		assertEquals("中关村大街2号", Backend.field("addresses", "address_id", "1", "address"));
	}

	@Test
	public void addressChecks() throws Exception {
		loggedIn(NEWCOMER);
		Activity select = open(AddressSelect.class);
		// A user with no saved sites gets an empty list.
		assertEquals(0, ((ListView) select.findViewById(R.id.list)).getCount());
		tap(select, R.id.button_confirm);
		Activity manager = next(select);
		tap(manager, R.id.add);
		assertEquals("新增工地", text(manager.getWindow().getDecorView(), R.id.button_title));
		tap(manager, R.id.button_confirm);
		assertEquals("请输入联系人!", toast());
		int[] ids = { R.id.name, R.id.phone, R.id.id_province, R.id.id_city, R.id.id_district, R.id.address };
		String[] v = { "赵六", "13800000003", "山东省", "临沂市", "郯城县", "李庄镇" };
		for (int i = 0; i < ids.length; i++) type(manager, ids[i], v[i]);
		tap(manager, R.id.button_confirm);
		// A user's first site is stored as the default, with is_default "1".
		assertEquals("1", Backend.field("addresses", "user_id", NEWCOMER, "is_default"));
		select = open(AddressSelect.class);
		tap(select, R.id.button_confirm);
		manager = next(select);
		tap(manager, R.id.add);
		v[5] = "王庄村";
		for (int i = 0; i < ids.length; i++) type(manager, ids[i], v[i]);
		tap(manager, R.id.button_confirm);
		select = open(AddressSelect.class);
		String sites = texts(select.findViewById(R.id.list));
		// Only the default site carries the default marker in the list; the second appears after a
		// newline without it.
		assertTrue(sites.contains("[默认]工地: 山东省临沂市郯城县李庄镇"));
		assertTrue(sites.contains("\n工地: 山东省临沂市郯城县王庄村"));
	}
}
