// Stand-in for the ksoap2 library's SOAP envelope: written from the app's callers (util/HttpThread,
// util/GetPositionThread*). Writes a SOAP 1.1 envelope with the header elements and reads the reply.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {
	/**
	 * The version given to the constructor is ignored here. In ksoap2 itself, VER10 switches the
	 * xsi and xsd namespaces to the 1999 XML Schema ones.
	 */
	public static final int VER10 = 100;
	public static final int VER11 = 110;
	protected static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	protected static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public Object bodyOut;
	/** The reply's body element; stays null when no reply was read or the reply was a fault. */
	public Object bodyIn;
	public Element[] headerOut;

	/** Both versions write and read the same SOAP 1.1 envelope. */
	public SoapEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void write(XmlSerializer xml) throws IOException {
		xml.setPrefix("i", XSI);
		xml.setPrefix("v", ENV);
		xml.startTag(ENV, "Envelope");
		if (headerOut != null) {
			xml.startTag(ENV, "Header");
			for (Element e : headerOut) {
				e.write(xml);
			}
			xml.endTag(ENV, "Header");
		}
		xml.startTag(ENV, "Body");
		writeBody(xml);
		xml.endTag(ENV, "Body");
		xml.endTag(ENV, "Envelope");
	}

	/** Reads Envelope, skips Header, and hands the Body's first element to parseBody; a Fault is thrown. */
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV, "Envelope");
		p.nextTag();
		if (ENV.equals(p.getNamespace()) && "Header".equals(p.getName())) {
			readText(p);
			p.nextTag();
		}
		p.require(XmlPullParser.START_TAG, ENV, "Body");
		if (p.nextTag() == XmlPullParser.END_TAG) {
			return;
		}
		if (ENV.equals(p.getNamespace()) && "Fault".equals(p.getName())) {
			// Only faultcode and faultstring are kept. ksoap2's own SoapFault also reads
			// faultactor and the detail element, which this stub skips.
			String code = null, string = null;
			while (p.nextTag() == XmlPullParser.START_TAG) {
				String name = p.getName();
				String text = readText(p);
				if (name.equals("faultcode")) {
					code = text;
				} else if (name.equals("faultstring")) {
					string = text;
				}
			}
			throw new SoapFault(code, string);
		}
		parseBody(p);
	}

	protected abstract void writeBody(XmlSerializer xml) throws IOException;

	/** Called on the START_TAG of the body element; leaves the parser on its END_TAG. */
	protected abstract void parseBody(XmlPullParser p) throws IOException, XmlPullParserException;

	/** All text below the current START_TAG; leaves the parser on the matching END_TAG. */
	protected static String readText(XmlPullParser p) throws IOException, XmlPullParserException {
		StringBuilder text = new StringBuilder();
		for (int depth = 1; depth > 0;) {
			switch (p.next()) {
			case XmlPullParser.START_TAG:
				depth++;
				break;
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.TEXT:
				text.append(p.getText());
				break;
			case XmlPullParser.END_DOCUMENT:
				throw new XmlPullParserException("unexpected end of reply", p, null);
			}
		}
		return text.toString();
	}
}
