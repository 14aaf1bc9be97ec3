/*
 * Tests TraditionalLog as a commons-logging Log: level filtering, rolling by size, and per-client
 * files. Each test calls log(), which writes a fresh commons-logging.properties into a new folder,
 * installs a class loader over that folder as the thread's context loader, and asks LogFactory for
 * a Log. The @After method then drops the factory cached for that loader and restores the original
 * loader. Each test therefore gets configuration of its own, and read() looks up files in the
 * folder of the current test.
 */
package com.ralbevex.cs.core.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test loads commons-logging.properties from a folder of its own, through a context class
 * loader that commons-logging keeps its own factory for.
 */
public class TraditionalLogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captured when the test instance is built, before log() replaces the context loader, so
	 * restore() can put it back.
	 */
	private final ClassLoader original = Thread.currentThread().getContextClassLoader();
	/**
	 * Set by log(); read() and the file checks depend on log() having been called first in the
	 * test.
	 */
	private File dir;

	private Log log(String name, String properties) throws Exception {
		dir = tmp.newFolder();
		// logging.file comes before the caller's properties. When a caller passes its own
		// logging.file, the later line wins on load, as the dotted-folder test relies on.
		String config = "org.apache.commons.logging.Log=com.ralbevex.cs.core.logging.TraditionalLog\n"
				+ "logging.file=" + new File(dir, "cs.log").getPath() + "\n" + properties;
		Files.write(new File(dir, "commons-logging.properties").toPath(), config.getBytes(StandardCharsets.ISO_8859_1));
		// The properties file has to be written before this loader is used, because LogFactory
		// reads the configuration when it first builds a factory for the loader.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, original));
		return LogFactory.getLog(name);
	}

	private String read(String file) throws Exception {
		return new String(Files.readAllBytes(new File(dir, file).toPath()), StandardCharsets.UTF_8);
	}

	@After
	public void restore() {
		// Release must happen while the test loader is still current; swapping these lines would
		// release the original loader's factory and leave the test one cached.
		LogFactory.release(Thread.currentThread().getContextClassLoader());
		Thread.currentThread().setContextClassLoader(original);
	}

	@Test
	public void writesEnabledLinesAndSkipsThoseBelowTheLevel() throws Exception {
		// The entry named after the log raises test.quiet to WARN, so its info line is dropped.
		Log quiet = log("test.quiet", "test.quiet=WARN\n");
		assertTrue(quiet instanceof TraditionalLog);
		// test.standard has no level entry, so it gets the default level: in the asserts below its
		// info line is written and its debug line is not.
		Log standard = LogFactory.getLog("test.standard");
		quiet.info("quiet info");
		quiet.warn("quiet warning", new IllegalStateException("the cause"));
		standard.debug("standard debug");
		standard.info("standard info");
		String written = read("cs.log");
		assertTrue(written.contains("[WARN] [test.quiet] quiet warning"));
		// The throwable passed to warn is written along with the message, including its class name
		// and text.
		assertTrue(written.contains("IllegalStateException: the cause"));
		assertTrue(written.contains("[INFO] [test.standard] standard info"));
		assertFalse(written.contains("quiet info"));
		assertFalse(written.contains("standard debug"));
	}

	@Test
	public void rollsAtMaxSizeKeepingRollCopies() throws Exception {
		// Roll once the file reaches 200 bytes and keep two old copies. Thirty lines of about
		// twenty-plus characters each, with prefixes, go well past 200 bytes, so rolling must
		// happen more than once and no third copy may appear.
		Log log = log("test.roll", "logging.maxlogsize=200\nlogging.roll=2\n");
		for (int i = 0; i < 30; i++) {
			log.info("line number " + i);
		}
		assertTrue(new File(dir, "cs.log").length() < 200);
		assertTrue(new File(dir, "cs.log.1").exists());
		assertTrue(new File(dir, "cs.log.2").exists());
		assertFalse(new File(dir, "cs.log.3").exists());
		// The newest line ends up in the current file, not in a rolled copy.
		assertTrue(read("cs.log").contains("line number 29"));
	}

	@Test
	public void perClientLogGoesToTheClientsFile() throws Exception {
		TraditionalLog log = (TraditionalLog) log("test.client", "logging.per-client-log=true\n");
		// With cs.log as the base, identifier client:1 gives cs-client1.log. The colon is dropped,
		// and a dash and the identifier go in before the extension.
		log.setClientIdentifier("client:1");
		try {
			log.info("for the client");
		} finally {
			// Clearing in finally makes the next line, for everyone, go to the shared cs.log
			// again.
			log.clearClientIdentifier();
		}
		log.info("for everyone");
		assertTrue(read("cs-client1.log").contains("for the client"));
		assertFalse(read("cs.log").contains("for the client"));
		assertTrue(read("cs.log").contains("for everyone"));
	}

	@Test
	public void perClientLogKeepsAFolderWithADot() throws Exception {
		File folder = tmp.newFolder("my.logs");
		TraditionalLog log = (TraditionalLog) log("test.dotted",
				"logging.per-client-log=true\nlogging.file=" + new File(folder, "cs").getPath() + "\n");
		log.setClientIdentifier("c1");
		try {
			log.info("in the dotted folder");
		} finally {
			log.clearClientIdentifier();
		}
		assertTrue(new String(Files.readAllBytes(new File(folder, "csc1").toPath()), StandardCharsets.UTF_8)
				.contains("in the dotted folder"));
	}
}
