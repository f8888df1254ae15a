// Stand-in (stubs/server): the directory listing services the app names (the search proxy with cmd
// q, l, n and p, the ListingProvider Hijack path and the salesperson list), answered from the
// people, companies and addresses in stubs/server/listings.json.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds one Item per person, per company and per house of each address on construction, each with
 * a space-led lower-case word string, and answers every request from that list. matches keeps hits
 * whose words start with each query word or, for five or more digits, with the phone digits.
 * placeAndOrder drops hits outside a complete sw/ne box and sorts new copies by distance or
 * sortName, so the shared items never keep one request's distance. contact, address and products
 * turn a hit into nested maps for Json.write, and media answers with files built by Maps.
 */
final class Listings {
	static final String MEDIA = "http://media.listings.example";

	/** One searchable record: a person, a company or one house of an address. */
	static final class Item {
		final String kind; // Person, Company or Address
		final Map<String, Object> d;
		final String text; // lower-case words that a query matches
		final String sortName;
		double distance = -1;

		Item(String kind, Map<String, Object> d, String text, String sortName) {
			this.kind = kind;
			this.d = d;
			this.text = text;
			this.sortName = sortName;
		}

		double lat() {
			return ((Number) d.get("lat")).doubleValue();
		}

		double lon() {
			return ((Number) d.get("lon")).doubleValue();
		}
	}

	private final Map<String, Object> data;
	private final List<Item> items = new ArrayList<>();

	@SuppressWarnings("unchecked")
	Listings(Map<String, Object> data) {
		this.data = data;
		for (Map<String, Object> p : list(data, "people"))
			items.add(new Item("Person", p, words(p, "first", "last", "street", "no", "postcode", "city") + phoneWords(p),
					p.get("last") + " " + p.get("first")));
		for (Map<String, Object> c : list(data, "companies"))
			items.add(new Item("Company", c, words(c, "name", "business", "keywords", "street", "no", "postcode", "city") + phoneWords(c),
					(String) c.get("name")));
		for (Map<String, Object> a : list(data, "addresses")) {
			for (Object h : (List<Object>) a.get("houses")) {
				List<Object> house = (List<Object>) h;
				Map<String, Object> one = Json.obj("street", a.get("street"), "no", house.get(0), "postcode", a.get("postcode"),
						"city", a.get("city"), "county", a.get("county"), "lat", house.get(1), "lon", house.get(2));
				items.add(new Item("Address", one, words(one, "street", "no", "postcode", "city"),
						String.format("%s %05d", a.get("street"), Integer.parseInt((String) house.get(0)))));
			}
		}
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? new ArrayList<>() : (List<Map<String, Object>>) v;
	}

	private static String words(Map<String, Object> m, String... keys) {
		StringBuilder b = new StringBuilder(" ");
		for (String k : keys)
			if (m.get(k) != null)
				b.append(m.get(k).toString().toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ")).append(' ');
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	private static String phoneWords(Map<String, Object> m) {
		StringBuilder b = new StringBuilder();
		for (Object p : (List<Object>) m.get("phones"))
			b.append(((List<Object>) p).get(1)).append(' ');
		return b.toString();
	}

	/** Digits of a phone number without a +47 or 0047 prefix. */
	static String digits(String number) {
		String d = number.replaceAll("[^0-9]", "");
		if (d.length() == 12 && d.startsWith("0047"))
			d = d.substring(4);
		else if (d.length() == 10 && d.startsWith("47"))
			d = d.substring(2);
		return d;
	}

	private static boolean matches(Item it, String query) {
		String q = query.toLowerCase(Locale.ROOT);
		String d = q.replaceAll("[\\s+]", "");
		if (d.matches("[0-9]{5,}"))
			return it.text.contains(" " + digits(d));
		for (String w : q.split("[^\\p{L}\\p{N}]+"))
			if (!w.isEmpty() && !it.text.contains(" " + w))
				return false;
		return true;
	}

	// ---- answers ----

	/** cmd=q: text search in the kinds asked for, by distance or name, paged. */
	Main.Reply search(Map<String, String> p) {
		String q = p.get("q");
		if (q == null || q.isBlank())
			return Main.Reply.status(400, "q is required");
		String q0 = q.trim().toLowerCase(Locale.ROOT);
		Map<String, Object> result = Json.obj();
		for (Map<String, Object> s : list(data, "stunts"))
			if (q0.equals(s.get("q")))
				result.put("Stunts", Json.obj("TablePath", s.get("table"), "TouchPath", s.get("touch")));
		String type = p.getOrDefault("type", "");
		String[] kinds;
		switch (type) {
		case "p": kinds = new String[] { "Person" }; break;
		case "c": kinds = new String[] { "Company" }; break;
		case "a": kinds = new String[] { "Address" }; break;
		case "n": kinds = new String[] { "Proximity" }; break;
		default: kinds = new String[] { "Company", "Person", "Address" };
		}
		int start = intParam(p, "start", 0), limit = intParam(p, "limit", 20);
		List<Object> lists = new ArrayList<>();
		String suggested = "None";
		int most = 0;
		for (String kind : kinds) {
			List<Item> hits = new ArrayList<>();
			for (Item it : items)
				if ((kind.equals(it.kind) || kind.equals("Proximity") && it.kind.equals("Company")) && matches(it, q))
					hits.add(it);
			hits = placeAndOrder(hits, p);
			if (hits.isEmpty())
				continue;
			lists.add(resultList(kind, hits.subList(Math.min(start, hits.size()), Math.min(start + limit, hits.size()))));
			// The kind with the most hits is suggested (addresses count once a street, ties go to the first kind).
			int weight = kind.equals("Address") ? (int) hits.stream().map(it -> it.d.get("street")).distinct().count() : hits.size();
			if (weight > most) {
				most = weight;
				suggested = kind;
			}
		}
		result.put("SuggestedResponseType", suggested);
		result.put("ResultList", lists);
		return Main.Reply.json(result);
	}

	/** cmd=p: the companies of a category near the position. */
	Main.Reply proximity(Map<String, String> p) {
		String category = p.get("category");
		if (category == null)
			return Main.Reply.status(400, "category is required");
		List<Item> hits = new ArrayList<>();
		for (Item it : items)
			if (it.kind.equals("Company") && category.equals(it.d.get("category")))
				hits.add(it);
		hits = placeAndOrder(hits, p);
		hits = hits.subList(0, Math.min(intParam(p, "limit", 20), hits.size()));
		List<Object> lists = new ArrayList<>();
		if (!hits.isEmpty())
			lists.add(resultList("Proximity", hits));
		return Main.Reply.json(Json.obj("SuggestedResponseType", hits.isEmpty() ? "None" : "Proximity", "ResultList", lists));
	}

	/** cmd=l: one contact by id, or 404. */
	Main.Reply lookup(Map<String, String> p) {
		String id = p.get("id");
		for (Item it : items)
			if (!it.kind.equals("Address") && it.d.get("id").equals(id))
				return Main.Reply.json(contact(it, true));
		return Main.Reply.status(404, "no listing with id " + id);
	}

	/** cmd=n: one contact by phone number, or 404. */
	Main.Reply numberLookup(Map<String, String> p) {
		Item it = byNumber(p.get("number"));
		return it != null ? Main.Reply.json(contact(it, true)) : Main.Reply.status(404, "no listing with number " + p.get("number"));
	}

	/** Hijack: the contact behind a number and up to five other companies of its business. */
	Main.Reply hijack(Map<String, String> p) {
		Item it = byNumber(p.get("number"));
		List<Object> others = new ArrayList<>();
		if (it != null && it.kind.equals("Company")) {
			Map<String, String> at = new java.util.HashMap<>(p);
			at.putIfAbsent("lat", String.valueOf(it.lat()));
			at.putIfAbsent("lon", String.valueOf(it.lon()));
			List<Item> same = new ArrayList<>();
			for (Item o : items)
				if (o != it && o.kind.equals("Company") && o.d.get("business").equals(it.d.get("business")))
					same.add(o);
			for (Item o : placeAndOrder(same, at).subList(0, Math.min(5, same.size())))
				others.add(contact(o, false));
		}
		return Main.Reply.json(Json.obj("Contact", it != null ? contact(it, true) : Json.obj(), "ResultList", others));
	}

	Main.Reply salespersons() {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> s : list(data, "salespersons"))
			out.add(Json.obj("name", s.get("name"), "phone", s.get("phone")));
		return Main.Reply.json(Json.obj("salespersons", out));
	}

	@SuppressWarnings("unchecked")
	private Item byNumber(String number) {
		if (number == null || digits(number).isEmpty())
			return null;
		String d = digits(number);
		for (Item it : items)
			if (!it.kind.equals("Address"))
				for (Object ph : (List<Object>) it.d.get("phones"))
					if (d.equals(((List<Object>) ph).get(1)))
						return it;
		return null;
	}

	private static int intParam(Map<String, String> p, String key, int dflt) {
		try {
			return p.containsKey(key) ? Math.max(0, Integer.parseInt(p.get(key))) : dflt;
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static Double doubleParam(Map<String, String> p, String key) {
		try {
			return p.containsKey(key) ? Double.valueOf(p.get(key)) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Keeps to the map bounds when given; orders by distance from lat/lon when given, else by name. */
	private static List<Item> placeAndOrder(List<Item> hits, Map<String, String> p) {
		Double swlat = doubleParam(p, "swlat"), swlon = doubleParam(p, "swlon"), nelat = doubleParam(p, "nelat"), nelon = doubleParam(p, "nelon");
		Double lat = doubleParam(p, "lat"), lon = doubleParam(p, "lon");
		List<Item> out = new ArrayList<>();
		for (Item it : hits) {
			if (swlat != null && swlon != null && nelat != null && nelon != null
					&& (it.lat() < swlat || it.lat() > nelat || it.lon() < swlon || it.lon() > nelon))
				continue;
			Item copy = new Item(it.kind, it.d, it.text, it.sortName);
			if (lat != null && lon != null)
				copy.distance = Maps.meters(lat, lon, it.lat(), it.lon());
			out.add(copy);
		}
		if (lat != null && lon != null)
			out.sort(Comparator.comparingDouble(it -> it.distance));
		else
			out.sort(Comparator.comparing(it -> it.sortName));
		return out;
	}

	private Map<String, Object> resultList(String kind, List<Item> hits) {
		List<Object> entries = new ArrayList<>();
		for (Item it : hits)
			entries.add(it.kind.equals("Address") ? address(it.d, it.d.get("street"), it.d.get("no")) : contact(it, false));
		return Json.obj("Type", kind, kind.equals("Address") ? "Addresses" : "Contacts", entries);
	}

	private static Map<String, Object> coordinate(Map<String, Object> d) {
		return Json.obj("Lat", d.get("lat"), "Lon", d.get("lon"));
	}

	private static Map<String, Object> address(Map<String, Object> d, Object street, Object no) {
		Map<String, Object> a = Json.obj("Street", street, "HouseNumber", no, "Entrance", d.get("entrance"),
				"PostCode", d.get("postcode"), "PostArea", d.get("city"), "Municipal", d.get("city"), "County", d.get("county"));
		if (d.get("lat") != null)
			a.put("Coordinate", coordinate(d));
		return a;
	}

	private static String display(String type, String value) {
		if (!type.endsWith("Phone") && !type.equals("Telefaks") || value.length() != 8)
			return value;
		return type.equals("MobilePhone") ? value.replaceAll("(...)(..)(...)", "$1 $2 $3") : value.replaceAll("(..)(..)(..)(..)", "$1 $2 $3 $4");
	}

	private static String distanceText(double m) {
		return m < 1000 ? Math.round(m) + " m" : String.format(Locale.forLanguageTag("nb"), "%.1f km", m / 1000);
	}

	/** A contact in the shape Contact.readFromJson reads; full adds the products and roles. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> contact(Item it, boolean full) {
		Map<String, Object> d = it.d;
		boolean company = it.kind.equals("Company");
		List<Object> phones = (List<Object>) d.get("phones");
		List<Object> first = (List<Object>) phones.get(0);
		Map<String, Object> c = Json.obj("Id", d.get("id"));
		if (company) {
			c.put("UnitId", d.get("unit"));
			c.put("Name", d.get("name"));
			c.put("BusinessName", d.get("business"));
		} else {
			c.put("Name", d.get("first") + " " + d.get("last"));
			c.put("FirstName", d.get("first"));
			c.put("LastName", d.get("last"));
		}
		c.put("Value", first.get(1));
		c.put("ValueType", first.get(0));
		if (it.distance >= 0)
			c.put("Distance", distanceText(it.distance));
		c.put("Coordinate", coordinate(d));
		Map<String, Object> addr = Json.obj("StreetAddress", address(d, d.get("street"), d.get("no")));
		if (d.get("pobox") != null) {
			List<Object> box = (List<Object>) d.get("pobox");
			addr.put("PostAddress", Json.obj("Street", box.get(0), "PostCode", box.get(1), "PostArea", box.get(2)));
		}
		c.put("Address", addr);
		List<Object> points = new ArrayList<>();
		for (Object ph : phones) {
			List<Object> p = (List<Object>) ph;
			String type = (String) p.get(0);
			String label = type.equals("MobilePhone") ? "Mobil" : type.equals("Phone") ? "Telefon" : "Telefaks";
			points.add(Json.obj("Type", type, "Label", label, "Value", p.get(1), "DisplayValue", display(type, (String) p.get(1))));
		}
		if (d.get("email") != null)
			points.add(Json.obj("Type", "Email", "Label", "E-post", "Value", d.get("email"), "DisplayValue", d.get("email")));
		if (d.get("web") != null)
			points.add(Json.obj("Type", "WebAddress", "Label", "Hjemmeside", "Value", "http://" + d.get("web"), "DisplayValue", d.get("web")));
		c.put("ContactPoints", points);
		if (Boolean.TRUE.equals(d.get("logo")))
			c.put("Logo", Json.obj("WebAddress", d.get("web") != null ? "http://" + d.get("web") : null, "ImagePath", MEDIA + "/logo/" + d.get("id") + ".png"));
		if (full && d.get("products") != null)
			c.put("Products", products(d.get("id"), (Map<String, Object>) d.get("products")));
		if (full && d.get("roles") != null) {
			List<Object> roles = new ArrayList<>();
			for (Object r : (List<Object>) d.get("roles"))
				roles.add(Json.obj("Role", ((List<Object>) r).get(0), "Name", ((List<Object>) r).get(1)));
			c.put("Roles", roles);
		}
		return c;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> products(Object id, Map<String, Object> pr) {
		Map<String, Object> out = Json.obj();
		if (pr.get("info") != null)
			out.put("InfoText", Json.obj("Text", pr.get("info")));
		out.put("OpeningHours", pr.get("hours"));
		if (pr.get("rating") != null)
			out.put("CreditRating", Json.obj("Rating", pr.get("rating"), "Description", pr.get("ratingText")));
		if (Boolean.TRUE.equals(pr.get("video")))
			out.put("Video", Json.obj("Thumbnail", MEDIA + "/thumb/" + id + ".jpg", "Url", MEDIA + "/video/" + id + ".mp4"));
		int photos = pr.get("photos") == null ? 0 : ((Number) pr.get("photos")).intValue();
		if (photos > 0) {
			List<Object> list = new ArrayList<>();
			for (int n = 1; n <= photos; n++)
				list.add(Json.obj("Thumbnail", MEDIA + "/photo/" + id + "/c_fill,w_400,h_300/" + n + ".jpg"));
			out.put("Photos", list);
		}
		if (pr.get("marks") != null) {
			List<Object> list = new ArrayList<>();
			for (Object m : (List<Object>) pr.get("marks"))
				list.add(Json.obj("Caption", ((List<Object>) m).get(0), "ImagePath", MEDIA + "/mark/" + ((List<Object>) m).get(1) + ".png"));
			out.put("AuthorizationMarks", list);
		}
		if (pr.get("links") != null) {
			List<Object> list = new ArrayList<>();
			for (Object l : (List<Object>) pr.get("links")) {
				List<Object> link = (List<Object>) l;
				list.add(Json.obj("IconType", link.get(0), "Label", link.get(1), "Url", link.get(2)));
			}
			out.put("Links", list);
		}
		return out;
	}

	/** The media files the listings name: logo, photo, video thumbnail, mark image and video. */
	@SuppressWarnings("unchecked")
	Main.Reply media(String path) {
		String[] part = path.substring(1).split("/");
		String id = part.length > 1 ? part[1].replaceAll("\\..*", "") : "";
		Map<String, Object> c = null;
		for (Map<String, Object> o : list(data, "companies"))
			if (o.get("id").equals(id))
				c = o;
		Map<String, Object> pr = c == null || c.get("products") == null ? Json.obj() : (Map<String, Object>) c.get("products");
		String seed = path;
		switch (part[0]) {
		case "logo":
			if (c != null && Boolean.TRUE.equals(c.get("logo")))
				return Main.Reply.image(Maps.image(160, 80, Maps.colourOf(seed), "png"), "png");
			break;
		case "photo":
			String n = part.length == 4 ? part[3].replaceAll("\\..*", "") : "";
			if (n.matches("[1-9][0-9]{0,3}") && pr.get("photos") != null && ((Number) pr.get("photos")).intValue() >= Integer.parseInt(n)) {
				int w = Math.min(2048, Math.max(1, Maps.sizeParam(part[2], "w_", 400)));
				int h = Math.min(2048, Math.max(1, Maps.sizeParam(part[2], "h_", w * 3 / 4)));
				return Main.Reply.image(Maps.image(w, h, Maps.colourOf(id + "/" + part[3]), "jpg"), "jpg");
			}
			break;
		case "thumb":
			if (Boolean.TRUE.equals(pr.get("video")))
				return Main.Reply.image(Maps.image(320, 180, Maps.colourOf(seed), "jpg"), "jpg");
			break;
		case "video":
			if (Boolean.TRUE.equals(pr.get("video")))
				return Main.Reply.bytes(200, "video/mp4", Maps.mp4());
			break;
		case "mark":
			for (Map<String, Object> o : list(data, "companies"))
				for (Object m : (List<Object>) ((Map<String, Object>) o.getOrDefault("products", Json.obj())).getOrDefault("marks", new ArrayList<>()))
					if ((((List<Object>) m).get(1) + ".png").equals(part[1]))
						return Main.Reply.image(Maps.image(64, 64, Maps.colourOf(seed), "png"), "png");
			break;
		}
		return Main.Reply.status(404, "no such file " + path);
	}
}
