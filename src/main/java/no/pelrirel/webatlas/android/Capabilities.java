package no.pelrirel.webatlas.android;

import java.util.List;

/**
 * Collection of the available layers from the service repository service.
 */
public class Capabilities {

	private final String name;
	private final List<ItemList> rasterLayers;
	private final List<WmsLayer> wmsLayers;

	Capabilities(
			String name,
			List<ItemList> rasterLayers,
			List<WmsLayer> wmsLayers) {
		this.name = name;
		this.rasterLayers = rasterLayers;
		this.wmsLayers = wmsLayers;
	}

	/**
	 * Returns the app ID name.
	 *
	 * @return The app ID name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the raster layers available from the service repository.
	 *
	 * @return The available raster layers.
	 */
	public List<ItemList> getRasterLayers() {
		return rasterLayers;
	}

	/**
	 * Returns the WMS layers available from the service repository.
	 *
	 * @return The available WMS layers.
	 */
	public List<WmsLayer> getWmsLayers() {
		return wmsLayers;
	}

	/**
	 * Equality compares only the two layer lists. The app ID name plays no part, so hashCode
	 * leaves it out as well.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// An exact class check, so an instance of a subclass never equals a plain Capabilities.
		if (o == null || Capabilities.class != o.getClass()) return false;

		Capabilities that = (Capabilities) o;

		if (rasterLayers != null ? !rasterLayers.equals(that.rasterLayers) : that.rasterLayers != null) return false;
		if (wmsLayers != null ? !wmsLayers.equals(that.wmsLayers) : that.wmsLayers != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = rasterLayers != null ? rasterLayers.hashCode() : 0;
		result = 31 * result + (wmsLayers != null ? wmsLayers.hashCode() : 0);
		return result;
	}
}
