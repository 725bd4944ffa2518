// Stand-in for ksoap2-android (SoapSerializationEnvelope); not the real library. SOAP 1.1 only:
// writes the request envelope and parses the reply into SoapObjects / Strings or a SoapFault.
package org.ksoap2.serialization;

import android.util.Xml;
import java.io.IOException;
import java.io.InputStream;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope {
	static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	public boolean dotNet;
	private final int version;
	private SoapObject bodyOut;
	private SoapObject bodyIn;
	private SoapFault fault;

	public SoapSerializationEnvelope(int version) {
		// The version is kept but never read; ksoap2 uses it to pick the envelope namespace, which
		// here is always the SOAP 1.1 one.
		this.version = version;
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	/** Property 0 of the received body object (the "...Result"), or null; throws the received fault. */
	public Object getResponse() throws SoapFault {
		if (fault != null)
			throw fault;
		// With more than one property, ksoap2 returns all of them in a Vector; here only the first
		// comes back.
		return bodyIn == null || bodyIn.getPropertyCount() == 0 ? null : bodyIn.getProperty(0);
	}

	/** True when the last parsed reply was a SOAP fault. */
	public boolean hasFault() {
		return fault != null;
	}

	/** The request envelope as XML text (used by the transport). */
	public String toRequestXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"").append(ENV_NS)
				.append("\"><soap:Body>");
		if (bodyOut != null) {
			sb.append('<').append(bodyOut.getName());
			if (bodyOut.getNamespace() != null)
				sb.append(" xmlns=\"").append(escape(bodyOut.getNamespace())).append('"');
			sb.append('>');
			writeChildren(sb, bodyOut);
			sb.append("</").append(bodyOut.getName()).append('>');
		}
		return sb.append("</soap:Body></soap:Envelope>").toString();
	}

	private void writeChildren(StringBuilder sb, SoapObject obj) {
		for (int i = 0; i < obj.values.size(); i++) {
			String n = obj.names.get(i);
			Object v = obj.values.get(i);
			sb.append('<').append(n);
			// Unlike ksoap2 by default, no xsi:type attribute is written on a property.
			if (!dotNet)
				sb.append(" xmlns=\"\"");
			if (v == null) {
				sb.append(" xsi:nil=\"true\" />");
				continue;
			}
			sb.append('>');
			if (v instanceof SoapObject)
				writeChildren(sb, (SoapObject) v);
			else
				sb.append(escape(v.toString()));
			sb.append("</").append(n).append('>');
		}
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Parses a reply envelope (used by the transport); replaces any earlier reply. */
	public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
		bodyIn = null;
		fault = null;
		XmlPullParser p = Xml.newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV_NS, "Envelope");
		while (p.nextTag() == XmlPullParser.START_TAG) {
			if (ENV_NS.equals(p.getNamespace()) && "Body".equals(p.getName()))
				parseBody(p);
			else
				skip(p);
		}
	}

	/** Clears any earlier reply (used by the transport before a call). */
	public void reset() {
		bodyIn = null;
		fault = null;
	}

	private void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
		while (p.nextTag() == XmlPullParser.START_TAG) {
			if (bodyIn != null || fault != null) {
				skip(p);
			} else if (ENV_NS.equals(p.getNamespace()) && "Fault".equals(p.getName())) {
				String code = null, string = null;
				while (p.nextTag() == XmlPullParser.START_TAG) {
					String n = p.getName();
					Object v = readElement(p);
					if ("faultcode".equals(n))
						code = v.toString();
					else if ("faultstring".equals(n))
						string = v.toString();
				}
				// Only faultcode and faultstring are read; ksoap2 also keeps faultactor and
				// detail.
				fault = new SoapFault(code, string);
			} else {
				String ns = p.getNamespace(), n = p.getName();
				Object v = readElement(p);
				bodyIn = v instanceof SoapObject ? (SoapObject) v : new SoapObject(ns, n).addProperty(n, v);
			}
		}
	}

	/** At a START_TAG: returns a SoapObject (element children or empty element) or the leaf's text. */
	private static Object readElement(XmlPullParser p) throws IOException, XmlPullParserException {
		String ns = p.getNamespace(), name = p.getName();
		SoapObject obj = null;
		StringBuilder text = new StringBuilder();
		for (int ev = p.next(); ev != XmlPullParser.END_TAG; ev = p.next()) {
			if (ev == XmlPullParser.START_TAG) {
				if (obj == null)
					obj = new SoapObject(ns, name);
				String childName = p.getName();
				obj.addProperty(childName, readElement(p));
			} else if (ev == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (ev == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
		if (obj != null)
			return obj;
		return text.toString().trim().isEmpty() ? new SoapObject(ns, name) : text.toString();
	}

	private static void skip(XmlPullParser p) throws IOException, XmlPullParserException {
		for (int depth = 1; depth > 0;) {
			int ev = p.next();
			if (ev == XmlPullParser.START_TAG)
				depth++;
			else if (ev == XmlPullParser.END_TAG)
				depth--;
			else if (ev == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("unexpected end of document");
		}
	}
}
