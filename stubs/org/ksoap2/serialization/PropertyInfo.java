// Stand-in for ksoap2-android (PropertyInfo); not the real library. A named request parameter.
package org.ksoap2.serialization;

public class PropertyInfo {
	private String name;
	private Object value;

	public PropertyInfo() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
