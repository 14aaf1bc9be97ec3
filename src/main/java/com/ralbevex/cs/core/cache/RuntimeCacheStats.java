package com.ralbevex.cs.core.cache;

import java.util.Date;

/**
 * <p>Includes statistics regarding the use of the RuntimeCache</p>
 */
public interface RuntimeCacheStats
{
	/**
	 * @return cache hits
	 */
	public long getHits();
	
	/**
	 * @return number of cache misses
	 */
	public long getMisses();
	
	/**
	 * @return number of cache clears
	 */
	public long getClearCount();
	
	/**
	 * @return number of cache removals
	 */
	public long getRemoveCount();
	
	/**
	 * @return true if the cache holds objects that must be notified of changes
	 */
	public boolean hasINotifyObjects();
	
	/**
	 * @return date cache was created
	 */
	public Date getCreatedDate();
	
	/**
	 * @return date cache was last pruned
	 */
	public Date getLastPrunedDate();
	
	/**
	 * @return the date of the last flush.
	 */
	public Date getLastFlushedDate();
}
