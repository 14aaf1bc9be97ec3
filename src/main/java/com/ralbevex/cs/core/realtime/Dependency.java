/*
 * Points to a resource by dependency type, resource type, id, version and date, with a settable
 * uid.
 */
package com.ralbevex.cs.core.realtime;

public interface Dependency {
	public String getDepType();
	
	public String getResType();
	public String getID();
	
	public Integer	getAssetVersion();
	
	public String	getAssetDate();
		
	public String getUid();
	
	public void setUid(String uid);
}
