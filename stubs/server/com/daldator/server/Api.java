// Stands in for the app's backend: the /api/<Controller>/<action> routes, each computed from the state (Db) and the request.
package com.daldator.server;

import static com.daldator.server.Db.*;

import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;

final class Api {
	/** The request's fields (query, form or multipart) and the URLs of its uploaded files. */
	static final class Q {
		final Map<String, String> f = new HashMap<>();
		final List<String> files = new ArrayList<>();

		String s(String k) {
			String v = f.get(k);
			return v == null ? "" : v.trim();
		}

		int page() { return Math.max(1, (int) d(s("page"))); }
	}

	static final List<String> TYPES = Arrays.asList("one", "two", "three", "four", "five", "six");
	static final String[] CHANGES = { "nickname", "myname", "company", "job", "phone", "mail", "company_desc", "addre" };
	static final Map<String, String> AUTH = new HashMap<>();
	static {
		AUTH.put("identity", "identity_auth");
		AUTH.put("license", "license_auth");
		AUTH.put("address", "address_auth");
		AUTH.put("permit", "permit_auth");
	}
	static final Random RND = new Random();

	static JSONObject ok(Object... kv) { return put(put(new JSONObject(), "errcode", "0"), kv); }

	static JSONObject err(String code) { return put(new JSONObject(), "errcode", code); }

	static JSONObject with(JSONObject o, JSONObject src) {
		for (Iterator<String> it = src.keys(); it.hasNext();) {
			String k = it.next();
			if (!o.has(k)) put(o, k, src.opt(k));
		}
		return o;
	}

	static JSONObject page(Q q, List<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (int i = (q.page() - 1) * 10; i < Math.min(l.size(), q.page() * 10); i++) a.put(l.get(i));
		return ok("list", a);
	}

	static JSONObject pick(JSONObject o, String... ks) {
		JSONObject r = new JSONObject();
		for (String k : ks) put(r, k, o.optString(k));
		return r;
	}

	/** Stage of a deal: buyer side 3-6 (Myrequest), seller side 2-5 (Mybid). */
	static int stage(JSONObject dl, boolean seller) {
		boolean end = !dl.optString("end_time").isEmpty();
		if (seller) return !end ? (dl.optString("thegoods_id").equals("0") ? 2 : 3) : dl.optString("appraise_id2").equals("0") ? 4 : 5;
		return dl.optString("yanshou_time").isEmpty() && !end ? 3 : !end ? 4 : dl.optString("appraise_id").equals("0") ? 5 : 6;
	}

	/** Nearest first from lng/lat, places without coordinates last. */
	static Comparator<JSONObject> near(String lng, String lat) {
		return Comparator.comparingLong(x -> {
			long j = dist(lng, lat, x.has("lng") ? x.optString("lng") : x.optString("log"), x.optString("lat"));
			return j < 0 ? Long.MAX_VALUE : j;
		});
	}

	static String no() { return "NO" + now().replaceAll("\\D", "") + (1000 + RND.nextInt(9000)); }

	static void tx(Db d, JSONObject u, String types, String info, double amt, String state, Q q) {
		d.add("txns", "user_id", u.optString("user_id"), "no_order", no(), "money_order", m(amt), "types", types, "types_info", info,
			"balance", u.optString("balance_money"), "state", state, "bankacc", q.s("bankacc"));
	}

	static void coin(Db d, JSONObject u, String type, double n, String desc) {
		mv(u, "ruyi_money", n);
		d.add("ryb", "user_id", u.optString("user_id"), "type", type, "number_id", no(), "desc", desc, "money", u.optString("ruyi_money"),
			"money2", "" + Math.round(Math.abs(n)), "symbol", n < 0 ? "-" : "+");
	}

	static void ledger(Db d, JSONObject u, String types, String type, double amt) {
		d.add("mymoney", "user_id", u.optString("user_id"), "types", types, "type", type, "money_order", m(amt),
			"balance", u.optString(types.equals("2") ? "margin_money" : "intention_money"));
	}

	static void settle(JSONObject dl) {
		if (dl.optString("yanshou_time").isEmpty()) put(dl, "yanshou_time", now());
		put(dl, "end_time", now(), "paid_money", dl.optString("money"), "balance_money", "0.00");
	}

	static JSONObject reply(Db d, JSONObject x) {
		JSONObject o = copy(x);
		String pu = x.optString("puid");
		return put(o, "nickname", d.u(x.optString("user_id"), "nickname"), "avatar", d.u(x.optString("user_id"), "avatar"),
			"p_nickname", pu.equals("0") ? "" : d.u(pu, "nickname"));
	}

	static JSONObject call(Db d, String r, Q q) {
		String uid = q.s("user_id");
		JSONObject me = d.user(uid);
		List<JSONObject> l = new ArrayList<>();
		switch (r) {
		// ---------------- login and users
		case "Userlogin/sendcode": {
			String mob = q.s("mobile");
			if (!mob.matches("1\\d{10}")) return err("1001");
			String code = String.format("%06d", RND.nextInt(1000000));
			d.codes.put(mob, code);
			System.out.println("[backend] SMS code for " + mob + ": " + code);
			return ok();
		}
		case "Userlogin/login": {
			String mob = q.s("mobile");
			if (q.s("code").isEmpty() || !q.s("code").equals(d.codes.get(mob))) return err("1002");
			d.codes.remove(mob);
			JSONObject u = d.one("users", "mobile", mob);
			if (u == null) u = d.add("users", "mobile", mob, "nickname", "苗友" + mob.substring(mob.length() - 4));
			d.add("logins", "user_id", u.optString("user_id"));
			return with(ok(), u);
		}
		case "Userlogin/logadd":
			d.add("logins", "user_id", uid);
			return ok();
		case "User/que": case "User/money":
			return me == null ? err("3001") : with(ok(), me);
		case "User/info":
			return me == null ? err("3001") : with(ok(), pick(me, "myname", "mobile", "company"));
		case "User/change":
			if (me == null) return err("3001");
			put(me, "company_desc", q.s("company_desc"));
			return ok();
		case "User/changes": {
			int ty = (int) d(q.s("type"));
			if (me == null) return err("3001");
			if (ty < 1 || ty > 8) return err("1001");
			put(me, CHANGES[ty - 1], q.s("names"));
			return ok();
		}
		case "User/upPhoto":
			if (me == null) return err("3001");
			if (q.files.isEmpty()) return err("1003");
			put(me, "avatar", q.files.get(0));
			return ok("avatar", q.files.get(0));
		case "User/auth": case "User/auth_onsite": {
			String k = AUTH.get(q.s("type"));
			if (me == null) return err("3001");
			if (k == null) return err("1001");
			put(me, "auth_" + q.s("type"), q.s("data"), "auth_" + q.s("type") + "_img", new JSONArray(q.files));
			if (r.endsWith("onsite")) put(me, "service_station", q.s("service_station"));
			if (!me.optString(k).equals("1")) put(me, k, "3");
			return ok();
		}
		case "User/complain": case "App/feedback":
			if (q.s("content").isEmpty()) return err("1001");
			if (r.startsWith("User")) d.add("complaints", "user_id", uid, "request_id", q.s("request_id"), "content", q.s("content"));
			else d.add("feedback", "user_id", uid, "content", q.s("content"), "system", q.s("system"));
			return ok();
		case "User/location":
			for (JSONObject u : d.where("users")) if (!u.optString("lng").isEmpty())
				l.add(put(pick(u, "user_id", "nickname", "avatar", "company", "lng", "lat"), "jl", "" + dist(q.s("lng"), q.s("lat"), u.optString("lng"), u.optString("lat"))));
			l.sort(near(q.s("lng"), q.s("lat")));
			return ok("list", new JSONArray(l));
		case "Myuser/setpassword":
			if (me == null) return err("3001");
			if (q.s("password").isEmpty()) return err("1001");
			put(me, "password", q.s("password"));
			return ok();
		case "Myuser/password":
			return me != null && !q.s("password").isEmpty() && q.s("password").equals(me.optString("password")) ? ok() : err("1002");
		case "Signin/check":
			return ok("check", d.one("signins", "user_id", uid, "date", now().substring(0, 10)) == null ? "0" : "1");
		case "Signin/add":
			if (me == null) return err("3001");
			if (d.one("signins", "user_id", uid, "date", now().substring(0, 10)) != null) return err("8001");
			d.add("signins", "user_id", uid, "date", now().substring(0, 10));
			coin(d, me, "签到", 1, "每日签到");
			return ok();

		// ---------------- requests
		case "Request/index": case "Request/index12": case "Request/index123": {
			String kw = q.s("keyword");
			for (JSONObject x : d.where("requests"))
				if ((x.optString("desc") + d.u(x.optString("user_id"), "nickname")).contains(kw)) l.add(d.demand(x, uid, q.s("log"), q.s("lat")));
			if (r.endsWith("123")) l.sort(near(q.s("log"), q.s("lat")));
			return page(q, l);
		}
		case "Request/location":
			for (JSONObject x : d.where("requests")) if (!x.optString("log").isEmpty())
				l.add(pick(d.demand(x, uid, q.s("lng"), q.s("lat")), "request_id", "user_id", "nickname", "avatar", "desc", "log", "lat", "jl"));
			l.sort(near(q.s("lng"), q.s("lat")));
			return ok("list", new JSONArray(l));
		case "Request/detail": {
			JSONObject x = d.get("requests", q.s("request_id"));
			return x == null ? err("3001") : with(ok(), d.demand(x, uid, "", ""));
		}
		case "Request/add": {
			if (me == null) return err("3001");
			if (q.s("desc").isEmpty()) return err("1001");
			JSONObject x = new JSONObject(), a = d.get("addresses", q.s("address_id"));
			for (String k : new String[] { "consignee", "mobile", "province", "city", "district", "address", "location" })
				put(x, k, a != null && q.s(k).isEmpty() ? a.optString(k) : q.s(k));
			double yxj = d(q.s("intention_money"));
			if (yxj > d(me.optString("balance_money"))) return err("6001");
			String over = q.s("over_time");
			put(x, "user_id", uid, "desc", q.s("desc"), "payment", q.s("payment"), "log", q.s("log"), "lat", q.s("lat"), "img", new JSONArray(q.files),
				"intention_money", yxj > 0 ? m(yxj) : "0", "yxj_left", m(yxj), "over_time", over.length() == 10 ? over + " 23:59:59" : over.isEmpty() ? "+7d" : over);
			d.add("requests", x);
			if (yxj > 0) {
				mv(me, "balance_money", -yxj);
				mv(me, "intention_money", yxj);
				ledger(d, me, "3", "冻结意向金", yxj);
			}
			return ok("request_id", x.optString("request_id"));
		}
		case "Request/myList": {
			String st = q.s("state");
			for (JSONObject x : d.where("requests", "user_id", uid)) {
				if (st.matches("wait_bid|wait_confirm|wait_appraise|has_appraise") && !st.equals(d.state(x))) continue;
				JSONArray ap = new JSONArray();
				for (JSONObject b : d.where("bids", "request_id", x.optString("request_id"))) {
					JSONObject dl = d.one("deals", "bid_id", b.optString("bid_id"));
					ap.put(put(pick(b, "bid_id", "is_appraise", "is_p_appraise"), "nickname", d.u(b.optString("user_id"), "nickname"),
						"avatar", d.u(b.optString("user_id"), "avatar"), "receive_id", b.optString("user_id"), "appraise_id", dl == null ? "0" : dl.optString("appraise_id")));
				}
				l.add(put(d.demand(x, uid, "", ""), "appraise", ap));
			}
			return page(q, l);
		}
		case "Request/myList3": case "Request/myList4": case "Request/myList5": case "Request/myList6": {
			int n = r.charAt(r.length() - 1) - '0';
			for (JSONObject dl : d.where("deals", "buyer", uid)) {
				int s = stage(dl, false) > 4 ? stage(dl, false) : dl.optString("thegoods_id").equals("0") ? 3 : 4;
				if (s == n) l.add(dealOf(d, dl, false));
			}
			return page(q, l);
		}
		case "Request/stat": {
			int[] c = new int[3];
			for (JSONObject x : d.where("requests", "user_id", uid)) {
				int i = Arrays.asList("wait_bid", "wait_confirm", "wait_appraise").indexOf(d.state(x));
				if (i >= 0) c[i]++;
			}
			return ok("data", put(new JSONObject(), "wait_bid", "" + c[0], "wait_confirm", "" + c[1], "wait_appraise", "" + c[2]));
		}
		case "Request/bidStat": {
			int w = 0, a = 0;
			for (JSONObject b : d.where("bids", "user_id", uid)) if (d.one("deals", "request_id", b.optString("request_id")) == null) w++;
			for (JSONObject dl : d.where("deals", "seller", uid)) if (stage(dl, true) == 4) a++;
			return ok("data", put(new JSONObject(), "fav", "" + d.where("favs", "user_id", uid).size(), "wait_confirm", "" + w, "wait_appraise", "" + a));
		}
		case "Request/del": case "Myrequest/requestDel": {
			JSONObject x = d.get("requests", q.s("request_id"));
			if (x == null || !x.optString("user_id").equals(uid)) return err("3001");
			if (d.one("deals", "request_id", x.optString("request_id")) != null) return err("4001");
			for (String tb : new String[] { "bids", "favs", "replies" }) for (JSONObject y : d.where(tb, "request_id", x.optString("request_id"))) d.del(tb, y);
			d.del("requests", x);
			double left = d(x.optString("yxj_left"));
			if (left > 0) {
				mv(me, "intention_money", -left);
				mv(me, "balance_money", left);
				ledger(d, me, "3", "退还意向金", left);
			}
			return ok();
		}

		// ---------------- buyer's deals
		case "Myrequest/myList": {
			int ty = TYPES.indexOf(q.s("type")) + 1;
			if (ty <= 2) {
				for (JSONObject x : d.where("requests", "user_id", uid)) if (d.state(x).equals(ty == 2 ? "wait_confirm" : "wait_bid")) l.add(d.demand(x, uid, "", ""));
			} else for (JSONObject dl : d.where("deals", "buyer", uid)) if (stage(dl, false) == ty) l.add(dealOf(d, dl, false));
			return page(q, l);
		}
		case "Myrequest/remind_fahuo": case "Myrequest/accept": case "Myrequest/payBalance": case "Myrequest/balanceSettle":
		case "Mybid/okBalance": case "Mybid/balanceChange": case "Mybid/fahuo": {
			JSONObject dl = d.get("deals", q.s("deal_id"));
			if (dl == null) dl = d.one("deals", "bid_id", q.s("bid_id"));
			if (dl == null) return err("3001");
			JSONObject rq = d.get("requests", dl.optString("request_id")), buyer = d.user(dl.optString("buyer")), seller = d.user(dl.optString("seller"));
			boolean end = !dl.optString("end_time").isEmpty();
			switch (r) {
			case "Myrequest/remind_fahuo":
				put(dl, "remind_fahuo", "1");
				d.notice(dl.optString("seller"), "1", rq, dl.optString("buyer"), "买家提醒您发货", rq.optString("desc"));
				break;
			case "Myrequest/accept":
				if (dl.optString("thegoods_id").equals("0")) return err("4003");
				put(dl, "yanshou_time", now());
				break;
			case "Myrequest/payBalance": {
				if (end) return err("4005");
				double bal = d(dl.optString("balance_money"));
				if (bal > d(buyer.optString("balance_money"))) return err("6001");
				mv(buyer, "balance_money", -bal);
				mv(seller, "balance_money", bal);
				tx(d, buyer, "2", "支付余款", bal, "1", q);
				tx(d, seller, "3", "余款收入", bal, "1", q);
				settle(dl);
				break;
			}
			case "Mybid/balanceChange":
				if (end) return err("4005");
				if (!q.s("balance_money").matches("\\d+(\\.\\d+)?")) return err("1001");
				put(dl, "balance_money", m(d(q.s("balance_money"))), "money", m(d(dl.optString("paid_money")) + d(q.s("balance_money"))), "is_change", "1");
				break;
			case "Mybid/fahuo": {
				if (!dl.optString("seller").equals(uid)) return err("3001");
				if (!dl.optString("thegoods_id").equals("0")) return err("4004");
				String ad = q.s("address").isEmpty() ? q.s("location") : q.s("address");
				JSONObject g = d.add("goods", "request_id", dl.optString("request_id"), "bid_id", dl.optString("bid_id"), "driver", q.s("driver"),
					"tel", q.s("tel"), "carnumber", q.s("carnumber"), "address", ad.isEmpty() ? loc(rq) : ad, "img", new JSONArray(q.files));
				put(dl, "thegoods_id", g.optString("thegoods_id"), "fahuo_time", now());
				d.notice(dl.optString("buyer"), "1", rq, uid, "卖家已发货", rq.optString("desc"));
				return ok("thegoods_id", g.optString("thegoods_id"));
			}
			default:
				if (end) return err("4005");
				settle(dl);
			}
			return ok();
		}

		// ---------------- bids
		case "Bid/index": case "Bid/my": {
			JSONObject x = d.get("requests", q.s("request_id"));
			if (x == null) return err("3001");
			if (q.s("page").isEmpty() && q.s("content").matches("\\d+")) q.f.put("page", q.s("content"));
			// Bid/my (its user_id is the request owner's): only the bid taken, the notified seller's own
			for (JSONObject b : d.where("bids", "request_id", x.optString("request_id")))
				if (r.equals("Bid/index") || b.optString("is_select").equals("1")) l.add(put(copy(b), "nickname", d.u(b.optString("user_id"), "nickname"), "avatar", d.u(b.optString("user_id"), "avatar")));
			return put(page(q, l), "status", d.one("deals", "request_id", x.optString("request_id")) == null ? "0" : "1");
		}
		case "Bid/detail": {
			JSONObject b = d.one("bids", "request_id", q.s("request_id"), "user_id", uid);
			return b == null ? err("3001") : with(ok(), b);
		}
		case "Bid/mod123": {
			JSONObject x = d.get("requests", q.s("request_id"));
			if (x == null || me == null) return err("3001");
			if (d.one("deals", "request_id", x.optString("request_id")) != null || x.optString("over_time").compareTo(now()) < 0) return err("4001");
			if (!me.optString("identity_auth").equals("1")) return err("5002");
			if (x.optString("user_id").equals(uid)) return err("5003");
			JSONObject b = d.one("bids", "request_id", q.s("request_id"), "user_id", uid);
			if (b == null) {
				b = d.add("bids", "request_id", q.s("request_id"), "user_id", uid);
				d.notice(x.optString("user_id"), "2", x, uid, "您的需求有新的报价", x.optString("desc"));
			}
			put(b, "content", q.s("content"), "money", m(d(q.s("money"))), "location", q.s("location"), "log", q.s("log"), "lat", q.s("lat"));
			if (!q.files.isEmpty()) put(b, "img", new JSONArray(q.files));
			if (d(q.s("ryb")) > 0) coin(d, me, "报价", -d(q.s("ryb")), "报价消耗");
			return ok("bid_id", b.optString("bid_id"));
		}
		case "Bid/manage":
			for (JSONObject f : d.where("favs", "user_id", uid)) {
				JSONObject x = d.get("requests", f.optString("request_id"));
				if (x == null) continue;
				JSONObject b = d.one("bids", "request_id", x.optString("request_id"), "user_id", uid);
				l.add(put(pick(d.demand(x, uid, "", ""), "user_id", "request_id", "desc", "status", "nickname", "avatar"),
					"bid_id", b == null ? "" : b.optString("bid_id"), "request_uid", x.optString("user_id")));
			}
			return page(q, l);
		case "Mybid/myList": {
			int ty = TYPES.indexOf(q.s("type")) + 1;
			if (ty == 1) {
				for (JSONObject b : d.where("bids", "user_id", uid)) {
					JSONObject x = d.get("requests", b.optString("request_id"));
					if (x != null && d.one("deals", "bid_id", b.optString("bid_id")) == null) l.add(d.deal(x, b, null, true));
				}
			} else for (JSONObject dl : d.where("deals", "seller", uid)) if (stage(dl, true) == ty) l.add(dealOf(d, dl, true));
			return page(q, l);
		}
		case "Mybid/bidDel": {
			JSONObject b = d.get("bids", q.s("bid_id"));
			if (b == null || !b.optString("user_id").equals(uid)) return err("3001");
			if (d.one("deals", "bid_id", b.optString("bid_id")) != null) return err("4001");
			d.del("bids", b);
			return ok();
		}
		case "Mybid/confirm": {
			JSONObject x = d.get("requests", q.s("request_id"));
			if (x == null || !x.optString("user_id").equals(uid)) return err("3001");
			int n = 0;
			for (String id : q.s("bid_id").split(",")) {
				JSONObject b = d.get("bids", id.trim());
				if (b == null || !b.optString("request_id").equals(x.optString("request_id")) || b.optString("is_select").equals("1")) continue;
				put(b, "is_select", "1");
				JSONObject seller = d.user(b.optString("user_id"));
				double money = d(b.optString("money")), paid = Math.min(money, d(x.optString("yxj_left")));
				if (paid > 0) {
					mv(x, "yxj_left", -paid);
					mv(me, "intention_money", -paid);
					ledger(d, me, "3", "支付意向金", paid);
					mv(seller, "balance_money", paid);
					tx(d, seller, "3", "意向金收入", paid, "1", q);
				}
				d.add("deals", "request_id", x.optString("request_id"), "bid_id", b.optString("bid_id"), "buyer", uid, "seller", b.optString("user_id"),
					"chengjiao_time", now(), "money", m(money), "paid_money", m(paid), "balance_money", m(money - paid));
				d.notice(b.optString("user_id"), "5", x, uid, "您的报价已被采纳", x.optString("desc"));
				n++;
			}
			return n == 0 ? err("3002") : ok();
		}
		case "Mybid/wuliuInfo": {
			JSONObject g = d.get("goods", q.s("thegoods_id"));
			return g == null ? err("3001") : with(ok(), g);
		}

		// ---------------- appraisals
		case "Mybid/appraiseadd": {
			JSONObject b = d.get("bids", q.s("bid_id"));
			JSONObject dl = b == null ? null : d.one("deals", "bid_id", b.optString("bid_id"));
			if (dl == null || me == null) return err("3001");
			String ty = q.s("types").isEmpty() ? (uid.equals(dl.optString("buyer")) ? "1" : "2") : q.s("types");
			String to = q.s("receive_id").isEmpty() ? dl.optString(ty.equals("1") ? "seller" : "buyer") : q.s("receive_id");
			if (d.one("appraises", "bid_id", b.optString("bid_id"), "types", ty) != null) return err("8002");
			JSONObject a = d.add("appraises", "bid_id", b.optString("bid_id"), "user_id", uid, "receive_id", to, "types", ty,
				"grade", String.format(Locale.US, "%.1f", d(q.s("grade"))), "content", q.s("content"));
			put(dl, ty.equals("1") ? "appraise_id" : "appraise_id2", a.optString("appraise_id"));
			if (ty.equals("1")) put(b, "is_appraise", "1");
			double sum = 0;
			List<JSONObject> got = d.where("appraises", "receive_id", to, "types", ty);
			for (JSONObject y : got) sum += d(y.optString("grade"));
			JSONObject rv = d.user(to);
			if (rv != null) put(rv, ty.equals("1") ? "seller_grade" : "buyer_grade", String.format(Locale.US, "%.1f", sum / got.size()));
			return ok("appraise_id", a.optString("appraise_id"));
		}
		case "Appraise/my": case "Appraise/lists":
			if (uid.isEmpty()) return ok("list", new JSONArray());
			for (JSONObject a : d.where("appraises", "receive_id", uid))
				if (!r.endsWith("lists") || q.s("type").isEmpty() || a.optString("types").equals(q.s("type").equals("seller") ? "1" : "2"))
					l.add(put(pick(a, "user_id", "content", "grade", "create_time", "content2"), "nickname", d.u(a.optString("user_id"), "nickname"),
						"avatar", d.u(a.optString("user_id"), "avatar")));
			return page(q, l);
		case "Appraise/myInfo": case "Appraise/append": {
			String bid = r.endsWith("append") ? q.s("pid") : q.s("bid_id");
			JSONObject a = d.one("appraises", "bid_id", bid, "user_id", uid);
			if (a == null && r.endsWith("myInfo")) a = d.one("appraises", "bid_id", bid);
			if (a == null) return err("3001");
			if (r.endsWith("myInfo")) return ok("nickname", d.u(a.optString(a.optString("types").equals("1") ? "receive_id" : "user_id"), "nickname"), "grade", a.optString("grade"),
				"content", a.optString("content"), "content2", a.optString("content2"), "create_time", a.optString("create_time"));
			put(a, "content2", q.s("content"));
			JSONObject b = d.get("bids", bid);
			if (b != null) put(b, "is_p_appraise", "1");
			return ok();
		}

		// ---------------- favourites, replies, comments
		case "Fav/favRequest":
			if (d.get("requests", q.s("request_id")) == null) return err("3001");
			if (d.one("favs", "user_id", uid, "request_id", q.s("request_id")) == null) d.add("favs", "user_id", uid, "request_id", q.s("request_id"));
			return ok();
		case "Fav/cancelRequest":
			for (JSONObject f : d.where("favs", "user_id", uid, "request_id", q.s("request_id"))) d.del("favs", f);
			return ok();
		case "Reply/index": case "Suply/index": {
			boolean sup = r.startsWith("Suply");
			for (JSONObject x : d.where(sup ? "scomments" : "replies", sup ? "supply_id" : "request_id", q.s(sup ? "supply_id" : "request_id"))) l.add(reply(d, x));
			return page(q, l);
		}
		case "Reply/add": case "Suply/add": {
			boolean sup = r.startsWith("Suply");
			String k = sup ? "supply_id" : "request_id";
			JSONObject x = d.get(sup ? "supplies" : "requests", q.s(k));
			if (x == null) return err("3001");
			if (q.s("content").isEmpty()) return err("1001");
			String puid = q.s("puid").isEmpty() ? "0" : q.s("puid"), owner = x.optString("user_id");
			JSONObject y = d.add(sup ? "scomments" : "replies", k, q.s(k), "pid", q.s("pid").isEmpty() ? "0" : q.s("pid"), "puid", puid,
				"user_id", uid, "content", q.s("content"));
			if (!sup && !owner.equals(uid)) d.notice(owner, "3", x, uid, "您的需求有新的回复", q.s("content"));
			if (!sup && !puid.matches("0|" + uid + "|" + owner)) d.notice(puid, "4", x, uid, "有人回复了您", q.s("content"));
			return ok("reply_id", y.optString("reply_id"));
		}

		// ---------------- supplies
		case "Supply/index": case "Supply/index123": case "Supply/ji123": {
			String kw = q.s("keyword"), v = q.s("view_uid");
			for (JSONObject s : d.where("supplies"))
				if ((v.isEmpty() || s.optString("user_id").equals(v)) && (s.optString("desc") + d.u(s.optString("user_id"), "nickname")).contains(kw))
					l.add(d.supply(s, uid, q.s("log"), q.s("lat")));
			if (r.endsWith("index123")) l.sort(near(q.s("log"), q.s("lat")));
			if (r.endsWith("ji123")) l.sort(Comparator.comparingInt(x -> -Integer.parseInt(x.optString("like_num"))));
			return page(q, l);
		}
		case "Supply/detail": {
			JSONObject s = d.get("supplies", q.s("supply_id").isEmpty() ? q.s("request_id") : q.s("supply_id"));
			return s == null ? err("3001") : with(ok(), d.supply(s, uid, "", ""));
		}
		case "Supply/add": {
			if (me == null) return err("3001");
			if (q.s("desc").isEmpty()) return err("1001");
			boolean urgent = q.s("urgent").equals("1");
			if (urgent && d(me.optString("ruyi_money")) < 10) return err("6003");
			if (urgent) coin(d, me, "加急", -10, "供应加急");
			JSONObject s = d.add("supplies", "user_id", uid, "desc", q.s("desc"), "address", q.s("address"), "urgent", urgent ? "1" : "0",
				"log", q.s("log"), "lat", q.s("lat"), "img", new JSONArray(q.files));
			return ok("supply_id", s.optString("supply_id"));
		}
		case "Supply/like": case "Supply/del": case "Supply/jjupdate": {
			JSONObject s = d.get("supplies", q.s("supply_id"));
			if (s == null || me == null || !r.endsWith("like") && !s.optString("user_id").equals(uid)) return err("3001");
			if (r.endsWith("like")) {
				if (s.optJSONArray("likes").toString().contains("\"" + uid + "\"")) return err("8003");
				s.optJSONArray("likes").put(uid);
			} else if (r.endsWith("del")) {
				for (JSONObject c : d.where("scomments", "supply_id", s.optString("supply_id"))) d.del("scomments", c);
				d.del("supplies", s);
				return ok("list", new JSONArray());
			} else {
				if (s.optString("urgent").equals("1")) return err("8004");
				if (d(me.optString("ruyi_money")) < 10) return err("6003");
				coin(d, me, "加急", -10, "供应加急");
				put(s, "urgent", "1");
			}
			return ok();
		}

		// ---------------- chat, notices, tags
		case "Chat/lists": {
			String o = q.s("user2_id");
			for (JSONObject c : d.where("chats"))
				if (c.optString("user_id").equals(uid) && c.optString("user2_id").equals(o) || c.optString("user_id").equals(o) && c.optString("user2_id").equals(uid)) l.add(c);
			return page(q, l);
		}
		case "Chat/add": {
			if (d.user(q.s("user2_id")) == null || me == null) return err("3001");
			if (q.s("content").isEmpty()) return err("1001");
			return ok("info_id", d.add("chats", "user_id", uid, "user2_id", q.s("user2_id"), "content", q.s("content")).optString("info_id"));
		}
		case "Firends/lists": {
			Set<String> seen = new HashSet<>();
			for (JSONObject c : d.where("chats")) {
				String f = c.optString("user_id").equals(uid) ? c.optString("user2_id") : c.optString("user2_id").equals(uid) ? c.optString("user_id") : null;
				if (f != null && seen.add(f)) l.add(put(new JSONObject(), "user_id", uid, "firend_id", f, "nickname", d.u(f, "nickname"), "avatar", d.u(f, "avatar"), "company", d.u(f, "company")));
			}
			return page(q, l);
		}
		case "Notice/group123": {
			Map<String, JSONObject> g = new TreeMap<>();
			for (JSONObject n : d.where("notices", "user_id", uid)) {
				JSONObject o = g.get(n.optString("type"));
				if (o == null) g.put(n.optString("type"), o = put(copy(n), "count", "0"));
				if (n.optString("is_read").equals("0")) put(o, "count", "" + ((int) d(o.optString("count")) + 1));
			}
			for (JSONObject o : g.values()) {
				if (o.optString("count").equals("0")) put(o, "count", "");
				l.add(o);
			}
			return ok("list", new JSONArray(l));
		}
		case "Notice/indexs": case "Notice/index":
			return page(q, r.endsWith("s") ? d.where("notices", "user_id", uid, "type", q.s("type")) : d.where("notices", "user_id", uid));
		case "Notice/read": {
			JSONObject n = d.get("notices", q.s("notice_id"));
			if (n == null) return err("3001");
			put(n, "is_read", "1");
			return ok();
		}
		case "Notice/numbers":
			return ok("count", d.one("notices", "user_id", uid, "is_read", "0") == null ? "0" : "1");
		case "Tag/my":
			return ok("list", new JSONArray(d.where("tags", "user_id", uid)));
		case "Tag/top": {
			Map<String, JSONObject> top = new LinkedHashMap<>();
			Map<String, Integer> n = new HashMap<>();
			for (JSONObject t : d.all("tags")) {
				top.putIfAbsent(t.optString("value"), pick(t, "tag_id", "value"));
				n.merge(t.optString("value"), 1, Integer::sum);
			}
			l.addAll(top.values());
			l.sort(Comparator.comparingInt(x -> -n.get(x.optString("value"))));
			return page(q, l);
		}
		case "Tag/add": {
			String v = q.s("value");
			if (me == null || v.length() < 2 || v.length() > 6 || d.where("tags", "user_id", uid).size() >= 5) return err("7001");
			if (d.one("tags", "user_id", uid, "value", v) != null) return err("7002");
			return ok("tag_id", d.add("tags", "user_id", uid, "value", v).optString("tag_id"));
		}
		case "Tag/del": {
			JSONObject t = d.one("tags", "tag_id", q.s("tag_id"), "user_id", uid);
			if (t == null) return err("3001");
			d.del("tags", t);
			return ok();
		}

		// ---------------- app, stations, addresses
		case "App/update":
			return with(ok(), d.get("app", "1"));
		case "App/ad": case "App/adnews": {
			JSONObject a = d.get("ads", r.endsWith("news") ? (q.s("ad_id").isEmpty() ? "2" : q.s("ad_id")) : "1");
			return a == null ? err("3001") : with(ok(), a);
		}
		case "Station/lists":
			for (JSONObject s : d.where("stations"))
				l.add(put(copy(s), "count", "" + d.where("subs", "classid", s.optString("user_id")).size(),
					"jl", "" + dist(q.s("lng"), q.s("lat"), s.optString("lng"), s.optString("lat"))));
			l.sort(near(q.s("lng"), q.s("lat")));
			return page(q, l);
		case "Station/imgs": {
			JSONObject s = d.get("stations", q.s("ids"));
			if (s == null) return err("3001");
			JSONArray im = s.optJSONArray("img");
			return ok("url", im.length() > 0 ? im.optJSONObject(0).optString("url") : s.optString("url"));
		}
		case "Station/sublists":
			return page(q, d.where("subs", "classid", uid.isEmpty() ? q.s("ids") : uid));
		case "Station/addsub": {
			String c = q.s("classid").isEmpty() ? q.s("class_id") : q.s("classid");
			if (me == null || d.one("stations", "user_id", c) == null) return err("3001");
			if (d.one("subs", "user_id", uid) != null) return err("9101");
			if (d.where("subs", "classid", c).size() >= 5) return err("9102");
			d.add("subs", "classid", c, "user_id", uid, "name", q.s("name"), "tel", q.s("tel"), "company", q.s("company"), "area", q.s("area"));
			return ok();
		}
		case "Station/add":
			if (me == null) return err("3001");
			if (d.one("stations", "user_id", uid) != null) return err("9101");
			if (q.s("name").isEmpty() || q.s("tel").isEmpty()) return err("1001");
			d.add("stations", "user_id", uid, "name", q.s("name"), "company", q.s("company"), "tel", q.s("tel"), "area", q.s("area"),
				"address", q.s("address"), "zipcode", q.s("zipcode"), "lng", q.s("lng"), "lat", q.s("lat"), "img", new JSONArray(q.files));
			return ok();
		case "Miaoshang/lists":
			for (JSONObject x : d.all("miaoshang"))
				l.add(put(copy(x), "nickname", d.u(x.optString("user_id"), "nickname"), "avatar", d.u(x.optString("user_id"), "avatar")));
			return page(q, l);
		case "Address/lists":
			l.addAll(d.where("addresses", "user_id", uid));
			l.sort(Comparator.comparingInt(x -> -Integer.parseInt(x.optString("is_default"))));
			return ok("list", new JSONArray(l));
		case "Address/add": case "Address/edit": case "Address/del": case "Address/setDefault": {
			JSONObject a = r.endsWith("add") ? new JSONObject() : d.one("addresses", "address_id", q.s("address_id"), "user_id", uid);
			if (a == null || me == null) return err("3001");
			if (r.endsWith("del")) {
				d.del("addresses", a);
				List<JSONObject> rest = d.where("addresses", "user_id", uid);
				if (a.optString("is_default").equals("1") && !rest.isEmpty()) put(rest.get(0), "is_default", "1");
				return ok();
			}
			for (String k : new String[] { "consignee", "mobile", "province", "city", "district", "address", "location", "is_default" })
				if (!q.s(k).isEmpty() || r.endsWith("add")) put(a, k, q.s(k));
			if (r.endsWith("add")) {
				if (q.s("consignee").isEmpty() || q.s("mobile").isEmpty()) return err("1001");
				put(a, "user_id", uid, "is_default", d.where("addresses", "user_id", uid).isEmpty() || q.s("is_default").equals("1") ? "1" : "0");
				d.add("addresses", a);
			}
			if (q.s("location").isEmpty() && !r.endsWith("Default")) put(a, "location", loc(put(copy(a), "location", "")));
			if (r.endsWith("Default")) put(a, "is_default", "1");
			if (a.optString("is_default").equals("1")) for (JSONObject o : d.where("addresses", "user_id", uid)) if (o != a) put(o, "is_default", "0");
			return ok("address_id", a.optString("address_id"));
		}

		// ---------------- money
		case "Pay/pays": {
			JSONObject p = d.get("pays", q.s("id"));
			return p == null ? err("3001") : with(ok(), pick(p, "appid", "sign", "md5key"));
		}
		case "Lianlian/order_topUp": {
			double amt = d(q.s("money_order"));
			if (me == null) return err("3001");
			if (amt <= 0) return err("1001");
			String n = q.s("no_order").isEmpty() ? no() : q.s("no_order");
			d.add("txns", "user_id", uid, "no_order", n, "money_order", m(amt), "pay_path", q.s("pay_path"), "types", "0", "types_info", "充值",
				"balance", me.optString("balance_money"), "state", q.s("state").equals("2") ? "2" : "0", "oid_partner", q.s("oid_partner"), "dt_order", q.s("dt_order"), "oid_paybill", q.s("oid_paybill"));
			return ok("no_order", n);
		}
		case "Lianlian/order_cashIn": case "User/msMoney": {
			double amt = d(q.s("money_order"));
			if (me == null) return err("3001");
			if (amt <= 0) return err("1001");
			if (amt > d(me.optString("balance_money"))) return err("6001");
			mv(me, "balance_money", -amt);
			tx(d, me, "1", "提现", amt, "0", q);
			return ok();
		}
		case "Lianlian/deal_list":
			return page(q, d.where("txns", "user_id", uid));
		case "Lianlian/bank_list":
			return page(q, d.all("limits"));
		case "Bank/lists":
			return page(q, d.all("banks"));
		case "Lianlian/help_list":
			return page(q, d.where("helps", "type", q.s("type").isEmpty() ? "1" : q.s("type")));
		case "Lianlian/baoquan_list":
			return page(q, d.where("baoquan", "user_id", uid));
		case "Ll/bankcardbind": {
			JSONObject c = d.one("cards", "user_id", uid);
			return c == null ? err("3001") : with(ok(), c);
		}
		case "Ll/bankcardunbind": {
			JSONObject c = d.one("cards", "user_id", uid);
			if (c == null || me == null) return err("3001");
			d.del("cards", c);
			put(me, "cardbind", "0", "bankacc", "", "bankno", "", "name", "", "bank_icon", "");
			return ok();
		}
		case "Mymoney/lists":
			return page(q, d.where("mymoney", "user_id", uid, "types", q.s("types")));
		case "Mymoney/adds": {
			double amt = d(q.s("money_order"));
			String k = q.s("types").equals("3") ? "intention_money" : "margin_money";
			boolean in = !q.s("type").equals("2");
			if (me == null) return err("3001");
			if (amt <= 0) return err("1001");
			if (amt > d(me.optString(in ? "balance_money" : k))) return err(in ? "6001" : "6002");
			mv(me, "balance_money", in ? -amt : amt);
			mv(me, k, in ? amt : -amt);
			ledger(d, me, q.s("types").equals("3") ? "3" : "2", in ? "转入" : "转出", amt);
			return ok();
		}
		case "Ryb/lists":
			return page(q, d.where("ryb", "user_id", uid));
		case "Ryb/add": {
			if (me == null) return err("3001");
			if (d(q.s("money2")) <= 0) return err("1001");
			String n = no();
			d.add("txns", "user_id", uid, "no_order", n, "money_order", m(d(q.s("money2"))), "pay_path", "2", "types", "2", "types_info", "如意币充值",
				"balance", me.optString("balance_money"), "state", "0");
			return ok("no_order", n);
		}
		case "Money/ryb": {
			double amt = Math.floor(d(q.s("money2"))), s = q.s("actions").equals("1") ? -1 : 1;
			if (me == null) return err("3001");
			if (amt <= 0) return err("1001");
			if (amt > d(me.optString(s < 0 ? "ruyi_money" : "balance_money"))) return err(s < 0 ? "6003" : "6001");
			mv(me, "balance_money", -s * amt);
			tx(d, me, s < 0 ? "3" : "1", s < 0 ? "如意币兑换" : "如意币转入", amt, "1", q);
			coin(d, me, s < 0 ? "兑换" : "转入", s * amt, s < 0 ? "如意币兑换" : "如意币转入");
			return ok();
		}
		}
		return null;
	}

	static JSONObject dealOf(Db d, JSONObject dl, boolean seller) {
		JSONObject x = d.get("requests", dl.optString("request_id")), b = d.get("bids", dl.optString("bid_id"));
		return d.deal(x, b, dl, seller);
	}

	/** Marks a top-up (or coin) order paid and credits it; false if unknown or already paid. */
	static boolean markPaid(Db d, String no) {
		JSONObject t = d.one("txns", "no_order", no);
		JSONObject u = t == null ? null : d.user(t.optString("user_id"));
		if (u == null || t.optString("state").equals("1") || !t.optString("types").matches("0|2")) return false;
		double amt = d(t.optString("money_order"));
		if (t.optString("types").equals("0")) mv(u, "balance_money", amt);
		else coin(d, u, "充值", amt, "[苗如意]-Android-支付宝-充值");
		put(t, "state", "1", "balance", u.optString("balance_money"));
		return true;
	}
}
