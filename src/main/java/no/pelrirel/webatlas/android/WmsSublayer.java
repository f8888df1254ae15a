/*
 * WMS-specific sublayer that adds no fields and narrows equality to WmsSublayer instances before
 * the inherited field comparison.
 */
package no.pelrirel.webatlas.android;

/**
 * Contains information about one WMS sublayer.
 */
public class WmsSublayer extends Sublayer {

	WmsSublayer(int alphaBlend,
	            String description,
	            String name,
	            String parentName,
	            boolean queryable,
	            int scaleHintMax,
	            int scaleHintMin) {
		super(alphaBlend, description, name, parentName, queryable, scaleHintMax, scaleHintMin);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// A plain Sublayer never equals a WmsSublayer from this side.
		if (!(o instanceof WmsSublayer)) return false;
		return super.equals(o);
	}

}
