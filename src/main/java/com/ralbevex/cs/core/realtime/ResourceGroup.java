package com.ralbevex.cs.core.realtime;

import java.util.List;

/**
 * Also note that the usage of this interface is to group resources for
 * execution purposes only; for instance: a group of "interrelated" articles
 * that need to be viewed/calculated/cached together. This interface does not
 * represent a "collection" of resources in a classical due to:<br>
 * 1. ResourceId has no "equality condition".<br>
 * 2. A resource can be added to various groups.
 */
public interface ResourceGroup {
	public void setGroupId(String groupid);

	public String getGroupId();

	public List<ResourceId> getResources();
	
	/**
	 * Per the type note, one ResourceId may be added to several groups, and nothing here relies on
	 * ResourceId equality.
	 */
	public void add(ResourceId resourceId);
	
	public int size();

}
