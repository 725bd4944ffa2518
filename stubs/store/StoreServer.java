// Stand-in for the app's two store web hosts (the "AppDataAccessService.asmx" SOAP service answering
// GetAppsData, and the file downloads under /admin/apps/<package>/<folder>/<file>); not the real service.
// Serves a local folder laid out as root/<package>/<folder>/<file> on 127.0.0.1, reached as an HTTP proxy.
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StoreServer {
	private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String FILES_PREFIX = "/admin/apps/";

	private final File root;
	private final HttpServer server;
	private final ExecutorService executor;

	private StoreServer(File root, int port) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "StoreServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public static StoreServer start(File root, int port) throws IOException {
		return new StoreServer(root, port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Routes the JVM's plain-HTTP traffic through this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		System.clearProperty("http.nonProxyHosts");
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: StoreServer <root folder> [port]");
			System.exit(2);
		}
		StoreServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println(s.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if (path == null)
				send(ex, 404, "text/plain", bytes("Not found"));
			else if ("POST".equals(method) && path.endsWith("AppDataAccessService.asmx"))
				handleSoap(ex);
			else if ("GET".equals(method) && path.startsWith(FILES_PREFIX))
				handleFile(ex, path.substring(FILES_PREFIX.length()));
			else
				send(ex, 404, "text/plain", bytes("Not found"));
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", bytes("Server error: " + e));
		} finally {
			ex.close();
		}
	}

	private void handleFile(HttpExchange ex, String rest) throws IOException {
		// <package>/<folder>/<file>, or deeper (a theme's previews: <folder>/<theme>/<file>)
		String[] parts = rest.split("/", -1);
		File file = parts.length >= 3 ? root : null;
		for (int i = 0; file != null && i < parts.length; i++)
			file = validName(parts[i]) ? new File(file, parts[i]) : null;
		if (file != null) {
			file = file.getCanonicalFile();
			if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile())
				file = null;
		}
		if (file == null) {
			send(ex, 404, "text/plain", bytes("Not found"));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(file.getName());
		ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		long len = file.length();
		ex.sendResponseHeaders(200, len == 0 ? -1 : len);
		if (len > 0)
			try (OutputStream out = ex.getResponseBody()) {
				Files.copy(file.toPath(), out);
			}
	}

	private static boolean validName(String s) {
		return !s.isEmpty() && !s.equals(".") && !s.equals("..") && s.indexOf('/') < 0 && s.indexOf('\\') < 0
				&& s.indexOf('\0') < 0;
	}

	private void handleSoap(HttpExchange ex) throws IOException {
		Element op;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setExpandEntityReferences(false);
			try {
				f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception ignored) {
				// parser without this feature
			}
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(null);
			Document doc = b.parse(new ByteArrayInputStream(readAll(ex.getRequestBody())));
			Element body = child(doc.getDocumentElement(), ENV_NS, "Body");
			op = body == null ? null : firstElement(body);
		} catch (Exception e) {
			fault(ex, "Malformed SOAP request: " + e.getMessage());
			return;
		}
		if (op == null) {
			fault(ex, "No operation in the SOAP body");
			return;
		}
		if (!"GetAppsData".equals(op.getLocalName())) {
			fault(ex, "Unknown operation: " + op.getLocalName());
			return;
		}
		String pkg = text(child(op, null, "PackageId"));
		String folder = text(child(op, null, "FolderName"));
		if (pkg == null || pkg.isEmpty() || folder == null || folder.isEmpty()) {
			fault(ex, "GetAppsData needs PackageId and FolderName");
			return;
		}
		if (!validName(pkg) || !validName(folder)) {
			fault(ex, "Invalid PackageId or FolderName");
			return;
		}
		List<String> names = new ArrayList<>();
		File[] files = new File(new File(root, pkg), folder).listFiles();
		if (files != null)
			for (File file : files)
				if (file.isFile())
					names.add(file.getName());
		Collections.sort(names);
		StringBuilder sb = new StringBuilder("<GetAppsDataResponse xmlns=\"GetAppsData\"><GetAppsDataResult>");
		for (String n : names)
			sb.append("<string>").append(escape(n)).append("</string>");
		sb.append("</GetAppsDataResult></GetAppsDataResponse>");
		send(ex, 200, "text/xml; charset=utf-8", bytes(envelope(sb.toString())));
	}

	private static void fault(HttpExchange ex, String message) throws IOException {
		send(ex, 500, "text/xml; charset=utf-8", bytes(envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
				+ escape(message) + "</faultstring></soap:Fault>")));
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV_NS + "\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}

	/** First child element with this local name (and namespace, unless ns is null). */
	private static Element child(Element parent, String ns, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && localName.equals(n.getLocalName()) && (ns == null || ns.equals(n.getNamespaceURI())))
				return (Element) n;
		return null;
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	private static String text(Element e) {
		return e == null ? null : e.getTextContent().trim();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) != -1;)
			buf.write(b, 0, n);
		return buf.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
	}
}
