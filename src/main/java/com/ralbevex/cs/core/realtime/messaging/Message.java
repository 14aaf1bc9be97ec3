package com.ralbevex.cs.core.realtime.messaging;

/**
 * Interface for messages that travels over channels.
 */
public interface Message {
    /**
     * Recipient value, signifying all recipients are addressed
     */
    public static final String ALL = "__ALL__";

    /**
     * Set the intended recipient.
     * 
     * @param pRecipient
     */
    public void setRecipient(final String pRecipient);

    /**
     * Set the sender.
     * 
     * @param pSender
     */
    public void setSender(final String pSender);

    /**
     * Set the messageId.
     * 
     * @param pMessageId
     */
    public void setMessageId(final String pMessageId);

    /**
     * Set the channel ID.
     * 
     * @param pChannelId
     */
    public void setChannelId(final String pChannelId);

    /**
     * Set the time to live in milliseconds.
     * 
     * @param pTTL long milliseconds.
     */
    public void setTTLMillis(final long pTTL);

    /**
     * Specify the type of message.
     * 
     * @param pType
     */
    public void setType(final MessageType pType);

    /**
     * Set the sequence number.
     * 
     * @param pSeqNo
     */
    public void setSeqNo(final long pSeqNo);

    /**
     * Set the payload.
     * 
     * @param pPayload
     */
    public void setPayload(final String pPayload);

    /**
     * Set the routing slip.
     * 
     * @param pRoutingSlip
     */
    public void setRoutingSlip(final String pRoutingSlip);

    /**
     * Get the intended recipient
     * 
     * @return String
     */
    public String getRecipient();

    /**
     * Get the sender of the message.
     * 
     * @return String
     */
    public String getSender();

    /**
     * Get the message ID.
     * 
     * @return String
     */
    public String getMessageId();

    /**
     * Get the channel ID.
     * 
     * @return String
     */
    public String getChannelId();

    /**
     * Get the time to live.
     * 
     * @return long TTL in milliseconds
     */
    public long getTTLMillis();

    /**
     * What's the type of the message. 
     * @return MessageType.
     */
    public MessageType getType();

    /**
     * Get the sequence number.
     * 
     * @return long
     */
    public long getSeqNo();

    /**
     * Get the payload of the message.
     * 
     * @return String
     */
    public String getPayload();

    /**
     * Get the routing slip.
     * 
     * @return String
     */
    public String getRoutingSlip();
}
