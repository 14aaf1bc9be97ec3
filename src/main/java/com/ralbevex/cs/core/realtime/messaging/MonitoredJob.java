package com.ralbevex.cs.core.realtime.messaging;

import java.util.List;

/**
 * Status codes are plain chars, so nothing in the types limits Messenger.setStatus to these five
 * values.
 */
public interface MonitoredJob {
    final static char STATUS_WAITING = 'W';
    final static char STATUS_DONE = 'D';
    final static char STATUS_RUNNING = 'R';
    final static char STATUS_FAILED = 'F';
    final static char STATUS_CANCELLED = 'C';

    /**
     * Set the messenger.
     * 
     * @param pMessenger
     */
    void setMessenger(Messenger pMessenger);

    /**
     * Get the messenger.
     * 
     * @return Messenger
     */
    Messenger getMessenger();

    /**
     * Get the names of the jobs.
     * 
     * @return List of Strings
     */
    public List<String> getJobNames();

}
