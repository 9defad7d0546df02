// Stand-in for the ksoap2 library's SOAP fault: thrown by HttpTransportSE.call when the reply's
// Body holds a SOAP 1.1 Fault.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public final String faultcode;
	public final String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		// ksoap2's own SoapFault gives faultstring alone as its message, while this stub puts
		// faultcode in front of it.
		super(faultcode + ": " + faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
