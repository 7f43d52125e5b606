// Stands in for the app's backend: its in-memory state for one run, seeded from seed.json, and the views built from it.
package com.daldator.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps tables of JSON rows in memory, each set up from a line of DEF that gives the table name,
 * its id key and the field defaults, and the constructor loads into them every seed table whose
 * name DEF knows, wrapping any read or parse failure in a RuntimeException. Rows enter only
 * through add, which fills missing defaults and create_time, turns scalar values into strings,
 * expands "@" image names and "+7d"-style times, and takes the given id or the next counter while
 * keeping the counter past the largest id seen. Lookups via where, one and get scan newest first
 * and compare fields as strings. The view methods demand, supply and deal build copies or new
 * objects that merge in the owner's user fields, bid counts, distances and status codes worked out
 * from the bids, deals and favs tables, so the stored rows are not changed by them, and notice
 * writes a notices row through add.
 */
final class Db {
	static final String H1 = "http://203.0.113.1", H10 = "http://203.0.113.10";
	/** table, id key, then key=default ("@x" is a placeholder image, "+7d" a time from now). */
	static final String[] DEF = {
		"users user_id mobile= password= nickname= avatar=@avatar myname= company= company_desc= job= phone= address= addre= mail= identity_auth=0 license_auth=0 address_auth=0 permit_auth=0 fwz_auth=0 buyer_grade=0 seller_grade=0 balance_money=0.00 intention_money=0.00 margin_money=0.00 ruyi_money=0 clienttype=android cardbind=0 fundacc= bankacc= bankno= name= bank_icon= lng= lat=",
		"requests request_id user_id= consignee= mobile= province= city= district= address= location= desc= over_time=+7d payment= intention_money=0 img=[] log= lat=",
		"bids bid_id request_id= user_id= content= money=0.00 location= log= lat= img=[] is_select=0 is_appraise=0 is_p_appraise=0",
		"deals deal_id request_id= bid_id= buyer= seller= chengjiao_time= money=0.00 paid_money=0.00 balance_money=0.00 is_change=0 remind_fahuo=0 thegoods_id=0 fahuo_time= yanshou_time= end_time= appraise_id=0 appraise_id2=0",
		"goods thegoods_id request_id= bid_id= driver= tel= carnumber= address= img=[]",
		"appraises appraise_id bid_id= user_id= receive_id= types=1 grade=5.0 content= content2=",
		"replies reply_id request_id= pid=0 puid=0 user_id= content=",
		"supplies supply_id user_id= desc= address= urgent=0 img=[] likes=[] log= lat=",
		"scomments reply_id supply_id= pid=0 puid=0 user_id= content=",
		"favs fav_id user_id= request_id=",
		"chats info_id user_id= user2_id= content=",
		"notices notice_id user_id= type=1 extend_id=0 extend_uid=0 request_uid=0 title= content= is_read=0",
		"tags tag_id user_id= value=",
		"addresses address_id user_id= consignee= mobile= province= city= district= address= location= is_default=0",
		"stations id user_id= name= company= tel= area= address= zipcode= lng= lat= img=[] url=@station",
		"subs sub_id classid= user_id= name= tel= company= area=",
		"miaoshang ms_id user_id= dz= rank=@rank",
		"txns txn_id user_id= no_order= money_order=0.00 pay_path=1 types=0 types_info= balance=0.00 state=0 oid_partner= dt_order= oid_paybill= bankacc=",
		"mymoney mm_id user_id= types=2 type= money_order=0.00 balance=0.00",
		"ryb ryb_id user_id= type= number_id= desc= money=0 money2=0 symbol=+",
		"banks bank_id name= b_id= bank_icon=@bank",
		"limits limit_id logo=@bank name= info=",
		"helps help_id type=1 title= url=",
		"baoquan baoquan_id user_id= file_type= user_name= id_no= url=",
		"ads ad_id picurl=@ad linkurl= title=",
		"pays id appid= sign= md5key=",
		"app app_id version=1 log= download_url=",
		"signins sign_id user_id= date=",
		"feedback fb_id user_id= content= system=",
		"complaints c_id user_id= request_id= content=",
		"cards card_id user_id= bank_code= bank_name= card_no= card_type= no_agree= bank_icon=@bank",
		"logins log_id user_id="
	};
	final Map<String, String[]> defs = new HashMap<>();
	final Map<String, List<JSONObject>> t = new HashMap<>();
	final Map<String, Integer> next = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Path seed;

	Db(Path seed) {
		this.seed = seed;
		for (String d : DEF) {
			String[] w = d.split(" ");
			defs.put(w[0], w);
			t.put(w[0], new ArrayList<>());
			next.put(w[0], 1);
		}
		try {
			JSONObject s = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
			for (Iterator<String> it = s.keys(); it.hasNext();) {
				String tb = it.next();
				if (!defs.containsKey(tb)) continue;
				JSONArray a = s.getJSONArray(tb);
				for (int i = 0; i < a.length(); i++) add(tb, a.getJSONObject(i));
			}
		} catch (Exception e) {
			throw new RuntimeException("seed " + seed, e);
		}
	}

	// ---- records
	String idk(String tb) { return defs.get(tb)[1]; }

	JSONObject add(String tb, JSONObject o) {
		String[] w = defs.get(tb);
		try {
			for (int i = 2; i < w.length; i++) {
				int e = w[i].indexOf('=');
				String k = w[i].substring(0, e);
				if (!o.has(k)) o.put(k, w[i].substring(e + 1));
			}
			if (!o.has("create_time")) o.put("create_time", now());
			List<String> ks = new ArrayList<>();
			o.keys().forEachRemaining(ks::add);
			for (String k : ks) {
				Object v = o.get(k);
				boolean arr = k.equals("img") || k.equals("likes");
				if (arr && !(v instanceof JSONArray)) v = new JSONArray(v.toString());
				if (k.equals("img")) v = imgs((JSONArray) v);
				else if (v instanceof String) v = expand(k, (String) v);
				else if (!(v instanceof JSONArray)) v = String.valueOf(v);
				o.put(k, v);
			}
			int id = o.has(w[1]) ? Integer.parseInt(o.getString(w[1])) : next.get(tb);
			o.put(w[1], "" + id);
			next.put(tb, Math.max(next.get(tb), id + 1));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		t.get(tb).add(o);
		return o;
	}

	JSONObject add(String tb, Object... kv) { return add(tb, put(new JSONObject(), kv)); }

	static JSONArray imgs(JSONArray a) throws Exception {
		JSONArray r = new JSONArray();
		for (int i = 0; i < a.length(); i++) {
			Object v = a.get(i);
			r.put(v instanceof JSONObject ? v : put(new JSONObject(), "url", expand("url", v.toString())));
		}
		return r;
	}

	static String expand(String k, String v) {
		if (v.startsWith("@")) return H1 + "/img/" + v.substring(1) + ".png";
		if (k.endsWith("time") && v.matches("[+-]\\d+[dhm]")) {
			long n = Long.parseLong(v.substring(0, v.length() - 1).replace("+", ""));
			char u = v.charAt(v.length() - 1);
			return fmt(new Date().getTime() + n * (u == 'd' ? 86400000L : u == 'h' ? 3600000L : 60000L));
		}
		return v;
	}

	List<JSONObject> all(String tb) { return t.get(tb); }

	JSONObject get(String tb, String id) { return one(tb, idk(tb), id); }

	/** Rows whose fields equal the given values, newest first. */
	List<JSONObject> where(String tb, String... kv) {
		List<JSONObject> r = new ArrayList<>();
		List<JSONObject> l = t.get(tb);
		outer:
		for (int i = l.size() - 1; i >= 0; i--) {
			for (int j = 0; j < kv.length; j += 2)
				if (!l.get(i).optString(kv[j]).equals(kv[j + 1])) continue outer;
			r.add(l.get(i));
		}
		return r;
	}

	JSONObject one(String tb, String... kv) {
		List<JSONObject> r = where(tb, kv);
		return r.isEmpty() ? null : r.get(0);
	}

	void del(String tb, JSONObject o) { t.get(tb).remove(o); }

	String store(String name, byte[] b) {
		int dot = name.lastIndexOf('.');
		String p = "/up/" + (files.size() + 1) + (dot > 0 ? name.substring(dot).toLowerCase() : ".png");
		files.put(p, b);
		return H1 + p;
	}

	// ---- values
	static JSONObject put(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return o;
	}

	static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static double d(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String m(double v) { return String.format(Locale.US, "%.2f", v); }

	static void mv(JSONObject o, String k, double delta) {
		put(o, k, k.equals("ruyi_money") ? "" + Math.round(d(o.optString(k)) + delta) : m(d(o.optString(k)) + delta));
	}

	static String fmt(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms)); }

	static String now() { return fmt(new Date().getTime()); }

	/** Metres between two points, or -1 when one is unknown. */
	static long dist(String lng1, String lat1, String lng2, String lat2) {
		if (lng1.isEmpty() || lat1.isEmpty() || lng2.isEmpty() || lat2.isEmpty()) return -1;
		double a = Math.toRadians(d(lat1)), b = Math.toRadians(d(lat2));
		double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(d(lng2) - d(lng1)) / 2), 2);
		return Math.round(12742000 * Math.asin(Math.sqrt(h)));
	}

	// ---- views
	JSONObject user(String id) { return get("users", id); }

	String u(String id, String k) {
		JSONObject u = user(id);
		return u == null ? (k.equals("avatar") ? H1 + "/img/avatar.png" : "") : u.optString(k);
	}

	static String loc(JSONObject r) {
		String l = r.optString("location");
		return l.isEmpty() ? r.optString("province") + r.optString("city") + r.optString("district") + r.optString("address") : l;
	}

	String state(JSONObject r) {
		String id = r.optString("request_id");
		if (where("bids", "request_id", id).isEmpty()) return "wait_bid";
		List<JSONObject> ds = where("deals", "request_id", id);
		if (ds.isEmpty()) return "wait_confirm";
		for (JSONObject dl : ds) if (dl.optString("appraise_id").equals("0")) return "wait_appraise";
		return "has_appraise";
	}

	/** A request as the viewer sees it; lng/lat give juli. */
	JSONObject demand(JSONObject r, String viewer, String lng, String lat) {
		JSONObject o = copy(r);
		String id = r.optString("request_id"), owner = r.optString("user_id");
		String st = !where("deals", "request_id", id).isEmpty() || r.optString("over_time").compareTo(now()) < 0 ? "2"
			: one("bids", "request_id", id, "user_id", viewer) != null ? "1" : owner.equals(viewer) ? "-1" : "0";
		long j = dist(lng, lat, r.optString("log"), r.optString("lat"));
		for (String k : new String[] { "nickname", "avatar", "identity_auth", "license_auth", "address_auth", "fwz_auth" }) put(o, k, u(owner, k));
		return put(o, "location", loc(r), "bid_num", "" + where("bids", "request_id", id).size(), "status", st,
			"isfaved", one("favs", "user_id", viewer, "request_id", id) == null ? "0" : "1",
			"url", H10 + "/index.php?s=/Home/Page/request&id=" + id, "yxj", r.optString("intention_money"),
			"fabu_time", r.optString("create_time"), "state", state(r), "juli", "" + Math.max(j, 0), "jl", "" + Math.max(j, 0));
	}

	JSONObject supply(JSONObject s, String viewer, String lng, String lat) {
		JSONObject o = copy(s);
		String owner = s.optString("user_id");
		JSONArray likes = s.optJSONArray("likes"), ll = new JSONArray();
		boolean mine = false;
		for (int i = 0; i < likes.length(); i++) {
			String id = likes.optString(i);
			mine |= id.equals(viewer);
			ll.put(put(new JSONObject(), "user_id", id, "nickname", u(id, "nickname"), "avatar", u(id, "avatar")));
		}
		for (String k : new String[] { "nickname", "avatar", "mobile", "company", "identity_auth", "license_auth", "address_auth", "permit_auth", "fwz_auth" }) put(o, k, u(owner, k));
		String p = u(owner, "phone");
		long j = dist(lng, lat, s.optString("log"), s.optString("lat"));
		o.remove("likes");
		return put(o, "like_list", ll, "like_num", "" + likes.length(), "is_like", mine ? "1" : "0", "phone", p.isEmpty() ? u(owner, "mobile") : p,
			"url", H10 + "/index.php?s=/Home/Page/supply&id=" + s.optString("supply_id"), "juli", "" + Math.max(j, 0));
	}

	/** A bid with its request and deal (dl may be null): the superset of the Myrequest, Mybid and Request/myListN items. */
	JSONObject deal(JSONObject r, JSONObject b, JSONObject dl, boolean seller) {
		String buyer = r.optString("user_id"), bidder = b.optString("user_id"), other = seller ? buyer : bidder;
		JSONObject g = dl == null ? null : get("goods", dl.optString("thegoods_id"));
		JSONObject a = one("appraises", "bid_id", b.optString("bid_id"), "user_id", buyer);
		JSONObject o = put(new JSONObject(), "request_id", r.optString("request_id"), "user_id", bidder, "over_time", r.optString("over_time"),
			"fabu_time", r.optString("create_time"), "create_time", r.optString("create_time"), "desc", r.optString("desc"),
			"payment", r.optString("payment"), "location", loc(r), "yxj", r.optString("intention_money"), "intention_money", r.optString("intention_money"),
			"province", r.optString("province"), "city", r.optString("city"), "district", r.optString("district"),
			"bid_num", "" + where("bids", "request_id", r.optString("request_id")).size(),
			"nickname", u(other, "nickname"), "avatar", u(other, "avatar"), "mobile", u(other, "mobile"),
			"bid_id", b.optString("bid_id"), "content", b.optString("content"), "jiedan_time", b.optString("create_time"),
			"user_bid", bidder, "bid_uid", bidder, "request_uid", buyer, "receive_id", bidder, "money", b.optString("money"),
			"deal_id", "", "chengjiao_time", "", "paid_money", "0.00", "balance_money", "0.00", "is_change", "0", "remind_fahuo", "0",
			"thegoods_id", "0", "fahuo_time", "", "yanshou_time", "", "end_time", "", "appraise_id", "0",
			"driver", g == null ? "" : g.optString("driver"), "carnumber", g == null ? "" : g.optString("carnumber"),
			"tel", g == null ? "" : g.optString("tel"), "content2", a == null ? "" : a.optString("content"));
		if (dl != null) {
			for (String k : new String[] { "deal_id", "chengjiao_time", "money", "paid_money", "balance_money", "is_change", "remind_fahuo",
				"thegoods_id", "fahuo_time", "yanshou_time", "end_time" }) put(o, k, dl.optString(k));
			put(o, "appraise_id", dl.optString(seller ? "appraise_id2" : "appraise_id"));
		}
		return put(o, "remind", o.optString("remind_fahuo"));
	}

	JSONObject notice(String to, String type, JSONObject r, String from, String title, String content) {
		return add("notices", "user_id", to, "type", type, "extend_id", r == null ? "0" : r.optString("request_id"), "extend_uid", from,
			"request_uid", r == null ? "0" : r.optString("user_id"), "title", title, "content", content);
	}
}
