// Stand-in for the shop's backend (Enviroments.BASE_URL): what it keeps (users, tokens, favourites,
// bookings, claimed coupons, bound phones, feedback, sessions) and the answer to every path the
// app asks, with the JSON field names of the app's beans and the status values its callers read.
package stubserver;

import stubserver.Catalogue.Brand;
import stubserver.Catalogue.Category;
import stubserver.Catalogue.Coupon;
import stubserver.Catalogue.Discount;
import stubserver.Catalogue.InviteCode;
import stubserver.Catalogue.Product;
import stubserver.Catalogue.Store;
import stubserver.Catalogue.Topic;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class Shop {
	/** Resources per page of a feed (HomeFragment's PAGE_SIZE). */
	static final int PAGE_SIZE = 15;
	static final long DAY = 24L * 60 * 60 * 1000;

	// Status values, as Constant.InvalidCode and each caller read them.
	static final int OK = 1, DONE = 100, SHAKE_MISS = 101, NO_RESULT = 205;
	static final int NO_USER = 301, NO_PWD = 305, NO_TIMESTAMP = 306, WRONG_PWD = 308, NAME_TAKEN = 309;
	static final int INVALID_ACCOUNT = 314, NO_PRODUCT = 316, ALREADY = 317, AUTH_FAIL = 318;
	static final int MISSING = 322, DENIED = 325, USED = 327, NO_SERVICE = 350;

	static class User {
		String u_id, u_name, pwdMd5, email, phone;
		final Set<String> favourites = new LinkedHashSet<>();
		final List<Booking> bookings = new ArrayList<>();
		final List<Claim> claims = new ArrayList<>();
		final Set<String> invites = new LinkedHashSet<>();
	}

	static class Booking {
		String bookID, color, size, couponTypes, bookPhone;
		Product product;
		Store store;
		long start, end;
	}

	static class Claim {
		int id;
		Coupon coupon;
	}

	private final Catalogue catalogue = Catalogue.load();
	private final Map<String, Brand> brands = catalogue.brandMap();
	private final Map<String, Store> stores = catalogue.storeMap();
	private final Map<String, Product> products = catalogue.productMap();
	private final Map<String, Topic> topics = catalogue.topicMap();
	private final Map<String, Coupon> coupons = catalogue.couponMap();
	private final Map<String, InviteCode> invites = catalogue.inviteMap();
	private final String base;
	private final Random random = new Random();

	private final Map<String, User> usersByName = new HashMap<>();
	private final Map<String, User> usersById = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>(); // token -> u_id
	private final Map<String, String> pendingCodes = new HashMap<>(); // phone -> code
	private final Map<String, String> lastCodes = new HashMap<>(); // phone -> code
	private final Map<String, String> boundPhones = new LinkedHashMap<>(); // phone -> user name
	private final List<Map<String, String>> feedback = new ArrayList<>();
	private final Map<String, Map<String, String>> sessions = new HashMap<>();
	private int nextUserId = 10001, nextBookId = 1, nextClaimId = 1;

	Shop(String base) {
		this.base = base;
	}

	synchronized String bindCode(String phone) {
		return lastCodes.get(phone);
	}

	synchronized List<Map<String, String>> feedback() {
		return new ArrayList<>(feedback);
	}

	/** The answer to one request, or null when no such path exists. */
	synchronized Map<String, Object> answer(String method, String path, Map<String, String> p) {
		boolean post = "POST".equalsIgnoreCase(method);
		String[] s = path.split("/", 3);
		String rest = s.length > 1 ? path.substring(s[0].length() + 1) : null;
		switch (s[0]) {
		case "UserInit":
			return rest == null ? init(p) : "end".equals(rest) ? end(p) : null;
		case "User":
			if ("login".equals(rest)) return login(p);
			if ("register".equals(rest)) return register(p);
			if ("bind".equals(rest)) return post ? bind(p) : bindRequest(p);
			if ("phone/update".equals(rest)) return updatePhone(p);
			return null;
		case "Feedback":
			return rest == null ? feedback(p) : null;
		case "MainView":
			return mainView(rest, p);
		case "SingleView":
			return rest == null ? null : singleView(rest, p);
		case "UserAction":
			if ("book".equals(rest)) return post ? book(p) : bookings(p);
			if ("favourites".equals(rest)) return post ? like(p.get("pID"), p) : favourites(p);
			if (rest != null && rest.startsWith("favourites/")) return unlike(rest.substring(11), p);
			return null;
		case "CouponActivity":
			return shake(p);
		case "CouponRequest":
			return claim(p);
		case "Coupon":
			return userCoupons(rest == null ? "" : rest, p);
		case "activity":
			return "offline/local".equals(rest) ? invite(p) : null;
		default:
			return null;
		}
	}

	// ---- sessions and version ----

	private Map<String, Object> init(Map<String, String> p) {
		String id = UUID.randomUUID().toString();
		sessions.put(id, new HashMap<>(p));
		Catalogue.Version v = catalogue.version;
		String app = p.get("version");
		Map<String, Object> r = st(OK);
		r.put("sessionID", id);
		boolean newer = compareVersions(v.newest, app) > 0;
		r.put("hasNewVersion", newer ? 1 : 0);
		r.put("forceUpdate", newer && compareVersions(v.minimum, app) > 0 ? 1 : 0);
		r.put("desc", newer ? v.desc : "");
		r.put("downloadUrl", newer ? base + "download/" + v.file : "");
		return r;
	}

	private Map<String, Object> end(Map<String, String> p) {
		String id = p.get("sessionID");
		return st(id != null && sessions.remove(id) != null ? OK : MISSING);
	}

	static int compareVersions(String a, String b) {
		String[] x = (a == null ? "" : a).split("\\."), y = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(versionPart(i < x.length ? x[i] : ""), versionPart(i < y.length ? y[i] : ""));
			if (d != 0) return d;
		}
		return 0;
	}

	private static int versionPart(String part) {
		String digits = part.replaceAll("\\D", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	// ---- users ----

	private Map<String, Object> register(Map<String, String> p) {
		String name = p.get("UName"), pwd = p.get("pwd");
		if (empty(name)) return st(NO_USER);
		if (empty(pwd) || !pwd.matches("[0-9a-fA-F]{32}")) return st(NO_PWD);
		if (usersByName.containsKey(name)) return st(NAME_TAKEN);
		User u = new User();
		u.u_id = String.valueOf(nextUserId++);
		u.u_name = name;
		u.pwdMd5 = pwd.toLowerCase();
		u.email = p.get("email");
		u.phone = p.get("cellphone");
		usersByName.put(name, u);
		usersById.put(u.u_id, u);
		Map<String, Object> r = st(OK);
		r.put("u_id", u.u_id);
		r.put("token", newToken(u));
		return r;
	}

	private Map<String, Object> login(Map<String, String> p) {
		String name = p.get("UName"), pwd = p.get("pwd"), timestamp = p.get("timestamp");
		if (empty(name)) return st(NO_USER);
		if (empty(pwd)) return st(NO_PWD);
		if (empty(timestamp)) return st(NO_TIMESTAMP);
		User u = usersByName.get(name);
		if (u == null) return st(NO_USER);
		if (!sha1Hex(u.pwdMd5 + "_" + timestamp).equalsIgnoreCase(pwd)) return st(WRONG_PWD);
		Map<String, Object> r = st(OK);
		r.put("u_id", u.u_id);
		r.put("u_name", u.u_name);
		r.put("token", newToken(u));
		r.put("email", u.email);
		r.put("phone", u.phone);
		r.put("pic_id", "");
		r.put("credit", 0);
		r.put("level", 0);
		r.put("has_newmsg", 0);
		return r;
	}

	private String newToken(User u) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, u.u_id);
		return token;
	}

	/** The user whose u_id and token the request carries, or null. */
	private User auth(String uid, Map<String, String> p) {
		String token = p.get("token");
		if (uid == null || token == null || !uid.equals(tokens.get(token))) return null;
		return usersById.get(uid);
	}

	private User auth(Map<String, String> p) {
		return auth(p.get("u_id"), p);
	}

	private Map<String, Object> bindRequest(Map<String, String> p) {
		String phone = p.get("phone");
		if (empty(phone)) return st(MISSING);
		String code = String.format("%06d", random.nextInt(1000000));
		pendingCodes.put(phone, code);
		lastCodes.put(phone, code);
		System.out.println("bind code for " + phone + ": " + code);
		return st(DONE);
	}

	private Map<String, Object> bind(Map<String, String> p) {
		String phone = p.get("phone"), captcha = p.get("captcha");
		if (empty(phone) || empty(captcha)) return st(MISSING);
		if (!captcha.equals(pendingCodes.get(phone))) return st(DENIED);
		pendingCodes.remove(phone);
		String name = p.get("UName");
		boundPhones.put(phone, name);
		User u = name == null ? null : usersByName.get(name);
		if (u != null) u.phone = phone;
		return st(DONE);
	}

	private Map<String, Object> updatePhone(Map<String, String> p) {
		User u = auth(p);
		if (u == null) return st(AUTH_FAIL);
		if (empty(p.get("phone"))) return st(MISSING);
		u.phone = p.get("phone");
		return st(OK);
	}

	private Map<String, Object> feedback(Map<String, String> p) {
		if (empty(p.get("msg"))) return st(MISSING);
		Map<String, String> f = new LinkedHashMap<>();
		f.put("dname", p.get("dname"));
		f.put("contact", p.get("contact"));
		f.put("msg", p.get("msg"));
		feedback.add(f);
		return st(OK);
	}

	// ---- the feed ----

	private Map<String, Object> mainView(String rest, Map<String, String> p) {
		User u = auth(p);
		List<Map<String, Object>> list = new ArrayList<>();
		if (rest == null) {
			List<Topic> left = new ArrayList<>(catalogue.topics);
			for (int i = 0; i < catalogue.products.size(); i++) {
				if (i % 4 == 0 && !left.isEmpty()) list.add(resource(left.remove(0)));
				list.add(resource(catalogue.products.get(i), u));
			}
			for (Topic t : left) list.add(resource(t));
		} else if (rest.equals("Brands")) {
			List<Map<String, Object>> items = new ArrayList<>();
			for (Brand b : catalogue.brands) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", b.id);
				m.put("name", b.name);
				m.put("name_en", b.name_en);
				m.put("logoPath", img("logo-" + b.id));
				items.add(m);
			}
			Map<String, Object> r = st(OK);
			r.put("items", items);
			return r;
		} else if (rest.startsWith("Brands/")) {
			Brand b = findBrand(rest.substring(7));
			for (Product pr : catalogue.products) if (b != null && b.id.equals(pr.brand)) list.add(resource(pr, u));
		} else if (rest.equals("category")) {
			List<Map<String, Object>> cats = new ArrayList<>();
			for (Category c : catalogue.categories) {
				Map<String, Object> m = category(c, 1, "0");
				List<Map<String, Object>> children = new ArrayList<>();
				for (Category child : c.children) children.add(category(child, 2, c.id));
				m.put("childCategory", children);
				cats.add(m);
			}
			Map<String, Object> r = st(OK);
			r.put("categories", cats);
			return r;
		} else if (rest.startsWith("category/")) {
			String id = rest.substring(9);
			for (Product pr : catalogue.products) if (id.equals(pr.category) || id.equals(parentOf(pr.category))) list.add(resource(pr, u));
		} else if (rest.equals("prodnearby")) {
			double lat = number(p.get("lat")), lon = number(p.get("lon"));
			List<Object[]> near = new ArrayList<>(); // {distance, store, product}
			for (Product pr : catalogue.products) {
				List<Store> sorted = storesByDistance(pr, lat, lon);
				if (!sorted.isEmpty()) near.add(new Object[] { distance(sorted.get(0), lat, lon), sorted.get(0), pr });
			}
			Collections.sort(near, Comparator.comparingDouble(o -> (Double) o[0]));
			for (Object[] o : near) {
				Store st = (Store) o[1];
				Map<String, Object> m = resource((Product) o[2], u);
				m.put("isNearby", true);
				m.put("dis", Math.round((Double) o[0]));
				m.put("lat", st.lat);
				m.put("lon", st.lon);
				list.add(m);
			}
		} else {
			Topic t = topics.get(rest);
			if (t != null && "2".equals(t.type)) {
				for (String id : t.topics) list.add(resource(topics.get(id)));
			} else if (t != null) {
				for (String id : t.products) list.add(resource(products.get(id), u));
			}
		}
		int index = (int) number(p.get("index"));
		int from = index * PAGE_SIZE;
		Map<String, Object> r;
		if (index < 0 || from >= list.size()) {
			r = st(NO_RESULT);
			r.put("resources", new ArrayList<>());
		} else {
			r = st(OK);
			r.put("resources", list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
		}
		return r;
	}

	private Brand findBrand(String key) {
		for (Brand b : catalogue.brands)
			if (b.id.equalsIgnoreCase(key) || b.name.equalsIgnoreCase(key) || b.name_en.equalsIgnoreCase(key)) return b;
		return null;
	}

	private String parentOf(String categoryId) {
		for (Category c : catalogue.categories)
			for (Category child : c.children) if (child.id.equals(categoryId)) return c.id;
		return null;
	}

	private Map<String, Object> category(Category c, int level, String parent) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", c.id);
		m.put("level", level);
		m.put("parentid", parent);
		m.put("categoryname", c.name);
		m.put("imagePath", img("category-" + c.id));
		return m;
	}

	/** A product in a feed: MainViewResJsonObj of type "0". */
	private Map<String, Object> resource(Product pr, User u) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ModelCode", 0);
		m.put("type", "0");
		m.put("resID", pr.id);
		m.put("pID", pr.id);
		m.put("pName", pr.name);
		m.put("brand", brands.get(pr.brand).name);
		m.put("oriPrice", pr.price);
		m.put("disPrice", pr.discountPrice);
		m.put("liked", u != null && u.favourites.contains(pr.id));
		Set<String> types = new LinkedHashSet<>();
		for (Map<String, Object> d : discounts(pr, u, null, 0, 0)) types.add(String.valueOf(d.get("type")));
		m.put("disTypes", new ArrayList<>(types));
		List<Map<String, Object>> infos = new ArrayList<>();
		for (String image : pr.images) {
			Map<String, Object> info = new LinkedHashMap<>();
			info.put("imageID", img(image));
			info.put("title", pr.name);
			infos.add(info);
		}
		m.put("imageInfos", infos);
		return m;
	}

	/**
	 * A topic (type "1", its images open it), a group (type "2", each image opens one topic) or a
	 * link (type "5", its page).
	 */
	private Map<String, Object> resource(Topic t) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ModelCode", 0);
		m.put("type", t.type);
		m.put("resID", t.id);
		m.put("desc", t.desc);
		List<Map<String, Object>> infos = new ArrayList<>();
		for (int i = 0; i < t.images.size(); i++) {
			Topic target = "2".equals(t.type) ? topics.get(t.topics.get(i)) : t;
			Map<String, Object> info = new LinkedHashMap<>();
			info.put("imageID", img(t.images.get(i)));
			info.put("title", target.title);
			info.put("vTitle", target.vTitle);
			info.put("imageDesc", target.desc);
			info.put("childID", target.id);
			if (t.url != null) info.put("childURL", base + t.url);
			infos.add(info);
		}
		m.put("imageInfos", infos);
		return m;
	}

	/** The page of the feed link or discount whose url is this path: its title and text, or null. */
	synchronized String page(String path) {
		for (Topic t : catalogue.topics) if (path.equals(t.url)) return html(t.title, t.desc);
		for (Discount d : catalogue.discounts) if (path.equals(d.url)) return html(d.description, d.restrictTerm);
		return null;
	}

	private static String html(String title, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>" + text + "</p></body></html>";
	}

	// ---- one product ----

	private Map<String, Object> singleView(String pid, Map<String, String> p) {
		Product pr = products.get(pid);
		if (pr == null) return st(NO_PRODUCT);
		User u = auth(p);
		boolean located = !empty(p.get("lat")) && !empty(p.get("lon"));
		double lat = number(p.get("lat")), lon = number(p.get("lon"));
		Brand b = brands.get(pr.brand);
		Map<String, Object> r = st(OK);
		r.put("pID", pr.id);
		r.put("pName", pr.name);
		r.put("brandName", b.name);
		r.put("logopath", img("logo-" + b.id));
		r.put("fabrics", pr.fabrics);
		r.put("model", pr.model);
		r.put("fashion", pr.fashion);
		r.put("pDesc", pr.desc);
		r.put("postsale", pr.postsale);
		r.put("remainNum", pr.stock);
		r.put("liked", u != null && u.favourites.contains(pr.id));
		r.put("originPrice", pr.price);
		r.put("discountPrice", pr.discountPrice);
		r.put("colors", pr.colors);
		r.put("sizes", pr.sizes);
		List<String> images = new ArrayList<>();
		for (String image : pr.images) images.add(img(image));
		r.put("imagepaths", images);
		Map<String, Object> near = new LinkedHashMap<>();
		List<Store> sorted = located ? storesByDistance(pr, lat, lon) : storesOf(pr.stores);
		for (Store s : sorted) near.put(s.id, store(s, located, lat, lon));
		r.put("nearStores", near);
		r.put("nearestSId", sorted.isEmpty() ? "" : sorted.get(0).id);
		r.put("discounts", discounts(pr, u, located ? Boolean.TRUE : Boolean.FALSE, lat, lon));
		List<Map<String, Object>> recommends = new ArrayList<>();
		for (String id : pr.recommends) {
			Product o = products.get(id);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("resID", o.id);
			m.put("resTitle", o.name);
			m.put("imagepath", img(o.images.get(0)));
			m.put("discountPrice", o.discountPrice);
			m.put("originPrice", o.price);
			recommends.add(m);
		}
		r.put("recommends", recommends);
		return r;
	}

	/**
	 * The product's discounts (DiscountSingleVO): its brand's coupons (type 0, status 0 claimed by
	 * the user, 3 claimable, 4 none left), promotions (1) and SVIP rates (2). located null leaves
	 * out the stores.
	 */
	private List<Map<String, Object>> discounts(Product pr, User u, Boolean located, double lat, double lon) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Coupon c : catalogue.coupons) {
			if (!c.brands.contains(pr.brand)) continue;
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", c.id);
			m.put("type", 0);
			m.put("status", u != null && claimOf(u, c) != null ? 0 : c.remaining > 0 ? 3 : 4);
			m.put("facevalue", c.facevalue);
			m.put("reachMoney", c.reachMoney);
			m.put("description", c.desc);
			m.put("startDate", String.valueOf(millis(c.start)));
			m.put("endDate", c.end);
			if (located != null) m.put("stores", storeList(c.stores, located, lat, lon));
			list.add(m);
		}
		for (Discount d : catalogue.discounts) {
			if (!d.brands.contains(pr.brand)) continue;
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", d.id);
			m.put("type", d.type);
			m.put("status", 0);
			m.put("description", d.description);
			m.put("restrictTerm", d.restrictTerm);
			m.put("url", empty(d.url) ? d.url : base + d.url);
			m.put("disRate", d.disRate);
			m.put("startDate", String.valueOf(millis(d.start)));
			m.put("endDate", d.end);
			if (located != null) m.put("stores", storeList(d.stores, located, lat, lon));
			list.add(m);
		}
		return list;
	}

	private List<Store> storesOf(List<String> ids) {
		List<Store> list = new ArrayList<>();
		for (String id : ids) list.add(stores.get(id));
		return list;
	}

	private List<Store> storesByDistance(Product pr, double lat, double lon) {
		List<Store> list = storesOf(pr.stores);
		Collections.sort(list, Comparator.comparingDouble(s -> distance(s, lat, lon)));
		return list;
	}

	private List<Map<String, Object>> storeList(List<String> ids, boolean located, double lat, double lon) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Store s : storesOf(ids)) list.add(store(s, located, lat, lon));
		return list;
	}

	/** SingleProductStore; sdistance in metres as a numeric string, "0" when no location came. */
	private Map<String, Object> store(Store s, boolean located, double lat, double lon) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("storeID", s.id);
		m.put("sname", s.name);
		m.put("saddress", s.address);
		m.put("contact", s.contact);
		m.put("sdistance", located ? String.valueOf(Math.round(distance(s, lat, lon))) : "0");
		m.put("reserveRange", s.reserveRange);
		return m;
	}

	/** Great-circle distance in metres (haversine). */
	static double distance(Store s, double lat, double lon) {
		double dLat = Math.toRadians(s.lat - lat), dLon = Math.toRadians(s.lon - lon);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(s.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---- favourites and bookings ----

	private Map<String, Object> like(String pid, Map<String, String> p) {
		User u = auth(p);
		if (u == null) return st(AUTH_FAIL);
		if (empty(pid)) return st(MISSING);
		if (!products.containsKey(pid)) return st(NO_PRODUCT);
		u.favourites.add(pid);
		return st(OK);
	}

	private Map<String, Object> unlike(String pid, Map<String, String> p) {
		User u = auth(p);
		if (u == null) return st(AUTH_FAIL);
		u.favourites.remove(pid);
		return st(OK);
	}

	private Map<String, Object> favourites(Map<String, String> p) {
		User u = auth(p);
		if (u == null) return st(AUTH_FAIL);
		List<Map<String, Object>> list = new ArrayList<>();
		for (String id : u.favourites) {
			Product pr = products.get(id);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("pID", pr.id);
			m.put("pName", pr.name);
			m.put("pFirstImagePath", img(pr.images.get(0)));
			m.put("isValid", true);
			m.put("brandName", brands.get(pr.brand).name);
			m.put("originPrice", pr.price);
			m.put("disPrice", pr.discountPrice);
			m.put("u_id", u.u_id);
			m.put("status", 1);
			list.add(m);
		}
		Map<String, Object> r = st(list.isEmpty() ? NO_RESULT : OK);
		r.put("_userLikeSingleVO", list);
		return r;
	}

	private Map<String, Object> book(Map<String, String> p) {
		User u = auth(p);
		if (u == null) return st(AUTH_FAIL);
		Product pr = products.get(p.get("pID"));
		if (pr == null) return st(NO_PRODUCT);
		Store s = stores.get(p.get("storeid"));
		if (s == null || !pr.stores.contains(s.id) || pr.stock <= 0) return st(NO_SERVICE);
		long now = System.currentTimeMillis();
		for (Booking b : u.bookings) if (b.product == pr && b.end > now) return st(ALREADY);
		Booking b = new Booking();
		b.bookID = String.format("B%06d", nextBookId++);
		b.product = pr;
		b.store = s;
		b.color = p.get("color");
		b.size = p.get("size");
		b.couponTypes = p.get("couponTypes") == null ? "" : p.get("couponTypes");
		b.bookPhone = p.get("bookPhone");
		b.start = now;
		b.end = now + s.reserveRange * DAY;
		u.bookings.add(b);
		pr.stock--;
		Map<String, Object> r = st(OK);
		r.put("bookID", b.bookID);
		return r;
	}

	private Map<String, Object> bookings(Map<String, String> p) {
		User u = auth(p);
		if (u == null) return st(AUTH_FAIL);
		long now = System.currentTimeMillis();
		List<Map<String, Object>> list = new ArrayList<>();
		for (Booking b : u.bookings) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("bookID", b.bookID);
			m.put("pID", b.product.id);
			m.put("pName", b.product.name);
			m.put("pFirstImagePath", img(b.product.images.get(0)));
			m.put("color", b.color);
			m.put("size", b.size);
			m.put("couponTypes", b.couponTypes);
			m.put("bookPhone", b.bookPhone);
			m.put("brand", urlEncode(brands.get(b.product.brand).name));
			m.put("storeaddress", b.store.address);
			m.put("storeID", b.store.id);
			m.put("storeName", b.store.name);
			m.put("bookstarttime", b.start);
			m.put("bookendtime", b.end);
			boolean valid = b.end > now;
			m.put("bookRemainTime", valid ? (int) ((b.end - now + DAY - 1) / DAY) : 0);
			m.put("status", valid ? 0 : 1);
			list.add(m);
		}
		Map<String, Object> r = st(list.isEmpty() ? NO_RESULT : OK);
		r.put("bookItem", list);
		return r;
	}

	// ---- coupons, the shake and invite codes ----

	private Claim claimOf(User u, Coupon c) {
		for (Claim cl : u.claims) if (cl.coupon == c) return cl;
		return null;
	}

	private void give(User u, Coupon c) {
		Claim cl = new Claim();
		cl.id = nextClaimId++;
		cl.coupon = c;
		u.claims.add(cl);
		c.remaining--;
	}

	private Map<String, Object> claim(Map<String, String> p) {
		User u = auth(p);
		if (u == null) return st(AUTH_FAIL);
		Coupon c = coupons.get(p.get("cid"));
		if (c == null) return st(DENIED);
		if (claimOf(u, c) != null) return st(DONE);
		if (c.remaining <= 0) return st(DENIED);
		give(u, c);
		return st(DONE);
	}

	/** A shake: half the time a coupon that has some left, given to the user; else a miss. */
	private Map<String, Object> shake(Map<String, String> p) {
		User u = auth(p);
		if (u == null) return st(AUTH_FAIL);
		List<Coupon> left = new ArrayList<>();
		for (Coupon c : catalogue.coupons) if (c.remaining > 0) left.add(c);
		if (left.isEmpty() || !random.nextBoolean()) {
			Map<String, Object> r = st(SHAKE_MISS);
			r.put("prize", "");
			return r;
		}
		Coupon c = left.get(random.nextInt(left.size()));
		give(u, c);
		Map<String, Object> r = st(DONE);
		r.put("prize", c.facevalue + "元代金券（满" + c.reachMoney + "元可用）");
		return r;
	}

	private Map<String, Object> userCoupons(String uid, Map<String, String> p) {
		User u = auth(uid, p);
		if (u == null) return st(AUTH_FAIL);
		long now = System.currentTimeMillis();
		List<Map<String, Object>> list = new ArrayList<>();
		for (Claim cl : u.claims) {
			Coupon c = cl.coupon;
			List<String> names = new ArrayList<>();
			for (String id : c.brands) names.add(brands.get(id).name);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", cl.id);
			m.put("coupontypeid", c.id);
			m.put("ownerID", u.u_id);
			m.put("facevalue", c.facevalue);
			m.put("reachMoney", c.reachMoney);
			m.put("startDate", String.valueOf(millis(c.start)));
			m.put("endDate", c.end);
			m.put("brands", names);
			m.put("stores", storeList(c.stores, false, 0, 0));
			m.put("coupondesc", c.desc);
			m.put("status", millis(c.end) + DAY > now ? 0 : 1);
			list.add(m);
		}
		Map<String, Object> r = st(list.isEmpty() ? NO_RESULT : OK);
		r.put("items", list);
		return r;
	}

	private Map<String, Object> invite(Map<String, String> p) {
		User u = auth(p);
		if (u == null) return st(INVALID_ACCOUNT);
		String code = p.get("code");
		if (empty(code)) return st(MISSING);
		InviteCode ic = invites.get(code.trim());
		Map<String, Object> r;
		if (ic == null) {
			r = st(DENIED);
			r.put("msg", "邀请码无效，请核对后重新输入");
		} else if (!u.invites.add(ic.code)) {
			r = st(USED);
			r.put("msg", "您已经使用过这个邀请码了");
		} else {
			r = st(DONE);
			r.put("activityinfo", ic.info);
			r.put("activitytype", ic.type);
		}
		return r;
	}

	// ---- helpers ----

	private String img(String name) {
		return base + "img/" + name + ".png";
	}

	private static Map<String, Object> st(int status) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("status", status);
		return r;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static double number(String s) {
		try {
			return s == null ? 0 : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long millis(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
		} catch (ParseException e) {
			throw new IllegalStateException("bad date in catalogue: " + date, e);
		}
	}

	private static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static String sha1Hex(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
