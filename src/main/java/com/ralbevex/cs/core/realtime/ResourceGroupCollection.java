/*
 * Holds resource groups, added one at a time, and reports their count.
 */
package com.ralbevex.cs.core.realtime;

import java.util.List;

public interface ResourceGroupCollection {
	public List<ResourceGroup> getGroups();

	public void add(ResourceGroup resourcegroup);
	
	public int size();
}
