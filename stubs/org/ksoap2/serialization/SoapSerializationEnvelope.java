// Stand-in for the ksoap2 library's SoapSerializationEnvelope: writes bodyOut (a SoapObject) as the
// body element with one child element per property, and reads the reply's body element into bodyIn.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** true: the body element declares its namespace as the default, so the properties are in it too. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	@Override
	protected void writeBody(XmlSerializer xml) throws IOException {
		SoapObject body = (SoapObject) bodyOut;
		String ns = dotNet ? body.namespace : "";
		if (dotNet) {
			xml.setPrefix("", body.namespace);
		}
		xml.startTag(body.namespace, body.name);
		for (int i = 0; i < body.names.size(); i++) {
			Object value = body.values.get(i);
			// No xsi:type attribute is written on the property. ksoap2 itself, whose implicitTypes
			// is false by default, writes a type on each property.
			xml.startTag(ns, body.names.get(i));
			if (value == null) {
				xml.attribute(XSI, "nil", "true");
			} else {
				xml.text(value.toString());
			}
			xml.endTag(ns, body.names.get(i));
		}
		xml.endTag(body.namespace, body.name);
	}

	@Override
	protected void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapObject in = new SoapObject(p.getNamespace(), p.getName());
		read(p, in);
		bodyIn = in;
	}

	/** Adds each child element of the current element to obj; returns the element's own text. */
	private static String read(XmlPullParser p, SoapObject obj) throws IOException, XmlPullParserException {
		StringBuilder text = new StringBuilder();
		for (int type = p.next(); type != XmlPullParser.END_TAG; type = p.next()) {
			if (type == XmlPullParser.START_TAG) {
				boolean nil = "true".equals(p.getAttributeValue(XSI, "nil"));
				SoapObject child = new SoapObject(p.getNamespace(), p.getName());
				String childText = read(p, child);
				obj.addProperty(child.name, child.getPropertyCount() > 0 ? child : nil ? null : childText);
			} else if (type == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (type == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of reply", p, null);
			}
		}
		return text.toString();
	}
}
