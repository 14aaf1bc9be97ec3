/*
 * Checks that an interceptor named in an httpaccess.properties file is applied to requests sent
 * through HttpAccess, and that the ESAPI validation rules used for cookie values accept and reject
 * the expected inputs. The class setup writes the properties file and sets the http-prop-dir
 * system property before the content server stub starts and before any HttpAccess exists. Both
 * request tests then send a GET to the stub. They expect the stub's response body to list the
 * cookies the interceptor added, one per line.
 */
package com.ralbevex.cs.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralbevex.cs.stub.ContentServerStub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.owasp.esapi.ESAPI;

/**
 * Runs in a JVM of its own (surefire does not reuse forks), since HttpAccess reads its
 * interceptors once, here from the httpaccess.properties of the http-prop-dir folder.
 */
public class RequestInterceptorTest {
	/**
	 * Gives the class one folder for the whole run; it must outlive every test because HttpAccess
	 * reads the configuration only once.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ContentServerStub server;

	/**
	 * The properties file and the system property have to be in place before the first HttpAccess
	 * is created; after that, changing them would have no effect.
	 */
	@BeforeClass
	public static void configure() throws Exception {
		File dir = tmp.newFolder();
		// Written as ISO 8859-1, the encoding java.util.Properties uses when it loads from a byte
		// stream.
		Files.write(new File(dir, "httpaccess.properties").toPath(),
				"cs.RequestInterceptor=com.ralbevex.cs.core.http.util.PropertyBasedCookieInterceptor\n"
						.getBytes(StandardCharsets.ISO_8859_1));
		System.setProperty("http-prop-dir", dir.getPath());
		server = new ContentServerStub();
	}

	@AfterClass
	public static void stop() {
		server.stop();
		// Removes the property so the folder, which the class rule deletes, is not left named in
		// the JVM.
		System.clearProperty("http-prop-dir");
	}

	@Test
	public void configuredInterceptorAddsCookiesOfCookiesProperties() throws Exception {
		Get get = new Get();
		get.setUrl("/cs/page");
		// Here the relative URL is resolved against the HostConfig, which points at the stub's
		// loopback port.
		String body = new HttpAccess(new HostConfig("http", "127.0.0.1", server.getPort())).execute(get)
				.getResponseBodyAsString();
		assertTrue(body, body.contains("cookie.site=demo\n"));
		assertTrue(body, body.contains("cookie.theme=dark\n"));
	}

	@Test
	public void interceptorAddsCookiesToFullUrlRequestsWithoutHostConfig() throws Exception {
		Get get = new Get();
		get.setUrl("http://127.0.0.1:" + server.getPort() + "/cs/page");
		// With no HostConfig the host comes from the full URL itself, and the interceptor must
		// still add the same two cookies.
		String body = new HttpAccess(null).execute(get).getResponseBodyAsString();
		assertTrue(body, body.contains("cookie.site=demo\n"));
		assertTrue(body, body.contains("cookie.theme=dark\n"));
	}

	@Test
	public void shippedEsapiConfigurationValidatesCookiePaths() throws Exception {
		assertTrue(ESAPI.validator().isValidInput("path", "/", "HTTPServletPath", 256, false));
		// The same path check fails once markup is added, which shows the HTTPServletPath rule is
		// really applied and not passing everything.
		assertFalse(ESAPI.validator().isValidInput("path", "/<script>", "HTTPServletPath", 256, false));
		assertEquals("127.0.0.1", ESAPI.validator().getValidInput("domain", "127.0.0.1", "HTTPHeaderValue", 256,
				false));
	}
}
