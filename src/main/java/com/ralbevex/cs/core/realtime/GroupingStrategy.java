/*
 * Builds a ResourceGroupCollection from a resource id and type, optionally including dependencies,
 * under a Context.
 */
package com.ralbevex.cs.core.realtime;

public interface GroupingStrategy {
	public void setContext(Context context);
	public Context getContext();
	public ResourceGroupCollection execute(Object resourceId, String resourceType, boolean includeDependencies) throws DataException;

}
