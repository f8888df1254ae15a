package no.pelrirel.webatlas.android;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.SetMultimap;

import java.util.ArrayList;
import java.util.List;

/**
 * Specialized class for controlling the active layers of the map.
 *
 * The active base layer and WMS sublayers are combined into one key that the
 * tiles of this layer use to request their images.
 */
public final class LayerController extends TileLayer
		implements MapEventListener {

	private Item baseLayer;
	private SetMultimap<String, WmsSublayer> wmsSublayersByLayer;
	private String cacheKey;

	private List<ItemList> rasterLayers;
	private List<WmsLayer> wmsLayers;
	private String capabilitiesName;

	{
		// Insertion order of the layers and sublayers fixes the order of the parts in cacheKey.
		wmsSublayersByLayer = LinkedHashMultimap.create();
	}

	/**
	 * Needs at least one raster layer that has at least one entry, or get(0) throws. That entry
	 * must be an Item.
	 */
	public LayerController(Capabilities capabilities) {
		super();
		rasterLayers = capabilities.getRasterLayers();
		wmsLayers = capabilities.getWmsLayers();
		capabilitiesName = capabilities.getName();

		// Set first sublayer to base layer
		setBaseLayer(rasterLayers.get(0).getEntries().get(0));
		// Base layer is ready, no wms layers
	}

	/**
	 * Builds "parent:name;layer:sub,sub;...". For example, base A/b plus WMS layer W with x and y
	 * gives "A:b;W:x,y".
	 */
	private void updateKey() {
		StringBuilder builder = new StringBuilder();

		builder.append(baseLayer.getParentName());
		builder.append(':');
		builder.append(baseLayer.getName());
		builder.append(';');

		for (String key : wmsSublayersByLayer.keySet()) {
			builder.append(key);
			builder.append(':');
			for (WmsSublayer layer : wmsSublayersByLayer.get(key)) {
				builder.append(layer.getName());
				builder.append(',');
			}
			// A key in a SetMultimap always has at least one value, so there is always a trailing
			// comma to remove.
			builder.deleteCharAt(builder.length() - 1);
			builder.append(';');
		}
		// Drops the final ';'. The base part is always present, so the builder is never empty
		// here.
		builder.deleteCharAt(builder.length() - 1);

		cacheKey = builder.toString();
		notifyTiles();
	}

	private void notifyTiles() {
		// Every item in tileCache must be a WmsTile, or the cast throws.
		for (MapItem item : tileCache.values()) {
			((WmsTile) item).setLayers(cacheKey);
		}
	}

	@Override
	public void onMapEvent(MapState state) {
		if (state.getSource() == MapAction.MAP_BOUNDINGBOX_CHANGED) {
			Weblog.sendLog(capabilitiesName);
		}
	}

	@Override
	public WmsTile createTile(
			int startX, int startY, int zoom, TileCache tileCache) {
		WmsTile tile = new WmsTile(
				startX, startY, zoom, tileCache, cacheKey);

		if (isAllLoaded())
			tile.setCached(true);
		return tile;
	}

	public List<ItemList> getLayers() {
		// A copy, so callers cannot change the controller's list. The elements are shared.
		return new ArrayList<ItemList>(rasterLayers);
	}

	public void setBaseLayer(Item layer) {
		baseLayer = layer;
		updateKey();
	}
}
