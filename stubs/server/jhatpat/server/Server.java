// Stand-in for the app's backend (the PHP scripts named in ServerUtility.HostUrl): an HTTPS server on
// localhost that answers /webservice/<script>.php from Backend and serves stored uploads under /files/.
// The key store (localhost.jks, password "jhatpat", CN=localhost, SAN localhost and 127.0.0.1) and the
// seed data (seed.json) sit beside this source in stubs/server; clients trust the key store through
// javax.net.ssl.trustStore.
package jhatpat.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

public class Server {

	/** Folder holding localhost.jks and seed.json; relative to the working directory (the project root). */
	static final String DIR = System.getProperty("jhatpat.server.dir", "stubs/server");
	static final char[] PASSWORD = "jhatpat".toCharArray();

	private final Backend backend;
	private final Path files;
	private int fileCount;

	private final Http http;

	private Server(int port) throws IOException {
		http = new Http(port);
		String seed = new String(Files.readAllBytes(Paths.get(DIR, "seed.json")), StandardCharsets.UTF_8);
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>) Json.parse(seed);
		backend = new Backend(data);
		files = Files.createTempDirectory("jhatpat-files");
	}

	/** Starts the server on the port (0 = a free one) over HTTPS with the stubs key store. */
	public static Server start(int port) throws IOException {
		Server server = new Server(port);
		try (InputStream in = new FileInputStream(new File(DIR, "localhost.jks"))) {
			KeyStore keys = KeyStore.getInstance("JKS");
			keys.load(in, PASSWORD);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, PASSWORD);
			server.http.makeSecure(NanoHTTPD.makeSSLSocketFactory(keys, kmf), null);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		server.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		return server;
	}

	public int port() {
		return http.getListeningPort();
	}

	public void stop() {
		http.stop();
	}

	public String baseUrl() {
		return "https://localhost:" + port() + "/webservice/";
	}

	public static void main(String[] args) throws Exception {
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
		System.out.println(server.baseUrl());
		Thread.currentThread().join();
	}

	private class Http extends NanoHTTPD {
		Http(int port) {
			super("127.0.0.1", port);
		}

		@Override
		public Response serve(IHTTPSession session) {
			return Server.this.serve(session);
		}
	}

	private Response serve(IHTTPSession session) {
		String uri = session.getUri();
		try {
			if (uri.startsWith("/files/")) {
				return file(uri.substring("/files/".length()));
			}
			if (!uri.startsWith("/webservice/") || !uri.endsWith(".php")) {
				return json(Response.Status.NOT_FOUND, Backend.reply("false", "Not found"));
			}
			Map<String, String> temp = new TreeMap<>();
			if (session.getMethod() == NanoHTTPD.Method.POST) {
				// Text parts and bodies without a charset are read as UTF-8 (NanoHTTPD's default is US-ASCII).
				session.getHeaders().computeIfPresent("content-type",
						(k, v) -> v.toLowerCase().contains("charset") ? v : v + "; charset=UTF-8");
				session.parseBody(temp);
			}
			Backend.Req req = new Backend.Req();
			for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
				List<String> values = e.getValue();
				// A repeated field counts with its last value, as PHP reads it.
				req.params.put(e.getKey(), values.isEmpty() ? "" : values.get(values.size() - 1));
			}
			// NanoHTTPD names the second file part "attachment1"; files keep their part's base name.
			for (Map.Entry<String, String> e : new TreeMap<>(temp).entrySet()) {
				if (e.getKey().equals("postData")) continue;
				String original = req.params.getOrDefault(e.getKey(), "");
				req.files.computeIfAbsent(e.getKey().replaceAll("\\d+$", ""), k -> new ArrayList<>())
						.add(store(Paths.get(e.getValue()), original));
			}
			String script = uri.substring("/webservice/".length(), uri.length() - ".php".length());
			Map<String, Object> reply = backend.handle(script, req);
			return reply == null ? json(Response.Status.NOT_FOUND, Backend.reply("false", "Unknown script " + script))
					: json(Response.Status.OK, reply);
		} catch (Exception e) {
			e.printStackTrace();
			return json(Response.Status.INTERNAL_ERROR, Backend.reply("false", e.toString()));
		}
	}

	/** Copies an uploaded temp file into the store under a unique name with a single dot. */
	private synchronized Backend.Stored store(Path temp, String original) throws IOException {
		int dot = original.lastIndexOf('.');
		String ext = dot < 0 ? "" : original.substring(dot + 1).toLowerCase().replaceAll("[^a-z0-9]", "");
		String stem = (dot < 0 ? original : original.substring(0, dot)).replaceAll("[^A-Za-z0-9_-]", "_");
		String name = (++fileCount) + "-" + stem + (ext.isEmpty() ? "" : "." + ext);
		Files.copy(temp, files.resolve(name), StandardCopyOption.REPLACE_EXISTING);
		return new Backend.Stored(name, "https://localhost:" + port() + "/files/" + name, ext);
	}

	private Response file(String name) throws IOException {
		Path f = files.resolve(name).normalize();
		if (!f.getParent().equals(files) || !Files.isRegularFile(f)) {
			return json(Response.Status.NOT_FOUND, Backend.reply("false", "No such file"));
		}
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, NanoHTTPD.getMimeTypeForFile(name),
				Files.newInputStream(f), Files.size(f));
	}

	private static Response json(Response.Status status, Map<String, Object> body) {
		return NanoHTTPD.newFixedLengthResponse(status, "application/json; charset=utf-8", Json.write(body));
	}
}
