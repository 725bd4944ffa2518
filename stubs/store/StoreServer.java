// Stand-in for the app's two store web hosts (the "AppDataAccessService.asmx" SOAP service answering
// GetAppsData, and the file downloads under /admin/apps/<package>/<folder>/<file>); not the real service.
// Serves a local folder laid out as root/<package>/<folder>/<file> on 127.0.0.1, reached as an HTTP proxy;
// HTTPS comes through CONNECT on a second port and is answered with a key made at first use by the JDK's keytool.
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StoreServer {
	private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String FILES_PREFIX = "/admin/apps/";
	/** The hosts that the app calls over HTTPS, named in this server's certificate. */
	private static final String[] TLS_HOSTS = { "apps.themeportal.example", "apps.fontstore.example" };
	private static SSLContext tlsContext;

	private final File root;
	private final HttpServer server, tlsServer;
	private final ServerSocket tunnel;
	private final ExecutorService executor;
	/** Each URL asked for, as the app wrote it: http://... through the proxy, https://... through the tunnel. */
	public final List<String> requestedUrls = Collections.synchronizedList(new ArrayList<>());

	private StoreServer(File root, int port) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "StoreServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", ex -> handle(ex, "http://"));
		server.start();
		// the tunnel hands what it decrypts to tlsServer
		tlsServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		tlsServer.setExecutor(executor);
		tlsServer.createContext("/", ex -> handle(ex, "https://"));
		tlsServer.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(this::acceptTunnels);
	}

	public static StoreServer start(File root, int port) throws IOException {
		return new StoreServer(root, port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public int getTlsPort() {
		return tunnel.getLocalPort();
	}

	public void stop() {
		close(tunnel);
		server.stop(0);
		tlsServer.stop(0);
		executor.shutdownNow();
	}

	/** Routes the JVM's HTTP and HTTPS traffic through this server, and trusts its certificate alone. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(getTlsPort()));
		System.clearProperty("http.nonProxyHosts");
		HttpsURLConnection.setDefaultSSLSocketFactory(tlsContext().getSocketFactory());
	}

	/** Takes the server side of a TLS handshake on a socket, as the store's hosts. */
	public static SSLSocket tls(Socket raw) throws IOException {
		SSLSocket s = (SSLSocket) tlsContext().getSocketFactory().createSocket(raw, null, raw.getPort(), true);
		s.setUseClientMode(false);
		return s;
	}

	private static synchronized SSLContext tlsContext() {
		if (tlsContext == null)
			try {
				char[] pass = "stand-in".toCharArray();
				File file = File.createTempFile("store", ".p12");
				file.delete();
				file.deleteOnExit();
				Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
						"-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", new String(pass),
						"-alias", "store", "-keyalg", "EC", "-dname", "CN=store stand-in",
						"-ext", "SAN=dns:" + String.join(",dns:", TLS_HOSTS)).redirectErrorStream(true).start();
				keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
				if (keytool.waitFor() != 0)
					throw new IOException("keytool failed");
				KeyStore keys = KeyStore.getInstance("PKCS12"), trusted = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(file)) {
					keys.load(in, pass);
				}
				trusted.load(null, null);
				trusted.setCertificateEntry("store", keys.getCertificate("store"));
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keys, pass);
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(trusted);
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
				tlsContext = context;
			} catch (Exception e) {
				throw new IllegalStateException("No TLS key for the store stand-in", e);
			}
		return tlsContext;
	}

	private void acceptTunnels() {
		while (!tunnel.isClosed())
			try {
				Socket client = tunnel.accept();
				daemon(() -> openTunnel(client));
			} catch (IOException e) {
				// closed by stop()
			}
	}

	/** Answers a CONNECT, then speaks TLS as the named host and hands the requests inside to tlsServer. */
	private void openTunnel(Socket client) {
		try {
			InputStream in = client.getInputStream();
			StringBuilder head = new StringBuilder();
			while (!head.toString().endsWith("\r\n\r\n")) {
				int c = in.read();
				if (c < 0)
					throw new IOException("Closed in the request's head");
				head.append((char) c);
			}
			if (!head.toString().startsWith("CONNECT ")) {
				client.getOutputStream().write(bytes("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n"));
				close(client);
				return;
			}
			client.getOutputStream().write(bytes("HTTP/1.1 200 Connection established\r\n\r\n"));
			Socket secure = tls(client), plain = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort());
			daemon(() -> pipe(plain, secure));
			pipe(secure, plain);
		} catch (IOException e) {
			close(client);
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// the other side closed
		}
		close(from);
		close(to);
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "StoreServer tunnel");
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: StoreServer <root folder> [port]");
			System.exit(2);
		}
		StoreServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("http proxy port " + s.getPort() + ", https proxy port " + s.getTlsPort());
	}

	private void handle(HttpExchange ex, String scheme) throws IOException {
		try {
			requestedUrls.add(ex.getRequestURI().isAbsolute() ? ex.getRequestURI().toString()
					: scheme + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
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
