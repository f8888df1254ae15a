/*
 * Groups search listings of one type, either contacts or directory addresses, parsed from a server
 * JSON object, and maps list row positions onto them. parseFromJson appends entries to lazily
 * created lists. size() counts the stored objects, while displaySize(), getDisplayedContact() and
 * isSpecialIndex() account for extra rows placed between contacts. toSearchResults turns entries
 * that have coordinates into map results, reportContacts sends analytics once, and canLoadMore
 * decides whether another page may be fetched.
 */
package app.contact;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.database.Analytics;
import app.util.AppLogger;

public class ListingSet {
	
	public static final byte LISTING_SIMPLE = 0;
	public static final byte LISTING_YELLOW_PAGES = 1;
	public static final byte LISTING_ADDRESS = 2;
	public static final byte LISTING_BUSINESS = 3;
	
	private boolean expandable = true;
	private boolean reported = false;
	/**
	 * A value of -1 means no type. Here and after clear(), the type-dependent methods return 0,
	 * null or false.
	 */
	private byte type = -1;
	private ArrayList<Contact> contacts = null;
	private ArrayList<DirectoryAddress> addresses = null;

	/**
	 * Only the type is set here. Both lists stay null until the first entry is added, so
	 * getContacts() and getAddresses() may return null.
	 */
	public ListingSet(byte type) {
		this.type  = type;
	}

	private void addAddress(DirectoryAddress address) {
		if(addresses == null) {
			addresses = new ArrayList<DirectoryAddress>();
		}
		addresses.add(address);
	}

	private void addContact(Contact contact) {
		if(contacts == null) {
			contacts = new ArrayList<Contact>();
		}
		contacts.add(contact);
	}

	/**
	 * Resetting type to -1 makes size(), displaySize() and getDisplayedContact() return 0 or null.
	 * The reported and expandable flags are kept.
	 */
	public void clear() {
		type = -1;
		if(addresses != null) {
			addresses.clear();
			addresses = null;
		}
		if(contacts != null) {
			contacts.clear();
			contacts = null;
		}
	}
	
	public void refreshContacts() {
		if(contacts != null) {
			for (Contact contact : contacts) {
				contact.loadLogo();
			}
		}
	}

	public DirectoryAddress getAddressAt(int i) {
		if(addresses != null && addresses.size() > i) {
			return addresses.get(i);
		} else {
			return null;
		}
	}

	//Avoid modifying array contents when you dont understand what you are doing...
	public ArrayList<DirectoryAddress> getAddresses() {
		return addresses;
	}

	public Contact getContactAt(int i) {
		if(contacts != null && contacts.size() > i) {
			return contacts.get(i);
		} else {
			return null;
		}
	}

	//Avoid modifying array contents when you dont understand what you are doing...
	public ArrayList<Contact> getContacts() {
		return contacts;
	}

	/**
	 * Converts a displayed row index into a contact index by stepping over the extra rows. With
	 * several contacts of the simple or address type, i=3 gives 2 and i=7 gives 5. For yellow
	 * pages or business, i=6 gives 4. Returns null when the shifted index is past the end.
	 */
	public Contact getDisplayedContact(int i) {
		if(contacts == null) {
			return null;
		}
		if(type == LISTING_SIMPLE || type == LISTING_ADDRESS) {
			if(contacts.size() == 1) {
				// With one contact, the extra row is at position 1, so i=2 shifts to 1 and returns
				// null.
				if(i >= 1) i--;
			} else {
				if(i >= 2) i--;
				if(i >= 6) i--;
			}
			if(contacts.size() <= i) {
				return null;
			}
			return contacts.get(i);
		} else if(type == LISTING_YELLOW_PAGES || type == LISTING_BUSINESS) {
			if(i >= 1) i--;
			if(i >= 5) i--;
			if(contacts.size() <= i) {
				return null;
			}
			return contacts.get(i);
		} else {
			return null;
		}
	}

	//Returns number of objects
	public int size() {
		if(type == LISTING_ADDRESS) {
			if(addresses == null) {
				return 0;
			}
			return addresses.size();
		} else {
			if(contacts == null) {
				return 0;
			}
			return contacts.size();
		}
	}

	//Returns total index count for displaying in list
	public int displaySize() {
		// Counts rows including the extra ones. Seven simple contacts give 9 rows, one simple
		// contact gives 2, and three yellow pages contacts give 4. The address type counts
		// addresses with no extra rows.
		if(type == LISTING_SIMPLE || type == LISTING_YELLOW_PAGES || type == LISTING_BUSINESS) {
			if(contacts == null) {
				return 0;
			}
			int size = contacts.size();
			if(type == LISTING_SIMPLE) {
				if(contacts.size() == 1) {
					if(size >= 1) size += 1;
				} else {
					if(size >= 6) size += 2;
					else if(size >= 2) size += 1;
				}
			} else {
				if(size >= 5) size += 2;
				else if(size >= 1) size += 1;
			}
			return size;
		} else if(type == LISTING_ADDRESS) {
			if(addresses == null) {
				return 0;
			}
			return addresses.size();
		} else {
			return 0;
		}
	}

	public byte getType() {
		return type;
	}

	/**
	 * The contacts list wins when it exists, even if it is empty, so addresses are then ignored.
	 * Entries without a coordinate are left out. Returns null only when both lists are null.
	 */
	public ArrayList<SearchResult> toSearchResults() {
		if(contacts != null) {
			ArrayList<SearchResult> results = new ArrayList<SearchResult>();
			for(Contact contact:contacts) {
				if(contact.hasCoordinate()) {
					SearchResult res = new SearchResult();
					res.copyFrom(contact.getCoordinate());
					res.setName(contact.getDisplayName());
					res.setContact(contact);
					results.add(res);
				}
			}
			return results;
		} else if(addresses != null) {
			ArrayList<SearchResult> results = new ArrayList<SearchResult>();
			for(DirectoryAddress address:addresses) {
				if(address.hasCoordinate()) {
					SearchResult res = new SearchResult();
					res.copyFrom(address.getCoordinate());
					res.setName(address.getFullAddress());
					res.setAddress(address);
					results.add(res);
				}
			}
			return results;
		} else {
			return null;
		}
	}

	/**
	 * Counts contacts that are neither header nor footer. Returns 0 when no list exists.
	 */
	public int countActive() {
		if(contacts == null) {
			return 0;
		}
		int count = 0;
		for(Contact con:contacts) {
			if(!con.isFooter() && !con.isHeader()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Marks the extra row positions that displaySize() adds and getDisplayedContact() steps over.
	 * For several simple contacts these are 2 and 6. For yellow pages or business they are 1 and
	 * 5.
	 */
	public boolean isSpecialIndex(int index) {
		if(type == LISTING_SIMPLE) {
			if(contacts.size() == 1) {
				return index == 1;
			} else {
				return index == 2 || index == 6;
			}
		} else if(type == LISTING_YELLOW_PAGES || type == LISTING_BUSINESS) {
			return index == 1 || index == 5;
		} else {
			return false;
		}
	}

	public boolean isSimpleType() {
		return type == ListingSet.LISTING_SIMPLE || type == ListingSet.LISTING_YELLOW_PAGES || type == ListingSet.LISTING_BUSINESS;
	}

	/**
	 * Reports at most once: reported is set even when there are no contacts, so later calls do
	 * nothing.
	 */
	public void reportContacts() {
		if(!reported && contacts != null) {
			for(Contact c:contacts) {
				// Headers, footers and contacts with a zero id are not reported.
				if(!c.isHeaderOrFooter() && c.hasNonZeroId()) {
					Analytics.addStatistic(1, c.getId());
				}
			}
		}
		reported = true;
	}

	public void copyContactsTo(ListingSet newSet) {
		// Appends to newSet without clearing it. The bound is the contact count, also for the
		// address type, whose size() counts addresses.
		for(int i=0,size=(contacts == null) ? 0 : contacts.size();i<size;i++) {
			newSet.addContact(getContactAt(i));
		}
	}

	/**
	 * Entries are appended to the existing lists without clearing them. Contacts that fail to read
	 * or are footers are skipped. An exception stops parsing, but entries already added are kept.
	 */
	public boolean parseFromJson(JSONObject json) {
		try {
			JSONArray array;
			if(!json.isNull("Contacts")) {
				array = json.getJSONArray("Contacts");
				for(int i = 0, size = array.length();i < size;i++) {
					JSONObject cur = array.getJSONObject(i);
					Contact con = new Contact();
					if(con.readFromJson(cur) && !con.isFooter()) {
						addContact(con);
					}
				}
			}
			if(!json.isNull("Addresses")) {
				array = json.getJSONArray("Addresses");
				for(int i = 0, size = array.length();i < size;i++) {
					JSONObject cur = array.getJSONObject(i);
					DirectoryAddress address = new DirectoryAddress((byte) 2);
					if(address.readFromJson(cur)) {
						addAddress(address);
					}
				}
			}
		} catch(Exception e) {
			AppLogger.logException("Feil oppstod ved lesing fra server: ("+ListingSet.class.getSimpleName()+") ", e);
			return false;
		}
		return true;
	}

	/**
	 * Paging applies only to contact types. It requires the expandable flag and an entry count
	 * from 20 to 99, so 19 or 100 entries give false.
	 */
	public boolean canLoadMore() {
		if(type == -1 || type == ListingSet.LISTING_ADDRESS) {
			return false;
		}
		int size = size();
		return expandable && size < 100 && size >= 20;
	}
	
	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}
}
