/*
 * Checked queue error carrying either a message or a wrapped cause.
 */
package com.ralbevex.cs.core.queue;

public class QueueException extends Exception {

    public QueueException(String msg) {
        super(msg);
    }

    public QueueException(Throwable e) {
        super(e);
    }
}
