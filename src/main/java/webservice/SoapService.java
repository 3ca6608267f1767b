package webservice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import soap.SoapProperty;

/**
 * SOAP 1.1 client of a web service at url: call(method, properties) POSTs an envelope whose body holds
 * the method element (in namespace) with one child per property, with SOAPAction soapAction + method,
 * and returns the text of the reply's methodResult element.
 */
public class SoapService {

	public static final int TIMEOUT_MS = 60000;

	public String namespace;
	public String soapAction;
	public String url;

	public SoapService(String namespace, String soapAction, String url) {
		this.namespace = namespace;
		this.soapAction = soapAction;
		this.url = url;
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String unescape(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	/** The SOAP envelope of one call. */
	public String envelope(String method, SoapProperty[] properties) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"")
				.append(" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
				.append('<').append(method).append(" xmlns=\"").append(escape(namespace)).append("\">");
		if (properties != null) {
			for (SoapProperty p : properties) {
				sb.append('<').append(p.name).append('>').append(escape(p.value)).append("</").append(p.name).append('>');
			}
		}
		sb.append("</").append(method).append("></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	/**
	 * Calls method and returns its result text ("" when the reply has no result element). Throws when the
	 * service cannot be reached or answers with an HTTP error.
	 */
	public String call(String method, SoapProperty[] properties) throws Exception {
		return call(method, properties, null);
	}

	/** As call(method, properties), adding the request header name: value when given. */
	public String call(String method, SoapProperty[] properties, String[] header) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + method + "\"");
			if (header != null && header[1] != null && header[1].length() > 0) {
				conn.setRequestProperty(header[0], header[1]);
			}
			try (OutputStream out = conn.getOutputStream()) {
				out.write(envelope(method, properties).getBytes("UTF-8"));
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("SOAP " + method + ": HTTP " + code);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
			}
			Matcher m = Pattern.compile("<(?:\\w+:)?" + method + "Result(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + method + "Result>",
					Pattern.DOTALL).matcher(body.toString("UTF-8"));
			return m.find() ? unescape(m.group(1)) : "";
		} finally {
			conn.disconnect();
		}
	}
}
