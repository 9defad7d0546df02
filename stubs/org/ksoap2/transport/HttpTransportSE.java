// Stand-in for the ksoap2 library's HTTP transport: POSTs the envelope to the url with
// HttpURLConnection and parses the reply into the envelope (util/HttpThread, util/GetPositionThread*).
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {
	private final String url;
	private final int timeout;

	/** timeout in ms, for both connecting and reading. */
	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/** Throws SoapFault (an IOException) when the reply is a SOAP Fault. */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		XmlSerializer xml = new KXmlSerializer();
		xml.setOutput(buf, "UTF-8");
		envelope.write(xml);
		xml.flush();
		byte[] request = buf.toByteArray();

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("SOAPAction", soapAction);
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();

			int status = conn.getResponseCode();
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			try {
				XmlPullParser p = new KXmlParser();
				p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				p.setInput(in, null);
				envelope.parse(p);
			} finally {
				in.close();
			}
			if (status / 100 != 2) {
				envelope.bodyIn = null;
				throw new IOException("HTTP " + status + " from " + url);
			}
		} finally {
			conn.disconnect();
		}
	}
}
