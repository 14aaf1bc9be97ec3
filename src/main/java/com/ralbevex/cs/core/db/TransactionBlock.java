package com.ralbevex.cs.core.db;

/**
 * A unit of database work run in one transaction. Blocks executed while another block runs on the
 * same thread join its transaction; see NestedTransactionBlock.
 */
public interface TransactionBlock
{
	/**
	 * LOCAL refers to the block itself, GLOBAL to the outermost block executing on the thread.
	 */
	public enum Scope { LOCAL, GLOBAL }

	public void add(TransactionUnit unit);

	public void registerCallback(TransactionEvent event, TransactionCallback callback);

	public void registerCallback(TransactionEvent event, TransactionCallback callback, Scope sc);

	public Object setParam(Object key, Object value, Scope sc);

	public Object getParam(Object key, Scope sc);

	/**
	 * Runs the added units; the first failure rolls the transaction back and is rethrown.
	 */
	public void execute() throws Exception;
}
