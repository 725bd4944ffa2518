// Stand-in for ksoap2-android (SoapObject); not the real library.
// An XML element with named properties in order; values are Strings (leaf text) or nested SoapObjects.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	private final String namespace;
	private final String name;
	final List<String> names = new ArrayList<>();
	/**
	 * Leaf values are plain Strings here, where ksoap2 gives SoapPrimitive objects.
	 */
	final List<Object> values = new ArrayList<>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public SoapObject addProperty(PropertyInfo property) {
		return addProperty(property.getName(), property.getValue());
	}

	SoapObject addProperty(String propertyName, Object value) {
		names.add(propertyName);
		values.add(value);
		return this;
	}

	public int getPropertyCount() {
		return values.size();
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	/** "" for an empty element, else name{prop=value; ...}. */
	@Override
	public String toString() {
		// An empty object gives an empty string here, while ksoap2 still prints name{}.
		if (values.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder(name).append('{');
		for (int i = 0; i < values.size(); i++)
			sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		return sb.append('}').toString();
	}
}
