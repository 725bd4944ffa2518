// Stand-in for ksoap2-android (HttpTransportSE); not the real library.
// Posts a SOAP 1.1 envelope over java.net.HttpURLConnection and parses the reply into the envelope.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	private static final int TIMEOUT_MS = 20000;
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		envelope.reset();
		byte[] request = envelope.toRequestXml().getBytes(StandardCharsets.UTF_8);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// Quotes are added here; ksoap2 sends the action as given.
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(request.length);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(request);
			}
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			byte[] reply = in == null ? new byte[0] : readAll(in);
			if (code == HttpURLConnection.HTTP_OK) {
				envelope.parseResponse(new ByteArrayInputStream(reply));
				return;
			}
			try {
				envelope.parseResponse(new ByteArrayInputStream(reply));
			} catch (IOException | XmlPullParserException | RuntimeException e) {
				envelope.reset();
			}
			if (!envelope.hasFault()) {
				envelope.reset();
				// Plain IOException here; ksoap2 throws its HttpResponseException, which also
				// carries the status code.
				throw new IOException("HTTP request failed, HTTP status: " + code + " " + conn.getResponseMessage());
			}
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = is.read(b)) != -1;)
				buf.write(b, 0, n);
			return buf.toByteArray();
		}
	}
}
