/*
 * Declares the two commons-logging loggers that the transaction code writes to. Also lists them,
 * as a DescriptionList, with their purpose, allowed levels and a default level of INFO.
 */
package com.ralbevex.cs.core.db;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LogUtil implements DescriptionList
{
	public static Log DB_LOG = LogFactory.getLog("com.ralbevex.cs.core.db.DBTransaction");
	public static Log CALLSTACK_LOG = LogFactory.getLog("com.ralbevex.cs.core.db.DBTransaction.callstack");
	
	private static final String _GROUP = "Loggers";
	/**
	 * The two descriptions are in the same order as the two loggers above, and both sit in the
	 * "Loggers" group.
	 */
	private static final List<Description> _descrs  = Arrays.asList(new Description[]{
			new Description("com.ralbevex.cs.core.db.DBTransaction",
			 "This is a logger used by database transaction framework. DEBUG generally produces large amounts of log.\n\n"  
			 + "Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\nThe default value is INFO.",
			 "INFO",_GROUP)
			 ,
			new Description("com.ralbevex.cs.core.db.DBTransaction.callstack", 
			 "This is a logger used by database transaction framework to record entry and exit call stacks for each call to transaction framework. " +
			 "TRACE produces very large logs, it is intended for use in very controlled situations.\n\n" +
			 "Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\nThe default value is INFO.",
			 "INFO",_GROUP)						
		});
	
	 public Iterator iterator() 
	 {
		 // The unmodifiable wrapper stops callers from replacing entries in the shared list
		 // through the iterator.
		 return Collections.unmodifiableList(_descrs).iterator();
	 }
	 public String name()
	 {
		// Returns the name under which these logger descriptions are grouped.
		return "commons-logging.properties";
	 }
	 
}
