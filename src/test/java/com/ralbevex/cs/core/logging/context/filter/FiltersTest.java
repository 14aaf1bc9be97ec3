/*
 * Runs the logging-context filters inside an embedded Jetty server on a loopback ephemeral port,
 * and checks the inheriting logging context with a plain child thread. CaptureFilter is registered
 * first and wraps every request; after the rest of the chain has run, it copies the request
 * thread's context into a static field. The test thread reads that field to see what the filters
 * left behind. ContextHeaderFilter runs on /ctx for both the request and the include dispatch.
 * RemoteAddressFilter runs only on /remote.
 */
package com.ralbevex.cs.core.logging.context.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralbevex.cs.core.logging.context.InheritingLoggingContext;
import com.ralbevex.cs.core.logging.context.LoggingContext;
import com.ralbevex.cs.core.logging.context.LoggingContextFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FiltersTest {
	/**
	 * Started once in start() and shared by all tests; get() reads its bound port.
	 */
	private static Server server;
	/** What the logging context held once the filters behind the capture filter were done. */
	private static volatile Map<String, Object> contextAfterRequest;

	/** Outermost filter: records the request thread's logging context after the rest of the chain. */
	public static class CaptureFilter implements Filter {
		public void init(FilterConfig config) {
		}

		public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
				throws IOException, ServletException {
			// The chain runs first, so the copy shows the state after the inner filters have
			// finished, including any clearing they do.
			chain.doFilter(req, res);
			// A copy is taken so later changes to the live context cannot alter what the test
			// checks. The field is volatile because this runs on a server thread while the test
			// thread polls it.
			contextAfterRequest = new HashMap<String, Object>(LoggingContextFactory.getLoggingContext().getContext());
		}

		public void destroy() {
		}
	}

	/** Includes /ctx/show, then shows the context again. */
	public static class IncludingServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
			req.getRequestDispatcher("/ctx/show").include(req, res);
			// Because the header filter also runs on the include dispatch, this line checks that
			// the inner pass did not wipe the user value the outer pass set.
			res.getWriter().print("after include " + LoggingContextFactory.getLoggingContext().getContext().get("user"));
		}
	}

	public static class ShowContextServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
			Map<String, ? extends Object> ctx = LoggingContextFactory.getLoggingContext().getContext();
			res.getWriter().print("user=" + ctx.get("user") + " remote=" + ctx.get("remote.address") + "\n");
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 binds a free port on loopback only; get() asks the connector for the actual
		// number.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		// REQUEST only, so the capture happens once per client request and not again for the
		// include.
		context.addFilter(CaptureFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		FilterHolder headers = new FilterHolder(ContextHeaderFilter.class);
		headers.setName("headers");
		context.addFilter(headers, "/ctx/*", EnumSet.of(DispatcherType.REQUEST, DispatcherType.INCLUDE));
		context.addFilter(RemoteAddressFilter.class, "/remote/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new IncludingServlet()), "/ctx/page");
		context.addServlet(new ServletHolder(new ShowContextServlet()), "/ctx/show");
		context.addServlet(new ServletHolder(new ShowContextServlet()), "/remote/show");
		server.setHandler(context);
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String get(String path, String user) throws IOException {
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		if (user != null) {
			// The header name is the filter's prefix followed by the context key, so this sets the
			// context value "user".
			con.setRequestProperty(ContextHeaderFilter.DEFAULT_PREFIX + "user", user);
		}
		// Checked before reading, because a non-200 status would make getInputStream throw instead
		// of returning the body.
		assertEquals(200, con.getResponseCode());
		try (InputStream in = con.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
			// "\\A" matches only at the start of input, so the single token is the whole body; all
			// three servlets print something, so next() has a token.
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void contextHeaderFilterFillsContextOncePerRequestThenClearsIt() throws Exception {
		// Reset first so an older capture cannot satisfy the wait below.
		contextAfterRequest = null;
		String body = get("/ctx/page", "alice");
		assertTrue(body, body.startsWith("user=alice "));
		assertTrue(body, body.endsWith("after include alice"));
		// Waits up to 100 × 20 ms = 2 s, since the capture filter may finish after the client
		// already has the response.
		for (int i = 0; i < 100 && contextAfterRequest == null; i++) {
			Thread.sleep(20);
		}
		// An empty map means the header filter cleared the context at the end of the request.
		assertEquals(new HashMap<String, Object>(), contextAfterRequest);
	}

	@Test
	public void remoteAddressFilterRecordsAddressAndPassesRequestOn() throws Exception {
		// Without the user header the context has no user, while the remote filter still puts the
		// client's loopback address in.
		assertEquals("user=null remote=127.0.0.1\n", get("/remote/show", null));
	}

	@Test
	public void inheritingContextIsSeenByChildThreads() throws Exception {
		LoggingContext context = LoggingContextFactory.getLoggingContext();
		assertTrue(context instanceof InheritingLoggingContext);
		context.setValue("job", "nightly");
		final Object[] seen = new Object[1];
		// The child thread is created after setValue, so it inherits the value.
		Thread child = new Thread(() -> seen[0] = LoggingContextFactory.getLoggingContext().getContext().get("job"));
		child.start();
		child.join();
		// Cleared before the assertion so the value is removed from the test thread even when the
		// check fails.
		context.clear();
		assertEquals("nightly", seen[0]);
	}
}
