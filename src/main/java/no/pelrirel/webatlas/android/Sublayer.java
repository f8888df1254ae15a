/*
 * Immutable description of one sublayer as read from the catalogue: blending, description, scale
 * hints, queryable flag, and its own and parent names, compared by value.
 */
package no.pelrirel.webatlas.android;

/**
 * A single layer within a Layer, identified by its name and the name of
 * its parent layer.
 */
class Sublayer {
	private final String description;
	private final String name;
	/**
	 * Parent group name; together with name it identifies the sublayer in the key built by the
	 * layer controller.
	 */
	private final String parentName;
	protected final int alphaBlend;
	protected final boolean queryable;
	private final int scaleHintMax;
	private final int scaleHintMin;

	Sublayer(int alphaBlend,
	         String description,
	         String name,
	         String parentName,
	         boolean queryable,
	         int scaleHintMax,
	         int scaleHintMin) {
		this.alphaBlend = alphaBlend;
		this.description = description;
		this.name = name;
		this.parentName = parentName;
		this.queryable = queryable;
		this.scaleHintMax = scaleHintMax;
		this.scaleHintMin = scaleHintMin;
	}

	public String getDescription() {
		return description;
	}

	String getName() {
		return name;
	}

	String getParentName() {
		return parentName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// instanceof, not getClass, so a Sublayer and a subclass instance with equal fields
		// compare equal from this side.
		if (!(o instanceof Sublayer)) return false;

		Sublayer sublayer = (Sublayer) o;

		if (alphaBlend != sublayer.alphaBlend) return false;
		if (queryable != sublayer.queryable) return false;
		if (scaleHintMax != sublayer.scaleHintMax) return false;
		if (scaleHintMin != sublayer.scaleHintMin) return false;
		if (description != null ? !description.equals(sublayer.description) : sublayer.description != null)
			return false;
		if (name != null ? !name.equals(sublayer.name) : sublayer.name != null) return false;
		return !(parentName != null ? !parentName.equals(sublayer.parentName) : sublayer.parentName != null);

	}

	@Override
	public int hashCode() {
		// parentName is left out of the hash while equals checks it, so sublayers that differ only
		// in parent share a hash code but remain unequal.
		int result = alphaBlend;
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (queryable ? 1 : 0);
		result = 31 * result + scaleHintMax;
		result = 31 * result + scaleHintMin;
		return result;
	}
}
