/*
 * Downloads the layer catalogue for an app ID as JSON, parses it into raster and WMS layer groups,
 * and keeps one group per title: the one whose DPI is nearest the screen's. fetchCapabilities
 * drives the chain. It reads the response and hands it to selectLayersForDpi, which calls
 * parseCapabilities, which uses parseRasterLayers and parseWmsLayers for each group's sublayers.
 * Parsing and selection are static and keep no state between calls.
 */
package no.pelrirel.webatlas.android;

import android.util.DisplayMetrics;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.io.Resources;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CapabilitiesParser {

	public static Capabilities fetchCapabilities(
			String id, DisplayMetrics metrics) throws IOException {
		// MalformedURLException is a subclass of IOException, so it must be caught first to keep
		// its own message; each failure leaves as an IOException whose message names the failing
		// stage.
		try {
			String json = Resources.toString(new URL(String.format(
					Locale.US,
					"http://www.mapservice.example/wacloud/servicerepository/" +
							"CatalogueService.svc/json/GetCapabilities?applicationID=android-%1$s",
					id)),
					Charset.forName("UTF-8"));
			return selectLayersForDpi(id, json, metrics.densityDpi);

		} catch (MalformedURLException e) {
			throw new IOException("The app ID was unsuited");

		} catch (IOException e) {
			throw new IOException("There was a problem with the connection to the Service Repository");

		} catch (JSONException e) {
			throw new IOException("There was a problem parsing the response from the Service Repository");
		}
	}

	private static List<Item> parseRasterLayers(
			JSONArray jlayers, String parent) throws JSONException {
		// Each array entry must be an object holding every key read below, or the getters throw
		// JSONException and abort the whole parse; parent becomes each sublayer's parent name.
		List<Item> layers = new ArrayList<Item>(jlayers.length());

		for (int i = 0; i < jlayers.length(); i++) {
			JSONObject jlayer = jlayers.getJSONObject(i);
			layers.add(new Item(
					jlayer.getInt("AlphaBlend"),
					jlayer.getString("Description"),
					jlayer.getString("Name"),
					parent,
					jlayer.getBoolean("Queryable"),
					jlayer.getInt("ScaleHintMax"),
					jlayer.getInt("ScaleHintMin")));
		}

		return layers;
	}

	static Capabilities parseCapabilities(
			String id, String json) throws JSONException {
		List<ItemList> raster = new ArrayList<ItemList>();
		List<WmsLayer> wms = new ArrayList<WmsLayer>();
		// The response must be a top-level JSON array; entries whose Type is neither Rastertiles
		// nor WMS are skipped, and array order is kept in both lists.
		JSONArray root = new JSONArray(json);
		for (int i = 0; i < root.length(); i++) {
			JSONObject jlayer = root.getJSONObject(i);

			String type = jlayer.getString("Type");
			if (type.equals("Rastertiles")) {
				String layerName = jlayer.getString("Name");
				String title = jlayer.getString("Title");
				int dpi = jlayer.getInt("DPI");
				List<Item> sublayers = parseRasterLayers(
						jlayer.getJSONArray("Layers"), layerName);
				raster.add(new ItemList(layerName, title, dpi, sublayers));

			} else if (type.equals("WMS")) {
				String layerName = jlayer.getString("Name");
				String title = jlayer.getString("Title");
				int dpi = jlayer.getInt("DPI");
				List<WmsSublayer> layers = parseWmsLayers(
						jlayer.getJSONArray("Layers"), layerName);
				wms.add(new WmsLayer(layerName, title, dpi, layers));
			}
		}

		return new Capabilities(id, raster, wms);
	}

	static Capabilities selectLayersForDpi(
			String id, String json, int dpi) throws JSONException {
		List<ItemList> layers = new ArrayList<ItemList>();
		List<WmsLayer> wmsLayers = new ArrayList<WmsLayer>();

		// LinkedHashMultimap keeps titles in first-seen order and stores equal layers once, so two
		// identical entries under one title count as a single candidate.
		SetMultimap<String, ItemList> raster =
				LinkedHashMultimap.create();
		SetMultimap<String, WmsLayer> wms =
				LinkedHashMultimap.create();

		Capabilities capabilities = parseCapabilities(id, json);
		for (ItemList layer : capabilities.getRasterLayers())
			raster.put(layer.getTitle(), layer);

		for (String title : raster.keySet()) {
			Set<ItemList> candidates = raster.get(title);
			if (candidates.size() == 1) {
				layers.add(candidates.iterator().next());
				continue;
			}

			// Picks the candidate nearest the screen dpi; strict less-than keeps the earlier one
			// on a tie. Example: screen 320 with candidates 160 then 240 gives distances 160 then
			// 80, so the 240 layer wins.
			int bestDpi = Integer.MIN_VALUE;    // very bad dpi
			ItemList bestLayer = null;
			for (ItemList layer : candidates) {
				int delta = Math.abs(dpi - layer.getDpi());
				if (delta < Math.abs(dpi - bestDpi)) {
					bestDpi = layer.getDpi();
					bestLayer = layer;
				}
			}

			layers.add(bestLayer);
		}

		for (WmsLayer layer : capabilities.getWmsLayers())
			wms.put(layer.getTitle(), layer);

		for (String title : wms.keySet()) {
			Set<WmsLayer> candidates = wms.get(title);
			if (candidates.size() == 1) {
				wmsLayers.add(candidates.iterator().next());
				continue;
			}

			// Same nearest-dpi choice as for the raster groups, applied to the WMS groups.
			int bestDpi = Integer.MIN_VALUE;    // very bad dpi
			WmsLayer bestLayer = null;
			for (WmsLayer layer : candidates) {
				int delta = Math.abs(dpi - layer.getDpi());
				if (delta < Math.abs(dpi - bestDpi)) {
					bestDpi = layer.getDpi();
					bestLayer = layer;
				}
			}

			wmsLayers.add(bestLayer);
		}

		// Each list now holds one layer per distinct title, under the same app ID as the full
		// parse.
		return new Capabilities(id, layers, wmsLayers);
	}

	private static List<WmsSublayer> parseWmsLayers(
			JSONArray jlayers,
			String parent) throws JSONException {
		List<WmsSublayer> layers = new ArrayList<WmsSublayer>(jlayers.length());

		for (int i = 0; i < jlayers.length(); i++) {
			JSONObject jlayer = jlayers.getJSONObject(i);
			layers.add(new WmsSublayer(
					jlayer.getInt("AlphaBlend"),
					jlayer.getString("Description"),
					jlayer.getString("Name"),
					parent,
					jlayer.getBoolean("Queryable"),
					jlayer.getInt("ScaleHintMax"),
					jlayer.getInt("ScaleHintMin")));
		}

		return layers;
	}
}
