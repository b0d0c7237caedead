// Stand-in for the shop's backend (Enviroments.BASE_URL): the catalogue it serves, read from
// stubserver/catalogue.json beside this program.
package stubserver;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Catalogue {

	public static class Version {
		String newest, minimum, desc, file;
	}

	public static class Brand {
		String id, name, name_en;
	}

	public static class Category {
		String id, name;
		List<Category> children = new ArrayList<>();
	}

	public static class Store {
		String id, name, address, contact;
		double lat, lon;
		int reserveRange;
	}

	public static class Product {
		String id, name, brand, category, fabrics, model, fashion, desc, postsale;
		List<String> images, colors, sizes, stores, recommends;
		int stock;
		float price, discountPrice;
	}

	/**
	 * A feed resource: type "1" a topic of products, type "2" a group of topics, type "5" a link
	 * to its page at url (a path under the server's base URL).
	 */
	public static class Topic {
		String id, type, title, vTitle, desc, url;
		List<String> images, products = new ArrayList<>(), topics = new ArrayList<>();
	}

	public static class Coupon {
		String id, typeid, start, end, desc;
		int facevalue, reachMoney, remaining;
		List<String> brands, stores;
	}

	/** A promotion (type 1, an activity page at url when set) or an SVIP rate (type 2). */
	public static class Discount {
		String id, description, restrictTerm, url, start, end;
		int type;
		float disRate;
		List<String> brands, stores;
	}

	public static class InviteCode {
		String code, info;
		int type;
	}

	Version version;
	List<Brand> brands;
	List<Category> categories;
	List<Store> stores;
	List<Product> products;
	List<Topic> topics;
	List<Coupon> coupons;
	List<Discount> discounts;
	List<InviteCode> inviteCodes;

	public static Catalogue load() {
		try (InputStream in = Catalogue.class.getResourceAsStream("/stubserver/catalogue.json");
				Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return new Gson().fromJson(r, Catalogue.class);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read stubserver/catalogue.json", e);
		}
	}

	private static <T> Map<String, T> byId(List<T> list, java.util.function.Function<T, String> id) {
		Map<String, T> m = new LinkedHashMap<>();
		for (T t : list) m.put(id.apply(t), t);
		return m;
	}

	Map<String, Brand> brandMap() { return byId(brands, b -> b.id); }
	Map<String, Store> storeMap() { return byId(stores, s -> s.id); }
	Map<String, Product> productMap() { return byId(products, p -> p.id); }
	Map<String, Topic> topicMap() { return byId(topics, t -> t.id); }
	Map<String, Coupon> couponMap() { return byId(coupons, c -> c.id); }
	Map<String, InviteCode> inviteMap() { return byId(inviteCodes, c -> c.code); }
}
