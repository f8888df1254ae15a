package no.pelrirel.webatlas.android;

import java.util.List;

/**
 * A WMS layer and its sublayers.
 */
class WmsLayer extends Layer {

	WmsLayer(String name, String title, int dpi, List<WmsSublayer> sublayers) {
		super(name, title, dpi, sublayers);
	}
}
