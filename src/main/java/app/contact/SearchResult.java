/*
 * A coordinate extended with a name and a link back to the contact or directory address it came
 * from, as ListingSet.toSearchResults fills it.
 */
package app.contact;

public class SearchResult extends Coordinate {

	private String name = null;
	private Contact contact = null;
	private DirectoryAddress address = null;

	public DirectoryAddress getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public Contact getContact() {
		return contact;
	}
	
	public void setAddress(DirectoryAddress address) {
		this.address = address;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setContact(Contact contact) {
		this.contact = contact;
	}
}
