/*
 * Builds one AssemblerEngine from two property sets and checks that definitions survive assembly
 * into URIs and disassembly back. The first set registers assemblers by number; the second gives
 * the path prefix of each app type and the satellite base path. The page() helper builds a Content
 * Server page definition, and most tests assemble it with a named assembler, disassemble the
 * result, and compare parameters, context and app type. Other tests cover failures, web reference
 * links, and the Util encoding and map conversions.
 */
package com.ralbevex.cs.core.uri;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.ralbevex.cs.core.webreference.WebReferencesBean;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class AssemblerEngineTest {
	private static AssemblerEngine engine;

	@BeforeClass
	public static void register() {
		Properties registration = new Properties();
		// Each assembler is registered under a number as a class name plus the short form that
		// assemble() takes as its second argument.
		registration.setProperty(AssemblerEngine.getAssemblerClassnamePropName(1), QueryAssembler.class.getName());
		registration.setProperty(AssemblerEngine.getAssemblerShortFormPropName(1), "query");
		registration.setProperty(AssemblerEngine.getAssemblerClassnamePropName(2),
				QueryAsPathInfoAssembler.class.getName());
		registration.setProperty(AssemblerEngine.getAssemblerShortFormPropName(2), "qapi");
		Properties paths = new Properties();
		// Every app type gets a prefix of /cs followed by its string form; the expected URIs show
		// Content Server as /cs/ContentServer.
		for (Iterator it = Definition.AppType.getAppTypes(); it.hasNext();) {
			String type = it.next().toString();
			paths.setProperty(Assembler.PROP_PATH_PREFIX + type, "/cs/" + type);
		}
		paths.setProperty(Assembler.PROP_URIBASE_SATELLITE_SERVER, "/ss/Satellite");
		engine = AssemblerEngine.newInstance(registration, paths);
	}

	private static Simple page(Definition.SatelliteContext context) {
		Simple def = new Simple(false, context, Definition.ContainerType.SERVLET, "http", "localhost:8080",
				Definition.AppType.CONTENT_SERVER, null);
		def.setQueryStringParameter("pagename", "Home");
		def.setQueryStringParameter("c", "Page");
		def.setQueryStringParameter("cid", "42");
		// Setting cid again adds a second value instead of replacing the first, which is why
		// assertPageParams expects both 42 and 43.
		def.setQueryStringParameter("cid", "43");
		return def;
	}

	private static void assertPageParams(Definition def) {
		assertEquals("Home", def.getParameter("pagename"));
		assertEquals("Page", def.getParameter("c"));
		assertArrayEquals(new String[] { "42", "43" }, def.getParameters("cid"));
	}

	@Test
	public void contentServerPageRoundTrip() throws Exception {
		URI uri = engine.assemble(page(Definition.SatelliteContext.CONTENT_SERVER), "query");
		// Parameters come out sorted by name, with repeated values kept in the order they were
		// set: c, cid=42, cid=43, pagename.
		assertEquals("http://localhost:8080/cs/ContentServer?c=Page&cid=42&cid=43&pagename=Home", uri.toString());
		// Disassembly has to recover the satellite context, the app type and the authority from
		// the URI alone.
		Definition def = engine.disassemble(uri, Definition.ContainerType.SERVLET);
		assertPageParams(def);
		assertSame(Definition.SatelliteContext.CONTENT_SERVER, def.getSatelliteContext());
		assertSame(Definition.AppType.CONTENT_SERVER, def.getAppType());
		assertEquals("localhost:8080", def.getAuthority());
	}

	@Test
	public void satelliteServerPageRoundTrip() throws Exception {
		// With no assembler named, the engine still builds a URI, and for the satellite context
		// its path is the configured satellite base.
		URI uri = engine.assemble(page(Definition.SatelliteContext.SATELLITE_SERVER), null);
		assertEquals("/ss/Satellite", uri.getPath());
		Definition def = engine.disassemble(uri, Definition.ContainerType.SERVLET);
		assertPageParams(def);
		assertSame(Definition.SatelliteContext.SATELLITE_SERVER, def.getSatelliteContext());
		assertSame(Definition.AppType.CONTENT_SERVER, def.getAppType());
	}

	@Test
	public void queryAsPathInfoRoundTrip() throws Exception {
		URI uri = engine.assemble(page(Definition.SatelliteContext.CONTENT_SERVER), "qapi");
		// The query string is moved after the app path as path info: /cs/ContentServer/c=Page&...
		// instead of ?c=Page&....
		assertEquals("http://localhost:8080/cs/ContentServer/c=Page&cid=42&cid=43&pagename=Home", uri.toString());
		Definition def = engine.disassemble(uri, Definition.ContainerType.SERVLET);
		assertPageParams(def);
		assertSame(Definition.AppType.CONTENT_SERVER, def.getAppType());
	}

	@Test
	public void queryAsPathInfoKeepsEscapedValues() throws Exception {
		Simple page = page(Definition.SatelliteContext.CONTENT_SERVER);
		// The value holds %, &, /, ? and =, all of which have meaning in a path or a query, so
		// escaping must keep it as one value.
		page.setQueryStringParameter("q", "50% off C++ & /back?x=1&y=2");
		Definition def = engine.disassemble(engine.assemble(page, "qapi"), Definition.ContainerType.SERVLET);
		assertEquals("50% off C++ & /back?x=1&y=2", def.getParameter("q"));
		// "y=2" inside the value must not become a parameter of its own.
		assertNull(def.getParameter("y"));
	}

	@Test
	public void satelliteTokenRoundTrip() throws Exception {
		URI uri = engine.assemble(page(Definition.SatelliteContext.SATELLITE_SERVER),
				SatelliteTokenAssembler.SATELLITE_TOKEN);
		assertEquals(SatelliteTokenAssembler.SATELLITE_SCHEME, uri.getScheme());
		// Disassembling with DEFAULT still returns SERVLET, so the container type, scheme and
		// authority are carried inside the token URI.
		Definition def = engine.disassemble(uri, Definition.ContainerType.DEFAULT);
		assertPageParams(def);
		assertEquals("http", def.getScheme());
		assertEquals("localhost:8080", def.getAuthority());
		assertSame(Definition.ContainerType.SERVLET, def.getContainerType());
		assertSame(Definition.SatelliteContext.SATELLITE_SERVER, def.getSatelliteContext());
		// The app type carried in the token is used up during disassembly and is not exposed as a
		// normal parameter.
		assertNull(def.getParameter(SatelliteTokenAssembler.APP_TYPE_PARAM));
	}

	@Test
	public void unknownUriGivesNullAndUnknownAssemblerFails() throws Exception {
		// A URI that matches no registered path gives null instead of an exception.
		assertNull(engine.disassemble(new URI("http://localhost/elsewhere?a=1"), Definition.ContainerType.SERVLET));
		assertThrows(IllegalArgumentException.class,
				() -> engine.assemble(page(Definition.SatelliteContext.CONTENT_SERVER), "nope"));
	}

	@Test
	public void halfRegisteredAssemblerFails() {
		Properties registration = new Properties();
		registration.setProperty(AssemblerEngine.getAssemblerClassnamePropName(1), QueryAssembler.class.getName());
		// A class name with no matching short form is rejected when the engine is built.
		assertThrows(IllegalArgumentException.class, () -> AssemblerEngine.newInstance(registration, new Properties()));
	}

	@Test
	public void webReferenceResolvesOnItsHostWithoutSystemParameters() throws Exception {
		Simple def = page(Definition.SatelliteContext.CONTENT_SERVER);
		// d and view are extra parameters; only view is expected in the resulting link.
		def.setQueryStringParameter("d", "touch");
		def.setQueryStringParameter("view", "full & more=1");
		WebReferencesBean ref = new WebReferencesBean();
		ref.setWebRoot("site");
		// The asset URL holds an escaped slash, and the expected link has news/today, so it is
		// decoded before it is joined to the host.
		ref.setAssetURL("news%2Ftoday");
		def.setAttribute("webreferences", Collections.singletonList(ref));
		Map<String, String> hosts = new HashMap<String, String>();
		hosts.put("site", "http://www.example.com/root");
		def.setAttribute("hosts", hosts);
		assertEquals("http://www.example.com/root/news/today?view=full+%26+more%3D1", engine.assemble(def, "query").toString());
	}

	@Test
	public void utilEncodesDecodesAndConvertsMaps() throws Exception {
		String raw = "a b&c=\u00e9";
		assertEquals(raw, Util.decode(Util.encode(raw, "UTF-8"), "UTF-8"));
		assertEquals(raw, Util.decodeUTF8(Util.encodeUTF8(raw)));

		Map<String, String[]> arrays = new HashMap<String, String[]>();
		arrays.put("one", new String[] { "1" });
		arrays.put("many", new String[] { "1", "2" });
		arrays.put("none", new String[0]);
		Map<String, String> joined = Util.toSemicolonDelimitedValues(arrays);
		assertEquals("1", joined.get("one"));
		assertEquals("1;2", joined.get("many"));
		// An empty array gives no value, so get returns null.
		assertNull(joined.get("none"));

		Map<String, Object> values = new HashMap<String, Object>();
		values.put("many", "1;;2");
		values.put("number", 7);
		Map<String, String[]> split = Util.toStringArrayValues(values, ";");
		// Splitting "1;;2" drops the empty piece between the two separators, giving two values.
		assertArrayEquals(new String[] { "1", "2" }, split.get("many"));
		// A non-string value is turned into text before splitting, so 7 becomes the one-element
		// array "7".
		assertArrayEquals(new String[] { "7" }, split.get("number"));
	}
}
