/*
 * Holds a named map layer group with its title, DPI and sublayer list, and compares groups by the
 * value of all four.
 */
package no.pelrirel.webatlas.android;

import java.util.List;

/**
 * A collection of Sublayer objects that make up a map layer, such as a
 * raster tile layer or a WMS layer.
 */
class Layer {
	private final String name;
	private final String title;
	private final int dpi;
	protected final List<? extends Sublayer> sublayers;

	Layer(String name, String title, int dpi, List<? extends Sublayer> sublayers) {
		this.name = name;
		this.title = title;
		this.dpi = dpi;
		this.sublayers = sublayers;
	}

	public int getDpi() {
		return dpi;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// instanceof lets a subclass instance equal a plain Layer with the same fields.
		if (!(o instanceof Layer)) return false;

		Layer layer = (Layer) o;

		if (sublayers != null ? !sublayers.equals(layer.sublayers) : layer.sublayers != null) return false;
		if (name != null ? !name.equals(layer.name) : layer.name != null) return false;
		if (title != null ? !title.equals(layer.title) : layer.title != null) return false;
        return dpi == layer.dpi;
	}

	@Override
	public int hashCode() {
		// dpi is left out of the hash. This stays consistent with equals, since equal layers also
		// share name, title and sublayers, but groups differing only by dpi share a hash code.
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (sublayers != null ? sublayers.hashCode() : 0);
		return result;

	}
}
