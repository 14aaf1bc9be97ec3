/*
 * Read-only metadata for one data store key: names, modification date, description, sites, files,
 * size and status code.
 */
package com.ralbevex.cs.core.realtime;

import java.util.Date;

public interface DSKeyInfo {
	public String	getName();
	public String	getNaturalName();
	public Date		getModifedDate();
	public String	getDescription();
	public String	getSites();
	public String	getElementFile();
	public String	getMainFile();
	public long		getSize();
	public String	getStatusCode();
}
