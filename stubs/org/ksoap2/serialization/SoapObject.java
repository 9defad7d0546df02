// Stand-in for the ksoap2 library's SoapObject: a named element with ordered properties. The app
// builds requests with it and reads replies from it (util/HttpThread, util/GetPositionThread*).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public int getPropertyCount() {
		return values.size();
	}

	/** A reply property is its element's text, or a SoapObject when the element has child elements. */
	public Object getProperty(int index) {
		// Element text comes back here as a plain String. ksoap2 itself returns a SoapPrimitive
		// for it, whose toString gives that text.
		return values.get(index);
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(name).append('{');
		for (int i = 0; i < names.size(); i++) {
			s.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		}
		return s.append('}').toString();
	}
}
