// Stand-in for the app's backend scripts (ServerUtility.HostUrl): the data in memory and one method per
// script the app calls, named as the script. Reference data and the money rules come from seed.json;
// everything else is what earlier calls stored. Replies carry the JSON keys the app's tasks parse.
package jhatpat.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

class Backend {

	/** One request: fields (query and body, last value wins) and the stored files per part name. */
	static class Req {
		final Map<String, String> params = new HashMap<>();
		final Map<String, List<Stored>> files = new HashMap<>();

		String p(String key) {
			return params.getOrDefault(key, "").trim();
		}

		int id(String key) {
			try {
				return Integer.parseInt(p(key));
			} catch (NumberFormatException e) {
				return -1;
			}
		}

		Stored file(String key) {
			List<Stored> l = files.get(key);
			return l == null || l.isEmpty() ? null : l.get(0);
		}
	}

	static class Stored {
		final String name, url, type;

		Stored(String name, String url, String type) {
			this.name = name;
			this.url = url;
			this.type = type;
		}
	}

	static class User {
		int id, type;
		String email, password, first, last, mobile, city, photo = "";
		Set<Integer> serves = new LinkedHashSet<>();
		double balance;

		String name() {
			return (first + " " + last).trim();
		}
	}

	/** A shopping request as sent to one shopkeeper, and the chat that follows it. */
	static class Conv {
		int id, customer, shop, status; // status 0 open, 1 deal not done, 2 deal done
		String catName, description, created, closed = "";
		String deliveryName, deliveryAddress, deliveryMobile;
		List<Stored> files = new ArrayList<>();
		boolean dealByCustomer, deliveryRequested;
		double chatFee, dealFee, deliveryFee;
	}

	static class Msg {
		int id, conv, sender;
		String text, date;
		Stored file;
		boolean request, read;
	}

	static class Rating {
		int conv, raterType, rater, ratee;
		Float rating;
		String review, date;
	}

	static class Ad {
		int id, shop;
		String category, message, date;
		Stored file;
		Set<Integer> to = new LinkedHashSet<>();
	}

	private final Map<String, Object> seed;
	private final Map<Integer, User> users = new TreeMap<>();
	private final Map<Integer, Conv> convs = new TreeMap<>();
	private final List<Msg> msgs = new ArrayList<>();
	private final List<Rating> ratings = new ArrayList<>();
	private final List<Ad> ads = new ArrayList<>();
	private final List<Map<String, Object>> purchases = new ArrayList<>();
	private final Set<String> online = new LinkedHashSet<>();
	private int nextId = 1;

	Backend(Map<String, Object> seed) {
		this.seed = seed;
	}

	/** Runs the method named as the script; null when the app calls no such script. */
	synchronized Map<String, Object> handle(String script, Req r) throws Exception {
		try {
			Method m = Backend.class.getDeclaredMethod(script, Req.class);
			if (Modifier.isPrivate(m.getModifiers())) return null; // helpers are private
			@SuppressWarnings("unchecked")
			Map<String, Object> reply = (Map<String, Object>) m.invoke(this, r);
			return reply;
		} catch (NoSuchMethodException e) {
			return null;
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	// ---- accounts ----

	Map<String, Object> user_registration(Req r) {
		if (r.p("email").isEmpty() || r.p("password").isEmpty()) return reply("false", "Email and password are required");
		if (byEmail(r.p("email")) != null) return reply("false", "User already exists");
		User u = new User();
		u.id = nextId++;
		u.type = r.p("user_type").equals("2") ? 2 : 1;
		u.email = r.p("email");
		u.password = r.params.get("password");
		u.first = r.p("firstname");
		u.last = r.p("lastname");
		u.mobile = r.p("telephone");
		u.city = cityName(r.p("city"));
		if (u.type == 2) {
			for (String tag : r.p("category").split(",")) {
				if (tag.trim().matches("\\d+")) u.serves.add(Integer.valueOf(tag.trim()));
			}
			u.balance = money("initial_shop_balance");
		}
		users.put(u.id, u);
		return reply("true", "Registered", "user_id", "" + u.id);
	}

	Map<String, Object> user_login(Req r) {
		User u = byEmail(r.p("username"));
		if (u == null || !u.password.equals(r.params.get("password")) || !r.p("usertype").equals("" + u.type)) {
			return reply("false", "Wrong email/password");
		}
		return reply("true", "Signed in", "user_id", "" + u.id, "name", u.name(), "email", u.email, "usertype", "" + u.type);
	}

	Map<String, Object> update_password(Req r) {
		User u = byEmail(r.p("username"));
		if (u == null || !u.password.equals(r.params.get("password"))) return reply("false", "Old password is wrong");
		u.password = r.params.get("new_password");
		return reply("true", "Password updated");
	}

	Map<String, Object> reset_password(Req r) {
		User u = byEmail(r.p("email"));
		if (u == null) return reply("false", "Email not registered");
		u.password = "jp" + (100000 + new Random().nextInt(900000));
		// The temporary password is only printed to the server's standard output and nothing is
		// mailed, though the reply tells the app it was sent to the user's email.
		System.out.println("[jhatpat server] mail to " + u.email + ": your temporary password is " + u.password);
		return reply("true", "A temporary password was sent to your email");
	}

	Map<String, Object> customer_details(Req r) {
		User u = users.get(r.id("customer_id"));
		if (u == null) return reply("false", "User not found");
		return reply("true", null, "customer_firstname", u.first, "customer_lastname", u.last, "customer_mobile", u.mobile,
				"customer_city", u.city, "profile_image", u.photo, "usertype", "" + u.type, "email", u.email);
	}

	Map<String, Object> customer_update(Req r) {
		User u = users.get(r.id("customer_id"));
		if (u == null) return reply("false", "User not found");
		if (r.params.containsKey("customer_firstname")) u.first = r.p("customer_firstname");
		if (r.params.containsKey("customer_lastname")) u.last = r.p("customer_lastname");
		if (r.params.containsKey("customer_mobile")) u.mobile = r.p("customer_mobile");
		if (!r.p("customer_city").isEmpty()) u.city = cityName(r.p("customer_city"));
		if (r.file("attachment") != null) u.photo = r.file("attachment").url;
		return reply("true", "Profile updated", "profile_image", u.photo);
	}

	Map<String, Object> help_email(Req r) {
		// The help message is only printed to standard output and nothing is mailed, though the
		// reply says it has been sent.
		System.out.println("[jhatpat server] help mail from " + r.p("email") + " (" + r.p("mobile") + "): "
				+ r.p("title") + " - " + r.p("description"));
		return reply("true", "Your message has been sent");
	}

	Map<String, Object> upload(Req r) {
		Stored f = r.file("file");
		return f == null ? reply("false", "No file") : reply("true", null, "url", f.url);
	}

	// ---- reference data ----

	Map<String, Object> get_category(Req r) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> c : seed("categories")) l.add(obj("cat_id", "" + c.get("id"), "cat_name", c.get("name")));
		return reply("true", null, "categories", l);
	}

	Map<String, Object> get_sub_category(Req r) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> s : seed("sub_categories")) {
			if (("" + s.get("cat_id")).equals(r.p("category_id"))) l.add(obj("sub_cat_id", "" + s.get("id"), "sub_cat_name", s.get("name")));
		}
		return l.isEmpty() ? reply("false", "No Record Found") : reply("true", null, "subcategories", l);
	}

	Map<String, Object> get_city(Req r) {
		return cities(false);
	}

	Map<String, Object> available_city(Req r) {
		return cities(true);
	}

	Map<String, Object> ad_category(Req r) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> c : seed("ad_categories")) l.add(obj("category_id", "" + c.get("id"), "Category_name", c.get("name")));
		return reply("true", null, "response", l);
	}

	Map<String, Object> ad_package(Req r) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> p : seed("ad_packages")) {
			l.add(obj("package_id", "" + p.get("id"), "package_name", p.get("name"), "price", "" + p.get("price"), "customers", "" + p.get("customers")));
		}
		return reply("true", null, "response", l);
	}

	// ---- shopping requests and the home lists ----

	/** Shopkeepers in the city (name or id) who serve the category or sub-category sh_sub_c_id. */
	Map<String, Object> find_city(Req r) {
		String city = cityName(r.p("city_id"));
		int tag = r.id("sh_sub_c_id");
		List<Object> l = new ArrayList<>();
		for (User u : users.values()) {
			if (u.type == 2 && u.city.equalsIgnoreCase(city) && serves(u, tag)) {
				l.add(obj("shopkeeper_id", "" + u.id, "shopkeeper_name", u.name(), "contact_email", u.email, "city_id", cityId(u.city)));
			}
		}
		return l.isEmpty() ? reply("false", "No shopkeeper available") : reply("true", null, "response", l);
	}

	Map<String, Object> addshoprequestnew(Req r) {
		User c = user(r.id("sh_customer_id"), 1);
		if (c == null) return reply("false", "Customer not found");
		if (r.p("description").isEmpty()) return reply("false", "Description is required");
		List<User> shops = new ArrayList<>();
		for (String id : r.p("sh_ids").split(",")) {
			User s = id.trim().matches("\\d+") ? user(Integer.parseInt(id.trim()), 2) : null;
			if (s != null && !shops.contains(s)) shops.add(s);
		}
		if (shops.isEmpty()) return reply("false", "Select at least one shopkeeper");
		List<Stored> files = r.files.getOrDefault("attachment", new ArrayList<>());
		for (User s : shops) newConv(c, s, r.p("cat_name"), r.p("description"), files);
		return reply("true", "Request sent to " + shops.size() + " shopkeeper" + (shops.size() == 1 ? "" : "s"));
	}

	Map<String, Object> get_latest_msg(Req r) {
		return latest(2, r.id("sh_id"));
	}

	Map<String, Object> get_latest_msg_customer(Req r) {
		return latest(1, r.id("customer_id"));
	}

	/** Marks the other side's messages read for the viewer, sets presence, returns the original request. */
	Map<String, Object> msg_unread(Req r) {
		Conv c = conv(r);
		if (c == null) return reply("false", "Chat not found");
		int viewer = r.p("user_type").equals("2") ? 2 : 1;
		for (Msg m : msgs) {
			if (m.conv == c.id && m.sender != viewer) m.read = true;
		}
		presence(c, viewer, r.p("online"));
		Stored f = c.files.isEmpty() ? null : c.files.get(0);
		return reply("true", null, "data", obj("cat_name", c.catName, "description", c.description,
				"attachment", f == null ? "" : f.name, "file_type", f == null ? "" : f.type, "date", c.created,
				"downloads", f == null ? "" : f.url));
	}

	Map<String, Object> msg_unread_new(Req r) {
		Conv c = conv(r);
		if (c == null) return reply("false", "Chat not found");
		presence(c, r.p("user_type").equals("2") ? 2 : 1, r.p("online"));
		return reply("true", null);
	}

	Map<String, Object> send_msg_to_shopkeeper(Req r) {
		return send(r, 1);
	}

	Map<String, Object> send_message_to_customer(Req r) {
		return send(r, 2);
	}

	// ---- closing a chat ----

	Map<String, Object> chat_done(Req r) {
		Conv c = conv(r);
		if (c == null) return reply("false", "Chat not found");
		if (c.status != 0) return reply("false", "This chat is already closed");
		c.status = 1;
		c.closed = now();
		if (r.p("user_type").equals("2")) return reply("by_shop", "Chat closed", "remaining_balance", money(users.get(c.shop).balance));
		return reply("by_customer", "Chat closed");
	}

	/** Customer's address and rating of the shop: the first step of the customer's deal done. */
	Map<String, Object> delivery_address(Req r) {
		Conv c = conv(r);
		if (c == null) return reply("false", "Chat not found");
		c.deliveryName = r.p("name");
		c.deliveryAddress = r.p("address");
		c.deliveryMobile = r.p("mobile");
		if (r.params.containsKey("rating") || !r.p("review").isEmpty()) rate(c, 1, r);
		return reply("true", "Address saved", "sh_id", "" + c.shop, "sh_r_id", "" + c.id, "customer_id", "" + c.customer);
	}

	Map<String, Object> deal_done(Req r) {
		Conv c = conv(r);
		if (c == null) return reply("false", "Chat not found");
		if (c.status == 1) return reply("false", "This chat is already closed");
		User shop = users.get(c.shop), customer = users.get(c.customer);
		if (c.status == 0) {
			c.status = 2;
			c.closed = now();
			c.dealFee = money("deal_fee");
			shop.balance -= c.dealFee;
		}
		if (r.p("send_user_type").equals("1") && !c.dealByCustomer) {
			c.dealByCustomer = true;
			customer.balance += money("cashback");
		}
		return reply("true", "Deal done", "customer_id", "" + c.customer, "sh_id", "" + c.shop, "sh_r_id", "" + c.id,
				"deal_status", "2", "email_customer", customer.email, "remaining_balance", money(shop.balance));
	}

	Map<String, Object> delivery_request(Req r) {
		Conv c = conv(r);
		if (c == null) return reply("false", "Chat not found");
		User shop = users.get(c.shop);
		if (c.status != 2) return reply("false", "The deal is not done", "balance", money(shop.balance));
		if (c.deliveryRequested) return reply("false", "Delivery already requested", "balance", money(shop.balance));
		c.deliveryRequested = true;
		c.deliveryFee = money("delivery_fee");
		shop.balance -= c.deliveryFee;
		return reply("true", "Delivery requested", "balance", money(shop.balance));
	}

	/** Shopkeeper rates the customer. */
	Map<String, Object> user_rating(Req r) {
		Conv c = conv(r);
		if (c == null) return reply("false", "Chat not found");
		for (Rating g : ratings) {
			if (g.conv == c.id && g.raterType == 2) return reply("false", "Already rated");
		}
		rate(c, 2, r);
		return reply("true", "Thanks for rating");
	}

	Map<String, Object> get_review(Req r) {
		List<Object> l = new ArrayList<>();
		for (int i = ratings.size() - 1; i >= 0; i--) {
			Rating g = ratings.get(i);
			if (g.raterType != 1 || g.ratee != r.id("sh_id")) continue;
			User u = users.get(g.rater);
			l.add(obj("sh_id", "" + g.ratee, "customer_id", "" + g.rater, "rating", g.rating == null ? "0" : "" + g.rating,
					"review", g.review, "date", g.date, "sh_r_id", "" + g.conv, "customer_name", u.name(), "profile_image", u.photo));
		}
		return l.isEmpty() ? reply("false", "No Record Found") : reply("true", null, "response", l);
	}

	// ---- history ----

	Map<String, Object> get_history(Req r) {
		List<Object> l = new ArrayList<>();
		for (Conv c : closed()) {
			if (c.customer != r.id("customer_id")) continue;
			l.add(obj("status", "true", "customer_id", "" + c.customer, "sh_r_id", "" + c.id, "sh_id", "" + c.shop,
					"shopkeeper_name", users.get(c.shop).name(), "request_status", "" + c.status, "date", c.closed));
		}
		return l.isEmpty() ? reply("false", "No history found") : reply("true", null, "response", l);
	}

	Map<String, Object> get_history_sh(Req r) {
		List<Object> l = new ArrayList<>();
		for (Conv c : closed()) {
			if (c.shop != r.id("sh_id")) continue;
			l.add(obj("status", "true", "customer_id", "" + c.customer, "sh_r_id", "" + c.id, "sh_id", "" + c.shop,
					"customer_name", users.get(c.customer).name(), "date", c.closed, "request_date", c.created,
					"request_status", "" + c.status, "delivery_address", c.deliveryAddress, "delivery_name", c.deliveryName,
					"delivery_mobile", c.deliveryMobile, "amount_deduct", money(c.chatFee + c.dealFee + c.deliveryFee),
					"chat_amount_deduct", money(c.chatFee), "deal_amount_deduct", money(c.dealFee),
					"delivery_amount", money(c.deliveryFee), "sh_balance", money(users.get(c.shop).balance)));
		}
		return l.isEmpty() ? reply("false", "No Record Found") : reply("true", null, "response", l);
	}

	Map<String, Object> ad_history(Req r) {
		List<Object> l = new ArrayList<>();
		for (int i = purchases.size() - 1; i >= 0; i--) {
			if (purchases.get(i).get("sh_id").equals("" + r.id("sh_id"))) l.add(purchases.get(i));
		}
		return l.isEmpty() ? reply("false", "No Record Found") : reply("true", null, "response", l);
	}

	// ---- wallets ----

	/** Balance of any user: the shopkeeper's wallet or the customer's Shop & Earn wallet. */
	Map<String, Object> get_balance(Req r) {
		User u = users.get(r.id("sh_id"));
		if (u == null) return reply("false", "User not found");
		return reply("true", null, "Balance", money(u.balance), "shopkeeper_balance", money(u.balance), "shopkeeper_expiary_date", "");
	}

	Map<String, Object> shop_recharge_request(Req r) {
		User u = user(r.id("sh_id"), 2);
		if (u == null) return reply("false", "Shopkeeper not found");
		double amount;
		try {
			amount = Double.parseDouble(r.p("amount"));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (!(amount > 0)) return reply("false", "Enter a valid amount");
		u.balance += amount;
		return reply("true", "Rs " + money(amount) + " added to your wallet", "balance", money(u.balance));
	}

	Map<String, Object> redeem(Req r) {
		User u = users.get(r.id("customer_id"));
		if (u == null) return reply("false", "User not found");
		if (u.balance <= 0 || u.balance < money("min_redeem")) return reply("false", "Minimum redeem amount is Rs " + money(money("min_redeem")));
		String amount = money(u.balance);
		u.balance = 0;
		return reply("true", "Redeem request of Rs " + amount + " submitted");
	}

	// ---- offers ----

	/** Buys package_id x quantity and sends the offer to customers of the shopkeeper's city, as many as it buys. */
	Map<String, Object> send_ad_msg_new(Req r) {
		User u = user(r.id("sh_id"), 2);
		if (u == null) return reply("false", "Shopkeeper not found");
		Map<String, Object> pack = null;
		for (Map<String, Object> p : seed("ad_packages")) {
			if (("" + p.get("id")).equals(r.p("package_id"))) pack = p;
		}
		if (pack == null) return reply("false", "Choose a package");
		int quantity = Math.max(1, r.id("quantity"));
		double cost = num(pack, "price") * quantity;
		if (u.balance < cost) return reply("false", "Insufficient balance, please recharge", "remaining_balance", money(u.balance));
		u.balance -= cost;
		purchases.add(obj("sh_id", "" + u.id, "package_name", pack.get("name"), "pack_quantity", "" + quantity,
				"purchase_date", now(), "total_purchase_amount", money(num(pack, "price"))));
		Ad ad = new Ad();
		ad.id = nextId++;
		ad.shop = u.id;
		ad.category = r.p("category_id");
		ad.message = r.p("message");
		ad.file = r.file("attachment");
		ad.date = now();
		for (User c : users.values()) {
			if (c.type == 1 && c.city.equalsIgnoreCase(u.city) && ad.to.size() < num(pack, "customers") * quantity) ad.to.add(c.id);
		}
		ads.add(ad);
		return reply("true", "Offer published to " + ad.to.size() + " customers", "shop_ad_msgid", "" + ad.id, "remaining_balance", money(u.balance));
	}

	Map<String, Object> get_msg_ad(Req r) {
		List<Object> l = new ArrayList<>();
		for (int i = ads.size() - 1; i >= 0; i--) {
			Ad ad = ads.get(i);
			if (!ad.to.contains(r.id("customer_id"))) continue;
			User s = users.get(ad.shop);
			l.add(obj("shop_ad_msgid", "" + ad.id, "attachment", ad.file == null ? "" : ad.file.url, "message", ad.message,
					"sh_id", "" + s.id, "shop_image", s.photo, "shopkeeper_name", s.name(), "file_type", ad.file == null ? "" : ad.file.type));
		}
		return l.isEmpty() ? reply("false", "No Offers Available") : reply("true", null, "response", l);
	}

	/** The customer answers an offer: a shopping request to the offer's shopkeeper. */
	Map<String, Object> to_request(Req r) {
		User c = user(r.id("customer_id"), 1);
		Ad ad = null;
		for (Ad a : ads) {
			if (a.id == r.id("shop_ad_did")) ad = a;
		}
		if (c == null || ad == null) return reply("false", "Offer not found");
		String cat = "Offer";
		for (Map<String, Object> a : seed("ad_categories")) {
			if (("" + a.get("id")).equals(ad.category)) cat = "" + a.get("name");
		}
		List<Stored> files = new ArrayList<>();
		if (ad.file != null) files.add(ad.file);
		Conv conv = newConv(c, users.get(ad.shop), cat, ad.message, files);
		return reply("true", "Request sent", "sh_r_id", "" + conv.id);
	}

	// ---- helpers ----

	private Conv newConv(User customer, User shop, String catName, String description, List<Stored> files) {
		Conv c = new Conv();
		c.id = nextId++;
		c.customer = customer.id;
		c.shop = shop.id;
		c.catName = catName;
		c.description = description;
		c.files.addAll(files);
		c.created = now();
		convs.put(c.id, c);
		Msg m = message(c, 1, description, c.files.isEmpty() ? null : c.files.get(0));
		m.request = true;
		return c;
	}

	private Msg message(Conv c, int sender, String text, Stored file) {
		Msg m = new Msg();
		m.id = nextId++;
		m.conv = c.id;
		m.sender = sender;
		m.text = text;
		m.file = file;
		m.date = now();
		m.read = online.contains(c.id + ":" + (3 - sender)); // the other side has the chat open
		msgs.add(m);
		return m;
	}

	private Map<String, Object> send(Req r, int sender) {
		Conv c = conv(r);
		if (c == null) return reply("false", "Chat not found");
		if (c.status != 0) return reply("false", "This chat is closed");
		Stored file = r.file("attachment");
		if (r.p("message").isEmpty() && file == null) return reply("false", "Empty message");
		User shop = users.get(c.shop);
		if (sender == 2 && c.chatFee == 0 && money("chat_fee") > 0) {
			// The chat fee is charged once per conversation, on the shopkeeper's first reply.
			if (shop.balance < money("chat_fee")) return reply("false", "Insufficient balance, please recharge");
			c.chatFee = money("chat_fee");
			shop.balance -= c.chatFee;
		}
		Msg m = message(c, sender, r.params.getOrDefault("message", ""), file);
		String other = online.contains(c.id + ":" + (3 - sender)) ? "online" : "offline";
		if (sender == 1) return reply("true", "Message sent", "m_id", "" + m.id, "shop_online", other);
		return reply("true", "Message sent", "m_id", "" + m.id, "remaining_bal", money(shop.balance), "customer_online", other);
	}

	/** One entry per conversation of the viewer (1 customer, 2 shopkeeper), newest message first. */
	private Map<String, Object> latest(int viewer, int id) {
		Map<Integer, Msg> last = new HashMap<>();
		Map<Integer, Integer> unread = new HashMap<>();
		for (Msg m : msgs) {
			last.put(m.conv, m);
			if (m.sender != viewer && !m.read) unread.merge(m.conv, 1, Integer::sum);
		}
		List<Msg> order = new ArrayList<>();
		for (Conv c : convs.values()) {
			if ((viewer == 2 ? c.shop : c.customer) == id) order.add(last.get(c.id));
		}
		order.sort((a, b) -> b.id - a.id);
		List<Object> l = new ArrayList<>();
		for (Msg m : order) {
			Conv c = convs.get(m.conv);
			User other = users.get(viewer == 2 ? c.customer : c.shop);
			Map<String, Object> e = obj("m_id", "" + m.id, "sh_r_id", "" + c.id, "sh_id", "" + c.shop, "customer_id", "" + c.customer,
					"cat_name", m.request ? c.catName : null, "message", m.text, "date", m.date,
					"msg_count", "" + unread.getOrDefault(c.id, 0), "profile_image", other.photo,
					"file_type", m.file == null ? "" : m.file.type);
			if (viewer == 2) {
				e.put("customer_name", other.name());
				e.put("customer_email", other.email);
			} else {
				e.put("shopkeeper_name", other.name());
				e.put("shopkeeper_email", other.email);
				e.put("avg_rating", avgRating(c.shop));
			}
			l.add(e);
		}
		return l.isEmpty() ? reply("false", "No Record Found") : reply("true", null, "response", l);
	}

	private String avgRating(int shop) {
		double sum = 0;
		int n = 0;
		for (Rating g : ratings) {
			if (g.raterType == 1 && g.ratee == shop && g.rating != null) {
				sum += g.rating;
				n++;
			}
		}
		return n == 0 ? null : String.valueOf((float) (sum / n));
	}

	/** Stores the rating of the other side of the chat; a repeat by the same rater replaces it. */
	private void rate(Conv c, int raterType, Req r) {
		ratings.removeIf(g -> g.conv == c.id && g.raterType == raterType);
		Rating g = new Rating();
		g.conv = c.id;
		g.raterType = raterType;
		g.rater = raterType == 1 ? c.customer : c.shop;
		g.ratee = raterType == 1 ? c.shop : c.customer;
		try {
			g.rating = r.params.containsKey("rating") ? Float.valueOf(r.p("rating")) : null;
		} catch (NumberFormatException e) {
			g.rating = null;
		}
		g.review = r.p("review");
		g.date = now();
		ratings.add(g);
	}

	private List<Conv> closed() {
		List<Conv> l = new ArrayList<>();
		for (Conv c : convs.values()) {
			if (c.status != 0) l.add(c);
		}
		l.sort((a, b) -> b.closed.compareTo(a.closed) != 0 ? b.closed.compareTo(a.closed) : b.id - a.id);
		return l;
	}

	private void presence(Conv c, int type, String flag) {
		if (flag.equals("1")) online.add(c.id + ":" + type);
		else online.remove(c.id + ":" + type);
	}

	/** The conversation sh_r_id, when customer_id and sh_id (if sent) match it. */
	private Conv conv(Req r) {
		Conv c = convs.get(r.id("sh_r_id"));
		if (c == null) return null;
		if (!r.p("customer_id").isEmpty() && r.id("customer_id") != c.customer) return null;
		if (!r.p("sh_id").isEmpty() && r.id("sh_id") != c.shop) return null;
		return c;
	}

	private User user(int id, int type) {
		User u = users.get(id);
		return u != null && u.type == type ? u : null;
	}

	private User byEmail(String email) {
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(email)) return u;
		}
		return null;
	}

	/** X is in the shopkeeper's set, or X's parent category is, or X is a category with a sub-category in it. */
	private boolean serves(User u, int tag) {
		if (u.serves.contains(tag)) return true;
		for (Map<String, Object> s : seed("sub_categories")) {
			int sub = (int) num(s, "id"), cat = (int) num(s, "cat_id");
			if ((sub == tag && u.serves.contains(cat)) || (cat == tag && u.serves.contains(sub))) return true;
		}
		return false;
	}

	private Map<String, Object> cities(boolean rechargeOnly) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> c : seed("cities")) {
			if (!rechargeOnly || Boolean.TRUE.equals(c.get("recharge"))) l.add(obj("cit_id", "" + c.get("id"), "cit_name", c.get("name")));
		}
		return l.isEmpty() ? reply("false", "No Record Found") : reply("true", null, "response", l);
	}

	/** The seed city for a name or id; other text is kept as given. */
	private String cityName(String given) {
		for (Map<String, Object> c : seed("cities")) {
			if (("" + c.get("name")).equalsIgnoreCase(given) || ("" + c.get("id")).equals(given)) return "" + c.get("name");
		}
		return given;
	}

	private String cityId(String name) {
		for (Map<String, Object> c : seed("cities")) {
			if (("" + c.get("name")).equalsIgnoreCase(name)) return "" + c.get("id");
		}
		return "";
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> seed(String key) {
		return (List<Map<String, Object>>) seed.get(key);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> money() {
		return (Map<String, Object>) seed.get("money");
	}

	private double money(String key) {
		return num(money(), key);
	}

	private static double num(Map<String, Object> m, String key) {
		return ((Number) m.get(key)).doubleValue();
	}

	/** Amounts as plain number strings: "100", "92.5". */
	private static String money(double d) {
		return d == Math.rint(d) ? "" + (long) d : "" + d;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** A reply: status, the text under both msg and message (the app reads one or the other), then the fields. */
	static Map<String, Object> reply(String status, String msg, Object... kv) {
		Map<String, Object> m = obj("status", status);
		if (msg != null) {
			m.put("msg", msg);
			m.put("message", msg);
		}
		m.putAll(obj(kv));
		return m;
	}
}
