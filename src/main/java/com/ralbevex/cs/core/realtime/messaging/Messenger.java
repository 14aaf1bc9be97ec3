package com.ralbevex.cs.core.realtime.messaging;

/**
 * (Currently) a base interface for a task.
 */
public interface Messenger {
    // Run
    /**
     * Start the messenger.
     */
    void start();

    /**
     * Stop the messenger
     */
    void stop();

    // ID
    /**
     * Get the ID.
     * 
     * @return String
     */
    String getId();

    /**
     * Get the job ID.
     * 
     * @return String
     */
    String getJobId();

    /**
     * Get the filter that is used to filter messages received by this router.
     * 
     * @return Filter
     */

    Filter getFilter();

    /**
     * Get the poll frequency.
     * 
     * @return long
     */
    long getPollFreqMillis();

    /**
     * Get the progress.
     * 
     * @return int
     */
    int getProgress();

    /**
     * Get the last action by the messenger.
     * 
     * @return String
     */
    String getLastAction();

    /**
     * Get the detail object.
     * 
     * @return DetailObject
     */
    DetailObject getDetail();

    /**
     * Get the status code (one of STATUS_ fields in MonitoredJob.java)
     * 
     * @return char
     */
    char getStatus();

    /**
     * Determine whether the job was cancelled.
     * 
     * @return boolean
     */
    boolean isCancelled();

    // Set
    /**
     * Set the filter.
     * 
     * @param pFilter
     */
    void setFilter(Filter pFilter);

    /**
     * Set the poll frequency.
     * 
     * @param pPollFreqMillis
     */
    void setPollFreqMillis(long pPollFreqMillis);

    /**
     * Set the ID.
     * 
     * @param pId
     */
    void setId(String pId);

    /**
     * Set the job ID.
     * 
     * @param pJobId
     */
    void setJobId(String pJobId);

    /**
     * Set the progress.
     * 
     * @param pProgress
     */
    void setProgress(int pProgress);

    /**
     * Set the last action.
     * 
     * @param pLastAction
     */
    void setLastAction(String pLastAction);

    /**
     * Set the detail object.
     * 
     * @param pDetail
     */
    void setDetail(DetailObject pDetail);

    /**
     * Set the status code.
     * 
     * @param pStatus
     */
    void setStatus(char pStatus);

    /**
     * Set whether to cancel the job.
     * 
     * @param pCancelled
     */
    void setCancelled(boolean pCancelled);
}
