package com.ralbevex.cs.core.uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

/**
 * An Assembler translates Definition objects into URIs and URIs back into
 * Definition objects. For a given Assembler, disassemble is expected to be the
 * inverse of assemble, and an Assembler should return null from disassemble
 * for URIs it did not assemble, so that the next Assembler in a chain can try.
 */
public interface Assembler
{
	/** 
	 * Log name to be used by all derived instances via <code>getLog()</code>
	 */
	static final String LOG_NAME =
		"com.ralbevex.logging.cs.core.uri.assembler";

	
		
	/**
	 * Prefix of the per-application path properties below.
	 */
	public static final String PROP_PATH_PREFIX = "path.";
	/**
	 * Each key is "path." followed by the AppType's string form. Changing that string form changes
	 * the property name configurations must use, for every key down to the seed dispatch server.
	 */
	public static final String PROP_URIBASE_CONTENT_SERVER =
		PROP_PATH_PREFIX + Definition.AppType.CONTENT_SERVER;
	public static final String PROP_URIBASE_BLOB_SERVER =
		PROP_PATH_PREFIX + Definition.AppType.BLOB_SERVER;
	public static final String PROP_URIBASE_CATALOG_MANAGER =
		PROP_PATH_PREFIX + Definition.AppType.CATALOG_MANAGER;
	public static final String PROP_URIBASE_TREE_MANAGER =
		PROP_PATH_PREFIX + Definition.AppType.TREE_MANAGER;
	public static final String PROP_URIBASE_COOKIE_SERVER =
		PROP_PATH_PREFIX + Definition.AppType.COOKIE_SERVER;
	public static final String PROP_URIBASE_CACHE_SERVER =
		PROP_PATH_PREFIX + Definition.AppType.CACHE_SERVER;
	public static final String PROP_URIBASE_PAGE_DISPATCH_SERVER =
		PROP_PATH_PREFIX + Definition.AppType.PAGE_DISPATCH_SERVER;
	public static final String PROP_URIBASE_DISPATCH_MANAGER =
		PROP_PATH_PREFIX + Definition.AppType.DISPATCH_MANAGER;
	public static final String PROP_URIBASE_SYNC_SEED_DISPATCH_SERVER =
		PROP_PATH_PREFIX + Definition.AppType.SYNC_SEED_DISPATCH_SERVER;
	public static final String PROP_URIBASE_SEED_DISPATCH_SERVER =
		PROP_PATH_PREFIX + Definition.AppType.SEED_DISPATCH_SERVER;

	/**
	 * Unlike the keys above, this suffix is a literal, so it does not follow any AppType change.
	 */
	public static final String PROP_URIBASE_SATELLITE_SERVER =
		PROP_PATH_PREFIX + "SatelliteServer";

	/**
	 * Initializes this Assembler with the properties shared by all
	 * Assemblers of an engine.
	 * @param props A set of properties shared with all
	 * instances of this Assembler
	 */
void setProperties(Properties props);

	

	/**
	 * Packages and returns the given Definition as a URI.
	 * 
	 * @param d the Definition object to construct a call/URI for.
	 * @throws URISyntaxException if the Definition object contains illegal 
	 * parameters that cannot be encoded into a legal URI
	 */
	public URI assemble(Definition d) throws URISyntaxException;
	
	/**
	 * Answers a Definition derived from the given URI, or null if this
	 * Assembler does not recognize the URI.
	 * 
	 * @param uri containing assembled Definition information.
	 * @param ct the container type of the resulting Definition
	 * @return a Definition extracted from the URI, or null.
	 * @throws URISyntaxException if the URI provided cannot be disassembled and
	 * thus has encountered an error
	 */
	public Definition disassemble(URI uri, Definition.ContainerType ct) throws URISyntaxException;
}
