/*
 * Test consumer that records one "name:text:kind" entry per message. The entries go into a static
 * synchronized list shared by every instance, so a test reads the deliveries of all groups in one
 * place. The cast assumes that every delivered message is a text message.
 */
package com.ralbevex.cs.core.buffering;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test consumer, named in BufferingConfig.xml: records "name:text:property" for each message.
 */
public class RecordingConsumer implements IMessageConsumer {
	/**
	 * The list is synchronized because collector threads add to it concurrently. Copying it, as
	 * awaitReceived does, must hold its lock.
	 */
	static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	private final String group;
	private final String name;

	public RecordingConsumer(String group, String name) {
		this.group = group;
		this.name = name;
	}

	public String getGroupName() {
		return group;
	}

	public void processMessage(IMessage msg) throws BufferingException {
		received.add(name + ":" + ((ITextMessage) msg).getTextContent() + ":" + msg.getStringProperty("kind"));
	}
}
