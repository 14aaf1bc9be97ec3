package com.ralbevex.cs.core.uri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Defines all the containers and values needed to construct a specific URI.
 * Your implementation should call the <tt>assemble</tt> method of the
 * Assembler.
 */

public interface Definition
{
	/** The name of the logger used by Definitions and implementations */
	public static final String LOG_NAME = "com.ralbevex.logging.cs.core.uri.definition";

	/** gets the scheme, i.e., http, https, ftp, tcp, file, etc. */
	public String getScheme();

	/**
	 * returns
	 * [user-info\@]host:port/stuff_you_do_not_change_for_your_web_app/context.cs/
	 */
	public String getAuthority();

	/**
	 * QueryAsPathInfoAssembler refuses to assemble when this returns PORTLET.
	 */
	public ContainerType getContainerType();

	public AppType getAppType();
    
    /**
     * Gets the value of the named request parameter
     * If there are multiple values, this method returns only the first
     * @param name the name of the parameter
     * @return the value of the request parameter
     * @throws NPE if the name is null
     */
    public String getParameter(String name);

    /**
     * returns the array of values of the
     * specified parameter
     * @param name the name of the parameter
     * @return String array
     * @throws NPE if the name is null
     */
    public String[] getParameters(String name);

    /**
     * Gets an attribute from this request definition
     * @param name the name of the attribute
     * @return the value of the attribute
     * @throws NPE if the name is null
     */
    public Object getAttribute(String name);

    /**
     * returns a collection of all names of all attributes
     * stored in this Definition
     * @return a collection of String
     */
    public Collection getAttrbuteNames();
    
    /**
     * returns a collection of all names of all parameters
     * stores in this Definition
     * @return a collection of String
     */
    public Collection getParameterNames();
    
    /**
     * returns the fragment or location on the page of the link
     * @return the fragment
     */
    public String getFragment();

	/**
	 * true means caller wants a session encoded URL
	 */
	public boolean sessionEncode();

	/**
	 * Describes whether the target satellite server being invoked. The satellite
	 * context is irrelevant for web based containers like Portlet and Servlet.
	 */
	public SatelliteContext getSatelliteContext();

	/**
	 * Represents the type of context for which the URI is being constructed
	 * (current values are "Default", "Portlet", "Servlet")
	 */
	public final static class ContainerType
	{
		public static final ContainerType DEFAULT = new ContainerType("Default");

		public static final ContainerType PORTLET = new ContainerType("Portlet");

		public static final ContainerType SERVLET = new ContainerType("Servlet");

		private final String type;

		public static Iterator getContainerTypes()
		{
			// Iterates over a shallow copy, so a caller's Iterator.remove cannot alter the shared
			// list. The elements are still the same constant instances.
			return ((ArrayList) types.clone()).iterator();
		}

		/**
		 * Exact, case-sensitive match on the name: "Servlet" gives SERVLET, while "servlet" or
		 * null gives null rather than an exception.
		 */
		public static ContainerType valueOf(String string)
		{
			Iterator i = getContainerTypes();
			while (i.hasNext())
			{
				ContainerType t = (ContainerType) i.next();
				if (t.toString().equals(string))
					return t;
			}
			return null;
		}

		public String toString()
		{
			return type;
		}

		/**
		 * Private, so the three constants are the only instances and callers may compare them with
		 * ==.
		 */
		private ContainerType(String sType)
		{
			this.type = sType;
		}

		/**
		 * The static block must stay below the constants. Initializers run in textual order, so
		 * moving it above them would fill the list with nulls.
		 */
		private static ArrayList types = new ArrayList();
		static
		{
			types.add(DEFAULT);
			types.add(PORTLET);
			types.add(SERVLET);
		}
	}

	/**
	 * Represents the supported applications, one of which will ultimate be
	 * represented by the URI being constructed (current values listed below).
	 */
	public final static class AppType
	{
		/**
		 * These names form property keys in the assemblers, e.g. "path.ContentServer" for
		 * CONTENT_SERVER, so renaming one changes its key.
		 */
		public static final AppType CONTENT_SERVER = new AppType("ContentServer");

		public static final AppType BLOB_SERVER = new AppType("BlobServer");

		public static final AppType CATALOG_MANAGER = new AppType("CatalogManager");

		public static final AppType TREE_MANAGER = new AppType("TreeManager");

		public static final AppType COOKIE_SERVER = new AppType("CookieServer");

		public static final AppType CACHE_SERVER = new AppType("CacheServer");

		public static final AppType PAGE_DISPATCH_SERVER = new AppType("PageDispatchServer");

		public static final AppType DISPATCH_MANAGER = new AppType("DispatchManager");

		public static final AppType SYNC_SEED_DISPATCH_SERVER = new AppType("SyncSeedDispatchServer");

		public static final AppType SEED_DISPATCH_SERVER = new AppType("SeedDispatchServer");

		private final String type;

		public static Iterator getAppTypes()
		{
			return ((ArrayList) types.clone()).iterator();
		}

		public static AppType valueOf(String string)
		{
			Iterator i = getAppTypes();
			while (i.hasNext())
			{
				AppType t = (AppType) i.next();
				if (t.toString().equals(string))
					return t;
			}
			return null;
		}

		public String toString()
		{
			return type;
		}

		private AppType(String s)
		{
			this.type = s;
		}

		private static ArrayList types = new ArrayList();
		static
		{
			// List order is the order in which the assemblers try each type's path prefix, and the
			// first match wins.
			types.add(CONTENT_SERVER);
			types.add(BLOB_SERVER);
			types.add(CATALOG_MANAGER);
			types.add(TREE_MANAGER);
			types.add(COOKIE_SERVER);
			types.add(CACHE_SERVER);
			types.add(PAGE_DISPATCH_SERVER);
			types.add(DISPATCH_MANAGER);
			types.add(SYNC_SEED_DISPATCH_SERVER);
			types.add(SEED_DISPATCH_SERVER);
		}
	}

	public final static class SatelliteContext
	{
		/**
		 * The names contain a space, so valueOf needs "Satellite Server" exactly.
		 */
		public static final SatelliteContext SATELLITE_SERVER = new SatelliteContext("Satellite Server");

		public static final SatelliteContext CONTENT_SERVER = new SatelliteContext("Content Server");

		private final String context;

		public static Iterator getSatelliteContexts()
		{
			return ((ArrayList) types.clone()).iterator();
		}

		public static SatelliteContext valueOf(String string)
		{
			Iterator i = getSatelliteContexts();
			while (i.hasNext())
			{
				SatelliteContext t = (SatelliteContext) i.next();
				if (t.toString().equals(string))
					return t;
			}
			return null;
		}

		public String toString()
		{
			return context;
		}

		/**
		 * Package-private, so other classes in this package can create instances. Those are never
		 * added to the list, so valueOf never returns them.
		 */
		SatelliteContext(String c)
		{
			this.context = c;
		}

		private static ArrayList types = new ArrayList();
		static
		{
			types.add(SATELLITE_SERVER);
			types.add(CONTENT_SERVER);
		}
	}
}
