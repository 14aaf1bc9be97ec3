package com.ralbevex.cs.core.db;

/**
 * Run when the TransactionEvent it is registered for occurs.
 */
public interface TransactionCallback
{
	public void execute() throws Exception;
}
