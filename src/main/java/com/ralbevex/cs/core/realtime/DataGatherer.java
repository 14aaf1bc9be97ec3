package com.ralbevex.cs.core.realtime;

import java.util.Set;

/**
 * Data gatherer interface.
 * 
 */
public interface DataGatherer {
	/**
	 * Sets grouping strategy to be used by this gatherer.
	 * 
	 * @param groupingStrategy
	 *            the resource-grouping strategy one wishes to use
	 */
	void setGroupingStrategy(GroupingStrategy groupingStrategy);

	/**
	 * Gets the grouping strategy assigned to this gatherer.
	 * 
	 * @return the assigned grouping strategy
	 */
	GroupingStrategy getGroupingStrategy();

	/**
	 * Executes the default gather operation.
	 * 
	 * @param resourceId
	 *            the resource id to gather
	 * @param resourceType
	 *            the resource type id
	 * @return a list of resource groups, which can be directly handed off to
	 *         the packager
	 * @throws DataException
	 *             upon error further qualified by the exception message
	 */
	ResourceGroupCollection execute(Object resourceId, String resourceType)
			throws DataException;
	
	/**
	 * Returns the IDs of the resources which were saved/published during gathering.
	 * 
	 * @return the set of all IDs for resources which were saved/approved during gathering.
	 */
	<T> Set<T> getPublishingAssetIds();
}
