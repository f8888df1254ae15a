package no.pelrirel.webatlas.android;

import java.util.List;

/**
 * A collection of Items.
 *
 */
public class ItemList extends Layer {

	ItemList(String name, String label, int minZoom, List<Item> entries) {
		super(name, label, minZoom, entries);
	}

	/**
	 * Returns the sublayers of this ItemList casted to List&lt;Item&gt;.
	 * @return the sublayers of this ItemList casted to List&lt;Item&gt;.
	 */
	@SuppressWarnings("unchecked")
	public List<Item> getEntries(){
		// The cast holds only while sublayers contains nothing but Items, as the constructor
		// supplies.
		return (List<Item>)this.sublayers;
	}

	@Override
	public boolean equals(Object obj) {
		// Besides Layer equality, both objects must be ItemLists.
		return this == obj ||
				(obj instanceof ItemList && super.equals(obj));
	}
}
