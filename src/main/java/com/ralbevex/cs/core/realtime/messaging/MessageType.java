/*
 * Lists the message types a Message can carry, each paired with a display name equal to its own
 * constant name.
 */
package com.ralbevex.cs.core.realtime.messaging;

/**
 * Enumerated type that identifies message type.
 */
public enum MessageType {
    PING("PING"), PONG("PONG"), PROGRESSRQST("PROGRESSRQST"), PROGRESSRPLY("PROGRESSRPLY"), ASSETSTSRQST("ASSETSTSRQST"), ASSETSTSRPLY("ASSETSTSRPLY"), LOGRQST(
        "LOGRQST"), LOGRPLY("LOGRPLY"), CANCEL("CANCEL"), DIAGNOSTIC("DIAGNOSTIC");

    /**
     * Constructor
     * @param pName
     */
    MessageType(final String pName) {
        name = pName;
    }

    @Override
    public String toString() {
        // Returns the stored name, which matches name() for every constant listed above.
        return name;
    }

    private String name;
}
