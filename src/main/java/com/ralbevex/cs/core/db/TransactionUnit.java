package com.ralbevex.cs.core.db;

/**
 * Work run inside a TransactionBlock. Throwing rolls the whole transaction back.
 */
public interface TransactionUnit
{
	public void execute() throws Exception;
}
