/*
 * Fields are package-private, with getters for name and number only, so other packages can read
 * just those two values.
 */
package harry.lib.contacts.adapter;

/**
 * A phone contact: name, number with its separators stripped, and the provider's phone type.
 */
public class ContactInfo {
	String name, phoneNumber;
	int type;

	public ContactInfo(String name, String phoneNumber, int type) {
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
