package com.ralbevex.cs.core.db;

/**
 * Holds the connection pools: a shared map of pools by DSN name and a separate pool selection for
 * each thread.
 */
public final class ConnectionPoolFactory 
{
	private static java.util.concurrent.ConcurrentHashMap<String, ConnectionPool> _sourcePoolMap 
		= new java.util.concurrent.ConcurrentHashMap<String, ConnectionPool>();
	
	private static ThreadLocal<ConnectionPool> _threadPool = new ThreadLocal<ConnectionPool>();

	private static final Stack<TransactionBlock> _blockStack = new PerThreadSelfCleaningStack<TransactionBlock>();

	/**
	 * @return a new transaction block on the pool registered for this thread
	 * @throws IllegalStateException if no pool is registered for this thread
	 */
	public static TransactionBlock newTransactionBlock()
	{
		return new NestedTransactionBlock(getConnectionPool(), _blockStack);
	}

	public static ConnectionPool getConnectionPool()
	{
		return _threadPool.get();
	}
	
	public static void registerPoolForThread(ConnectionPool pool)
	{
		_threadPool.set(pool);
	}

	/**
	 * @param dsn If no pool is registered for this thread, the pool registered
	 * under this dsn is registered for it; fails if no such pool exists.
	 */
	public static void ensurePoolForThisThread(String dsn)
	{
		// An existing registration for this thread wins, even if it came from a different dsn.
		if(_threadPool.get() == null)
		{
			ConnectionPool pool = getNamedConnectionPool(dsn);
			if(pool == null)	throw new RuntimeException("Connection pool for dsn " + dsn
						+ " apparently not available.");
			registerPoolForThread(pool);
		}
	}

	public static ConnectionPool getNamedConnectionPool(String name)
	{
		return _sourcePoolMap.get(name);
	}
	
	public static void setNamedConnectionPool(String dsnName,ConnectionPool pool)
	{
		_sourcePoolMap.put(dsnName,pool);
	}
	
	/**
	 * Without this call, the pool registration stays with the thread for any later work run on it.
	 */
	public static void unregisterPool()
	{
		_threadPool.remove();
	}
	
}
