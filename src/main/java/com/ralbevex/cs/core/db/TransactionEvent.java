package com.ralbevex.cs.core.db;

/**
 * Points in a transaction's end at which callbacks run.
 */
public enum TransactionEvent
{
	PRE_COMMIT, POST_COMMIT, PRE_ROLLBACK, POST_ROLLBACK
}
