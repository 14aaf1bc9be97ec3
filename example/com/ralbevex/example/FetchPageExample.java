/*
 * Runs two separate demonstrations in order. First it starts a ContentServerStub, fetches one page
 * from it through HttpAccess, and prints the status line and the body. Then it registers
 * QueryAssembler with an AssemblerEngine and assembles a URI for a page described only by query
 * parameters. The server is stopped in the finally block, so its port is released even when the
 * request throws.
 */
package com.ralbevex.example;

import com.ralbevex.cs.core.http.Get;
import com.ralbevex.cs.core.http.HostConfig;
import com.ralbevex.cs.core.http.HttpAccess;
import com.ralbevex.cs.core.http.Response;
import com.ralbevex.cs.core.uri.AssemblerEngine;
import com.ralbevex.cs.core.uri.Definition;
import com.ralbevex.cs.core.uri.QueryAssembler;
import com.ralbevex.cs.core.uri.Simple;
import com.ralbevex.cs.stub.ContentServerStub;

import java.net.URI;
import java.util.Properties;

/**
 * Uses the library as a caller would: fetches a page with HttpAccess from the stand-in content
 * server of stubs/, and assembles a page URI with AssemblerEngine.
 */
public class FetchPageExample {
	public static void main(String[] args) throws Exception {
		ContentServerStub server = new ContentServerStub();
		try {
			// HostConfig carries only the scheme, the loopback host and the stub's port, so the
			// Get's URL below is a path resolved against that host.
			HttpAccess access = new HttpAccess(new HostConfig("http", "127.0.0.1", server.getPort()));
			Get get = new Get();
			get.setUrl("/cs/ContentServer?pagename=Home");
			Response response = access.execute(get);
			System.out.println("Fetched page (" + response.getStatusLine() + "):");
			System.out.println(response.getResponseBodyAsString());
			access.close();
		} finally {
			server.stop();
		}

		Properties registration = new Properties();
		// Both registration properties use index 1. One names the assembler class, and the other
		// gives it the short form "query", which is the same string later passed to
		// engine.assemble.
		registration.setProperty(AssemblerEngine.getAssemblerClassnamePropName(1), QueryAssembler.class.getName());
		registration.setProperty(AssemblerEngine.getAssemblerShortFormPropName(1), "query");
		Properties paths = new Properties();
		// The path properties are passed to newInstance as its second Properties, separate from
		// the assembler registration.
		paths.setProperty("path.ContentServer", "/cs/ContentServer");
		paths.setProperty("path.SatelliteServer", "/ss/Satellite");
		AssemblerEngine engine = AssemblerEngine.newInstance(registration, paths);

		// The page is described for scheme http and host localhost:8080. Its three query
		// parameters are set one by one before it is assembled.
		Simple page = new Simple(false, Definition.SatelliteContext.CONTENT_SERVER, Definition.ContainerType.SERVLET,
				"http", "localhost:8080", Definition.AppType.CONTENT_SERVER, null);
		page.setQueryStringParameter("pagename", "Home");
		page.setQueryStringParameter("c", "Page");
		page.setQueryStringParameter("cid", "1234");
		URI uri = engine.assemble(page, "query");
		System.out.println("Assembled URI: " + uri);
	}
}
