/*
 * Runs HttpAccess requests against a ContentServerStub whose replies contain "key=value" lines
 * describing the request, which the line helper picks out. Class setup writes a per-host and a
 * general property file into a temporary folder. It then points the http-prop-dir system property
 * at that folder before any request is made. The tests cover GET with a HostConfig or a full URL,
 * form, multipart and raw POST bodies, proxy authentication through a local HttpServer, and
 * per-route connection limits. They also cover login sessions with cookies, the thread-safe
 * wrapper and date parsing.
 */
package com.ralbevex.cs.core.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ralbevex.cs.core.http.util.CookieHelper;
import com.ralbevex.cs.core.http.util.DateHelper;
import com.ralbevex.cs.stub.ContentServerStub;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.routing.HttpRoute;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class HttpAccessTest {
	private static ContentServerStub server;
	private static HostConfig host;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@ClassRule
	public static TemporaryFolder propDir = new TemporaryFolder();

	/**
	 * Per-host request parameters are read from the http-prop-dir folder; this JVM is the test's own.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		server = new ContentServerStub();
		host = new HostConfig("http", "127.0.0.1", server.getPort());
		// The file name starts with "get" and joins the scheme, host and port, so it matches GETs
		// to this stub only. It sets the user agent that getWithOnlyAUrl expects.
		Files.write(new File(propDir.getRoot(), "get-http-127.0.0.1-" + server.getPort() + ".properties").toPath(),
				"http.useragent=PerHostAgent\n".getBytes(StandardCharsets.ISO_8859_1));
		// The value form ${scheme;host;port;limit} gives one route its own connection limit, here
		// 4 connections to the stub.
		Files.write(new File(propDir.getRoot(), "httpaccess.properties").toPath(),
				("http.conn-manager.max-per-route=${http;127.0.0.1;" + server.getPort() + ";4}\n")
						.getBytes(StandardCharsets.ISO_8859_1));
		// The property is set after both files are written, and stopServer clears it so other
		// classes in this JVM do not read the folder.
		System.setProperty("http-prop-dir", propDir.getRoot().getPath());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("http-prop-dir");
	}

	private static Get get(String url) {
		Get get = new Get();
		get.setUrl(url);
		return get;
	}

	private static Post post(String url) {
		Post post = new Post();
		post.setUrl(url);
		return post;
	}

	/**
	 * Returns the text after "key=" on the first matching line, or null when no line matches.
	 * Lines are split on "\n" only.
	 */
	private static String line(String body, String key) {
		for (String line : body.split("\n")) {
			if (line.startsWith(key + "=")) {
				return line.substring(key.length() + 1);
			}
		}
		return null;
	}

	@Test
	public void getWithHostConfig() throws Exception {
		String body = new HttpAccess(host).execute(get("/cs/ContentServer?pagename=Home")).getResponseBodyAsString();
		assertEquals("GET", line(body, "method"));
		assertEquals("/cs/ContentServer", line(body, "path"));
		assertEquals("pagename=Home", line(body, "query"));
	}

	@Test
	public void getWithOnlyAUrl() throws Exception {
		// With a null HostConfig, the absolute URL supplies the scheme, host and port. The
		// per-host property file still applies because its host and port match.
		Response res = new HttpAccess(null).execute(get("http://127.0.0.1:" + server.getPort() + "/x?a=1"));
		assertEquals(200, res.getStatusCode());
		String body = res.getResponseBodyAsString();
		assertEquals("/x", line(body, "path"));
		assertEquals("a=1", line(body, "query"));
		assertEquals("PerHostAgent", line(body, "header.User-agent"));
	}

	@Test
	public void executeWithoutHostFails() {
		// With neither a HostConfig nor an absolute URL, execute fails with HttpAccessException.
		assertThrows(HttpAccessException.class, () -> new HttpAccess(null).execute(new Get()));
	}

	@Test
	public void postOfFormFieldsReadAsStringThenBytes() throws Exception {
		Post post = post("/cs/form");
		post.addParameter("a", "1");
		// The two values of "a" arrive as two fields in the order they were added. The non-ASCII
		// value of "b" comes back intact. Reading the body as a string and then as bytes gives
		// that string's UTF-8 encoding, so the body can be read again in another form.
		post.addParameter("a", "2");
		post.addParameter("b", "gr\u00fc\u00df");
		Response res = new HttpAccess(host).execute(post);
		String body = res.getResponseBodyAsString();
		assertEquals("POST", line(body, "method"));
		assertTrue(body.contains("field.a=1\nfield.a=2\n"));
		assertEquals("gr\u00fc\u00df", line(body, "field.b"));
		assertArrayEquals(body.getBytes(StandardCharsets.UTF_8), res.getResponseBody());
		assertEquals(body, res.getResponseBodyAsString());
	}

	@Test
	public void postOfMultipartParts() throws Exception {
		File file = tmp.newFile("upload.txt");
		Files.write(file.toPath(), "on disk".getBytes(StandardCharsets.UTF_8));
		Post post = post("/cs/upload");
		post.addMultipartData("s", "plain");
		// With a null file name the part takes the file's own name, upload.txt. The byte and
		// stream parts carry the names and content type given here.
		post.addMultipartData("f", null, file.getPath());
		post.addMultipartData("b", "b.bin", "in bytes".getBytes(StandardCharsets.UTF_8));
		post.addMultipartData("i", new ByteArrayInputStream("streamed".getBytes(StandardCharsets.UTF_8)), "i.txt",
				"text/plain");
		String body = new HttpAccess(host).execute(post).getResponseBodyAsString();
		assertEquals("plain", line(body, "part.s"));
		assertEquals("upload.txt:on disk", line(body, "part.f"));
		assertEquals("b.bin:in bytes", line(body, "part.b"));
		assertEquals("i.txt:streamed", line(body, "part.i"));
	}

	@Test
	public void postOfRawBody() throws Exception {
		Post post = post("/cs/raw");
		// The body is built from two joined streams, so the stub must see the whole "<raw/>".
		post.setBodyContent(new SequenceInputStream(new ByteArrayInputStream("<raw".getBytes(StandardCharsets.UTF_8)),
				new ByteArrayInputStream("/>".getBytes(StandardCharsets.UTF_8))));
		String body = new HttpAccess(host).execute(post).getResponseBodyAsString();
		assertEquals("<raw/>", line(body, "body"));
	}

	@Test
	public void proxyAsksForCredentialsOfItsOwnRealm() throws Exception {
		// The proxy answers 407 with a Basic challenge for realm "gateway" until a
		// Proxy-Authorization header arrives. It then answers 200, echoing the request URI and
		// that header.
		HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext("/", exchange -> {
			String credentials = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
			if (credentials == null) {
				exchange.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"gateway\"");
			}
			byte[] answer = ("uri=" + exchange.getRequestURI() + "\nauth=" + credentials + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(credentials == null ? 407 : 200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		proxy.start();
		try {
			HttpAccess access = new HttpAccess(new HostConfig("http", "127.0.0.1", server.getPort(), "127.0.0.1",
					proxy.getAddress().getPort()));
			RequestState state = new RequestState();
			// The credentials are scoped to the target's host and port, with a null realm and
			// scheme. They are still expected to answer the "gateway" challenge, arriving as
			// "Basic " plus the base64 of "editor:secret".
			state.setProxyCredentials(new RequestState.AuthScope("127.0.0.1", server.getPort(), null, null), "editor", "secret");
			access.setState(state);
			Response res = access.execute(get("/cs/page"));
			assertEquals(200, res.getStatusCode());
			String body = res.getResponseBodyAsString();
			// Through a proxy, the request line carries the absolute URI of the target.
			assertEquals("http://127.0.0.1:" + server.getPort() + "/cs/page", line(body, "uri"));
			assertEquals("Basic " + Base64.getEncoder().encodeToString("editor:secret".getBytes(StandardCharsets.UTF_8)),
					line(body, "auth"));
		} finally {
			proxy.stop(0);
		}
	}

	@Test
	public void everyConfiguredRouteKeepsItsLimit() throws Exception {
		// Two ${...} groups in one value give two routes their own limits, 5 and 7.
		// ParameterReader reads the file by its base name, and the value under the parameter name
		// is a map that holds the ConnPerRouteBean.
		Files.write(new File(propDir.getRoot(), "routes.properties").toPath(),
				"http.conn-manager.max-per-route=${http;a.example;80;5}${http;b.example;81;7}\n"
						.getBytes(StandardCharsets.ISO_8859_1));
		ConnPerRouteBean limits = (ConnPerRouteBean) ((Map) ParameterReader.getRequestParameters("routes")
				.get("http.conn-manager.max-per-route")).get("http.conn-manager.max-per-route");
		assertEquals(5, limits.getMaxForRoute(new HttpRoute(new HttpHost("a.example", 80, "http"))));
		assertEquals(7, limits.getMaxForRoute(new HttpRoute(new HttpHost("b.example", 81, "http"))));
	}

	@Test
	public void loginCarriesSessionAndCsrfTokenUntilLogout() throws Exception {
		HttpAccess access = new HttpAccess(host);
		// A Login built with true logs in, and the stub reports the new session id. That same id
		// comes back as the only cookie, JSESSIONID.
		Response login = access.execute(new Login("/cs/login", "editor", "secret", true));
		String session = line(login.getResponseBodyAsString(), "session");
		assertTrue(session.length() > 10);

		Cookie[] cookies = CookieHelper.getResponseCookies(login, host);
		assertEquals(1, cookies.length);
		assertEquals("JSESSIONID", cookies[0].getName());
		assertEquals(session, cookies[0].getValue());

		String body = access.execute(get("/cs/page")).getResponseBodyAsString();
		assertEquals(session, line(body, "cookie.JSESSIONID"));
		// The next request from the same HttpAccess carries the session cookie and a CSRF token
		// that the stub reports as matching.
		assertEquals("match", line(body, "csrf"));

		// A Login built with false ends the session, and the following request carries none.
		body = access.execute(new Login("/cs/login", "editor", null, false)).getResponseBodyAsString();
		assertEquals(session, line(body, "session.ended"));
		assertEquals("none", line(access.execute(get("/cs/page")).getResponseBodyAsString(), "session"));
	}

	@Test(timeout = 30000)
	public void threadSafeWrapperServesTwoThreads() throws Exception {
		// The wrapper lets two threads share one HttpAccess. Each thread makes five requests to
		// its own path, all ten must succeed, and each path must appear five times. The 30 s
		// timeout stops a deadlock from hanging the build.
		final HttpAccess access = HttpAccess.getThreadSafeWrapper(new HttpAccess(host));
		final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
		final List<Exception> failures = Collections.synchronizedList(new ArrayList<Exception>());
		List<Thread> threads = new ArrayList<Thread>();
		for (int t = 0; t < 2; t++) {
			final int id = t;
			threads.add(new Thread(() -> {
				try {
					for (int i = 0; i < 5; i++) {
						paths.add(line(access.execute(get("/t" + id)).getResponseBodyAsString(), "path"));
					}
				} catch (Exception e) {
					failures.add(e);
				}
			}));
		}
		for (Thread t : threads)
			t.start();
		for (Thread t : threads)
			t.join();
		access.close();
		assertEquals(Collections.emptyList(), failures);
		assertEquals(10, paths.size());
		assertEquals(5, Collections.frequency(paths, "/t0"));
		assertEquals(5, Collections.frequency(paths, "/t1"));
	}

	@Test
	public void dateHelperRejectsBadDate() {
		// A string that cannot be parsed as a date gives IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> DateHelper.parse("not a date"));
	}
}
