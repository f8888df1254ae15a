// Stand-in (stubs/server): the map services the app names. Capabilities list the raster layers of
// stubs/server/listings.json; tiles, static maps and media are plain generated images; a route is
// computed from its two points (a gentle bend between them, costs at 50 km/h); no map renderer or
// routing engine is rebuilt.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

final class Maps {
	private static final int[] DPIS = { 160, 320 };
	private static final String INFO = ":#WebGIS.RoutePlanner.Utils";
	private static final Map<String, byte[]> images = new ConcurrentHashMap<>();
	private final Map<String, Object> data;

	Maps(Map<String, Object> data) {
		this.data = data;
	}

	static double meters(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static Color colourOf(String seed) {
		return Color.getHSBColor((seed.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
	}

	/** A plain image of one colour with a darker one-pixel border, as PNG or JPEG bytes. */
	static byte[] image(int w, int h, Color c, String format) {
		return images.computeIfAbsent(w + "x" + h + c.getRGB() + format, k -> {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(c.darker());
			g.fillRect(0, 0, w, h);
			g.setColor(c);
			g.fillRect(1, 1, w - 2, h - 2);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, format, out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return out.toByteArray();
		});
	}

	/** A size from a "c_fill,w_400,h_300" path part, or the default. */
	static int sizeParam(String part, String key, int dflt) {
		Matcher m = Pattern.compile("(^|,)" + key + "(\\d{1,4})").matcher(part);
		return m.find() ? Integer.parseInt(m.group(2)) : dflt;
	}

	/** The smallest MP4 file: an ftyp box and an empty mdat box. */
	static byte[] mp4() {
		return new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
				0, 0, 0, 8, 'm', 'd', 'a', 't' };
	}

	private Map<String, Object> layer(String name) {
		for (Map<String, Object> l : Listings.list(data, "maplayers"))
			if (l.get("name").equals(name))
				return l;
		return null;
	}

	/** GetCapabilities: one raster layer set per DPI, each with the map layers of the data file. */
	Main.Reply capabilities(Map<String, String> p) {
		if (p.get("applicationID") == null)
			return Main.Reply.status(400, "applicationID is required");
		List<Object> out = new ArrayList<>();
		for (int dpi : DPIS) {
			List<Object> layers = new ArrayList<>();
			for (Map<String, Object> l : Listings.list(data, "maplayers"))
				layers.add(Json.obj("AlphaBlend", 0, "Description", l.get("description"), "Name", l.get("name"),
						"Queryable", false, "ScaleHintMax", 50000000, "ScaleHintMin", 500));
			out.add(Json.obj("Type", "Rastertiles", "Name", "basis" + dpi, "Title", "Basiskart", "DPI", dpi, "Layers", layers));
		}
		return Main.Reply.json(out);
	}

	/** Combine.aspx: a tile for a quadkey and a "parent:layer[;wms...]" key, in the layer's colour. */
	Main.Reply tile(Map<String, String> p) {
		String quadkey = p.getOrDefault("quadkey", "").replaceFirst("\\.png$", "");
		String[] base = p.getOrDefault("layers", "").split(";")[0].split(":");
		if (!quadkey.matches("[0-3]{1,23}") || base.length != 2 || !base[0].matches("basis(160|320)") || layer(base[1]) == null)
			return Main.Reply.status(400, "bad quadkey or layers");
		return Main.Reply.image(image(256, 256, Color.decode((String) layer(base[1]).get("colour")), "png"), "png");
	}

	/** .maphandler: a plain map image of the size asked for, around the coordinate asked for. */
	Main.Reply staticMap(Map<String, String> p) {
		double[] at = point(p.get("coord"));
		if (at == null)
			return Main.Reply.status(400, "coord=lat,lon is required");
		int w = Math.min(2048, Math.max(1, sizeParam("w_" + p.getOrDefault("width", "400"), "w_", 400)));
		int h = Math.min(2048, Math.max(1, sizeParam("h_" + p.getOrDefault("height", "320"), "h_", 320)));
		return Main.Reply.image(image(w, h, Color.decode((String) Listings.list(data, "maplayers").get(0).get("colour")), "png"), "png");
	}

	private static double[] point(String latLon) {
		try {
			String[] s = latLon.split(",");
			return new double[] { Double.parseDouble(s[0]), Double.parseDouble(s[1]) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private String streetNear(double lat, double lon) {
		String best = "";
		double bestM = 3000;
		for (Map<String, Object> a : Listings.list(data, "addresses"))
			for (Object h : (List<Object>) a.get("houses")) {
				List<Object> house = (List<Object>) h;
				double m = meters(lat, lon, ((Number) house.get(1)).doubleValue(), ((Number) house.get(2)).doubleValue());
				if (m < bestM) {
					bestM = m;
					best = (String) a.get("street");
				}
			}
		return best;
	}

	private static List<Object> costs(double meters) {
		return List.of(Json.obj("Name", "time", "Cost", meters / 1000 / 50 * 60), Json.obj("Name", "distance-car", "Cost", meters));
	}

	private static double bearing(double[] a, double[] b) {
		return Math.toDegrees(Math.atan2((b[1] - a[1]) * Math.cos(Math.toRadians(a[0])), b[0] - a[0]));
	}

	/** GetRoute: points along a bend from p0 to p1, cumulative costs, start/stop terminals and road steps. */
	Main.Reply route(Map<String, String> p) {
		double[] a = point(p.get("p0")), b = point(p.get("p1"));
		if (a == null || b == null)
			return Main.Reply.status(400, "p0 and p1 (lon,lat) are required");
		// The points come as x,y (longitude first), like the X and Y of the points answered.
		a = new double[] { a[1], a[0] };
		b = new double[] { b[1], b[0] };
		int n = (int) Math.max(3, Math.min(40, meters(a[0], a[1], b[0], b[1]) / 250 + 3));
		double cos = Math.cos(Math.toRadians(a[0]));
		List<double[]> line = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			double t = i / (n - 1.0), bend = 0.1 * Math.sin(Math.PI * t);
			line.add(new double[] { a[0] + (b[0] - a[0]) * t - (b[1] - a[1]) * cos * bend, a[1] + (b[1] - a[1]) * t + (b[0] - a[0]) / cos * bend });
		}
		List<Object> points = new ArrayList<>();
		double total = 0, minX = 180, minY = 90, maxX = -180, maxY = -90;
		for (int i = 0; i < n; i++) {
			double[] pt = line.get(i);
			if (i > 0)
				total += meters(line.get(i - 1)[0], line.get(i - 1)[1], pt[0], pt[1]);
			List<Object> info = new ArrayList<>();
			if (i == 0) {
				info.add(Json.obj("__type", "TerminalInfo" + INFO, "TerminalIndex", 0));
				info.add(Json.obj("__type", "RoadInfo" + INFO, "Route", "", "Name", streetNear(a[0], a[1])));
			} else if (i == n / 2) {
				double turn = (bearing(pt, line.get(i + 1)) - bearing(line.get(i - 1), pt) + 540) % 360 - 180;
				info.add(Json.obj("__type", "JunctionInfo" + INFO, "TurnAngle", Math.round(turn * 10) / 10.0));
				info.add(Json.obj("__type", "RoadInfo" + INFO, "Route", "", "Name", streetNear(b[0], b[1])));
			} else if (i == n - 1) {
				info.add(Json.obj("__type", "TerminalInfo" + INFO, "TerminalIndex", 1));
			}
			points.add(Json.obj("X", pt[1], "Y", pt[0], "CostList", costs(total), "InfoList", info));
			minX = Math.min(minX, pt[1]);
			maxX = Math.max(maxX, pt[1]);
			minY = Math.min(minY, pt[0]);
			maxY = Math.max(maxY, pt[0]);
		}
		return Main.Reply.json(Json.obj("DebugMsg", "", "Bbox", Json.obj("Minx", minX, "Miny", minY, "Maxx", maxX, "Maxy", maxY),
				"CostList", costs(total), "Points", points));
	}
}
