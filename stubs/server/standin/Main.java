// Stand-in (stubs/server): one small HTTP and HTTPS server on ports 80 and 443 that answers every
// server the app names (listing search proxy, listing provider and hijack lookup, salesperson list,
// map capabilities, tiles and usage log, route planner, static maps, listing media), from
// stubs/server/listings.json. Started by stubs/standin.sh, which says how to use it.
//
// Usage: java standin.Main <work dir> <listings.json> [pid to live with]
// It makes a key pair for all the hosts (keytool) and a trust store in the work dir, binds the first
// free loopback address of 127.0.0.1, 127.0.0.2, ... on both ports, then writes <work dir>/hosts
// mapping every host to that address (the JVM's -Djdk.net.hosts.file). With a pid it ends when that
// process ends.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Main {
	static final List<String> HOSTS = List.of("proxy-a.search.example", "service.listings.example", "service.example",
			"www.mapservice.example", "services.example", "www.webatlas.no", "tsadm.webatlas.no", "media.listings.example");
	static final String PASSWORD = "standin";

	/** One answer: status, content type and body. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		private Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply bytes(int status, String type, byte[] body) {
			return new Reply(status, type, body);
		}

		static Reply json(Object value) {
			return bytes(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
		}

		static Reply image(byte[] body, String format) {
			return bytes(200, format.equals("png") ? "image/png" : "image/jpeg", body);
		}

		static Reply status(int status, String text) {
			return bytes(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private final Listings listings;
	private final Maps maps;

	private Main(Map<String, Object> data) {
		listings = new Listings(data);
		maps = new Maps(data);
	}

	static Map<String, String> params(String rawQuery) {
		Map<String, String> p = new HashMap<>();
		if (rawQuery != null)
			for (String kv : rawQuery.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0)
					p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return p;
	}

	/** Picks the service by host and path. */
	Reply answer(String host, String method, String path, Map<String, String> p, String body) {
		switch (host) {
		case "proxy-a.search.example":
			if (!path.equals("/search.aspx"))
				break;
			if (method.equals("POST") && !body.isEmpty())
				statistics(body);
			switch (p.getOrDefault("cmd", "")) {
			case "q": return listings.search(p);
			case "l": return listings.lookup(p);
			case "n": return listings.numberLookup(p);
			case "p": return listings.proximity(p);
			}
			return Reply.status(400, "cmd must be q, l, n or p");
		case "service.listings.example":
			if (path.equals("/ListingProvider/Hijack/"))
				return listings.hijack(p);
			break;
		case "service.example":
			if (path.equals("/get_sl.aspx"))
				return listings.salespersons();
			break;
		case "www.mapservice.example":
			if (path.equals("/wacloud/servicerepository/CatalogueService.svc/json/GetCapabilities"))
				return maps.capabilities(p);
			if (path.equals("/wacloud/servicerepository/Combine.aspx"))
				return maps.tile(p);
			break;
		case "services.example":
			if (path.equals("/weblog/Log2.aspx") && p.containsKey("CUSTOMER"))
				return Reply.status(200, "OK");
			break;
		case "www.webatlas.no":
			if (path.equals("/Ferd-2012-03-30/RoutePlannerService.svc/json/GetRoute"))
				return maps.route(p);
			break;
		case "tsadm.webatlas.no":
			if (path.equals("/staticmaps1/.maphandler"))
				return maps.staticMap(p);
			break;
		case "media.listings.example":
			return listings.media(path);
		}
		return Reply.status(404, "not found: " + host + path);
	}

	/** The statistics JSON a search may carry as its POST body: read and logged, then the search goes on. */
	@SuppressWarnings("unchecked")
	private static void statistics(String body) {
		try {
			Object logs = ((Map<String, Object>) Json.parse(body)).get("logs");
			System.out.println("standin: statistics with " + (logs instanceof List ? ((List<?>) logs).size() : 0) + " events");
		} catch (RuntimeException e) {
			System.out.println("standin: unreadable statistics body: " + e.getMessage());
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try (InputStream in = ex.getRequestBody()) {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			r = answer(host, ex.getRequestMethod(), ex.getRequestURI().getPath(), params(ex.getRequestURI().getRawQuery()), body);
		} catch (RuntimeException e) {
			r = Reply.status(400, "bad request: " + e);
		}
		System.out.println("standin: " + r.status + " " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(r.body);
		}
	}

	/** A key pair for every host (made with keytool when missing or for other hosts) and a trust store with its certificate. */
	private static SSLContext keys(Path dir) throws Exception {
		Path store = dir.resolve("server.p12"), trust = dir.resolve("truststore.p12"), stamp = dir.resolve("server.hosts");
		String san = "SAN=dns:" + String.join(",dns:", HOSTS);
		if (!Files.exists(store) || !Files.exists(trust) || !Files.exists(stamp) || !Files.readString(stamp).equals(san)) {
			Files.deleteIfExists(store);
			Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
					"-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=standin",
					"-ext", san, "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD)
					.inheritIO().start();
			if (p.waitFor() != 0)
				throw new IOException("keytool failed");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(store)) {
				ks.load(in, PASSWORD.toCharArray());
			}
			KeyStore ts = KeyStore.getInstance("PKCS12");
			ts.load(null, null);
			ts.setCertificateEntry("standin", ks.getCertificate("standin"));
			try (OutputStream out = Files.newOutputStream(trust)) {
				ts.store(out, PASSWORD.toCharArray());
			}
			Files.writeString(stamp, san);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(store)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: java standin.Main <work dir> <listings.json> [pid to live with]");
			System.exit(2);
		}
		Path dir = Path.of(args[0]);
		Files.createDirectories(dir);
		Files.deleteIfExists(dir.resolve("hosts"));
		Main main = new Main((Map<String, Object>) Json.parse(Files.readString(Path.of(args[1]))));
		SSLContext ssl = keys(dir);
		HttpServer http = null;
		HttpsServer https = null;
		String address = null;
		IOException last = null;
		// Another build's stand-in may hold 127.0.0.1 already; each takes its own loopback address.
		for (int n = 1; n < 64 && address == null; n++) {
			InetAddress at = InetAddress.getByAddress(new byte[] { 127, 0, 0, (byte) n });
			try {
				http = HttpServer.create(new InetSocketAddress(at, 80), 50);
				https = HttpsServer.create(new InetSocketAddress(at, 443), 50);
				address = at.getHostAddress();
			} catch (IOException e) {
				last = e;
				if (http != null)
					http.stop(0);
				http = null;
			}
		}
		if (address == null)
			throw new IOException("no free loopback address for ports 80 and 443", last);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", main::handle);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		// The file replaces the system's resolver in the JVM that reads it, so this machine's own names stay on it too.
		StringBuilder hosts = new StringBuilder("127.0.0.1 localhost " + InetAddress.getLocalHost().getHostName() + "\n");
		for (String h : HOSTS)
			hosts.append(address).append(' ').append(h).append('\n');
		Path tmp = dir.resolve("hosts.tmp");
		Files.writeString(tmp, hosts);
		Files.move(tmp, dir.resolve("hosts"), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
		System.out.println("standin: serving on " + address + " ports 80 and 443. JVM options: -Djdk.net.hosts.file=" + dir.resolve("hosts")
				+ " -Djavax.net.ssl.trustStore=" + dir.resolve("truststore.p12") + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
		if (args.length > 2)
			ProcessHandle.of(Long.parseLong(args[2])).ifPresentOrElse(p -> p.onExit().thenRun(() -> System.exit(0)), () -> System.exit(0));
	}
}
