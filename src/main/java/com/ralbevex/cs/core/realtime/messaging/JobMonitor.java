package com.ralbevex.cs.core.realtime.messaging;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Interface for the object that monitors the progress of the list of jobs.
 */
public interface JobMonitor extends Messenger {
    // Messages
    /**
     * Add a monitored job to the list of jobs to monitor.
     * 
     * @param job
     */
    void addMonitoredJob(MonitoredJob job);

    /**
     * Get a list of addressees of the jobs.
     * 
     * @return List of Strings
     */
    List<String> getMonitoredJobs();

    /**
     * Wait for the specific job to finish.
     * 
     * @param job
     */
    void waitFor(MonitoredJob job);

    // Status
    /**
     * Check whether all jobs succeeded.
     * 
     * @return boolean
     */
    boolean isFailed();

    /**
     * Set the pass/fail status of all jobs.
     * 
     * @param flag
     */
    void setFailed(boolean flag);

    // Progress and status
    /**
     * Determine whether the monitor will report on all jobs as they finish.
     * 
     * @return boolean
     */
    boolean isVerbose();

    /**
     * Set whether the monitor will report on all jobs as they finish.
     * 
     * @param flag
     */
    void setVerbose(boolean flag);

    /**
     * Get the published assets resulting from monitoring one or more route slips.
     * 
     * @param <T>
     * @return Map, string route slip to set of assets
     */
    <T> Map<String, Set<T>> getPublishedAssetByRouteSlip();

    /**
     * Get the map of properties.
     * 
     * @return Map of String key and String value
     */
    Map<String, String> getProperties();

    /**
     * Set the map of properties
     * 
     * @param mapProperties
     */
    void setProperties(Map<String, String> mapProperties);
}
