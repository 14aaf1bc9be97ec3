package com.ralbevex.cs.core.realtime.messaging;

import java.util.List;

/**
 * Interface for a filter that limits a router's reception of incoming messages to those of interest.
 */
public interface Filter {
    /**
     * Get the addressees.
     * @return List of Strings
     */
    public List<String> getRecipients();

    /**
     * Add an addressee.
     * @param addr
     */
    void addRecipient(String addr);

    /**
     * Set the channel ID.
     * 
     * @param channelId
     */
    void setChannelId(String channelId);

    /**
     * Get the channel ID.
     * 
     * @return String
     */
    String getChannelId();
}
