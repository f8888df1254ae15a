package no.pelrirel.webatlas.android;

/**
 * A raster sublayer, one of the entries of an ItemList.
 */
public class Item extends Sublayer {

	Item(int alphaBlend,
	     String description,
	     String name,
	     String parentName,
	     boolean queryable,
	     int scaleHintMax,
	     int scaleHintMin) {
		super(alphaBlend, description, name, parentName, queryable, scaleHintMax, scaleHintMin);
	}
}
