/*
 * Gives each thread one DataSource connection that nested acquire and release calls share,
 * counting the uses in a per-thread wrapper. Only a thread's first acquire gets a connection from
 * the DataSource; later acquires on that thread raise the count and return the same connection.
 * Each release lowers the count, and the release that brings it to zero closes the connection and
 * clears the thread's entry. Release must run on the thread that acquired, once per acquire.
 * replaceConn swaps in a new connection under the same count.
 */
package com.ralbevex.cs.core.db;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public final class DataSourceBackedPool implements ConnectionPool
{
	/**
	 * Every physical connection, including the ones replaceConn uses, comes from this DataSource.
	 */
	private DataSource _ds;
	
	/**
	 * An instance field, so each pool tracks its own threads; a thread using two pools holds a
	 * separate wrapper in each.
	 */
	private final ThreadLocal<ConnectionWrapper>  _threadConn = new ThreadLocal<ConnectionWrapper>();

	public DataSourceBackedPool(DataSource ds)
	{
		_ds = ds;		
	}
	
	@Override
	public String toString() 
	{
		return new StringBuilder().append("DataSourceBackedPool").append("{").append(
				"_ds=").append(_ds).append(", _threadConn=").append(_threadConn.get()).append(
				'}').toString();
	}

	/**
	 * The new connection goes into the existing wrapper and keeps its usage count, so the final
	 * release closes this connection; the connection it replaces is closed at once. With no
	 * wrapper on the thread, the result is not tracked by the pool.
	 */
	public Connection replaceConn() throws SQLException
	{
		LogUtil.DB_LOG.trace("Resetting Connection in the wrapper");
		// The new connection is fetched before the old one is touched, so if getConnection throws,
		// the wrapper still holds its old connection.
		Connection ret = _ds.getConnection();
		ConnectionWrapper wrapper = _threadConn.get();
		if(null != wrapper)
		{
			Connection old = wrapper._con;
			wrapper._con = ret;
			// By this point the wrapper already holds the new connection, so if closing the old
			// one throws, later acquires still get the new connection.
			old.close();
		}
		return ret;
	}

	public Connection acquire() throws SQLException
	{
		if(LogUtil.DB_LOG.isTraceEnabled())
		{			
			LogUtil.DB_LOG.trace("Thread " + Thread.currentThread().getName()
					 + " is requesting a Connection");
		}			
		ConnectionWrapper wrapper = _threadConn.get();
		
		// Either this is the thread's first acquire, or an earlier release brought the count to
		// zero and removed the entry.
		if(null == wrapper)
		{
			if(LogUtil.DB_LOG.isTraceEnabled())
			{
				 LogUtil.DB_LOG.trace("Thread " + Thread.currentThread().getName()
							 + " is not found in map");
			}
			Connection ret = _ds.getConnection();
			wrapper = new ConnectionWrapper(ret);
			// The count starts at 1, so a single matching release closes this connection.
			wrapper.increment();
			_threadConn.set(wrapper);
		}
		else
		{			
			
			if(LogUtil.DB_LOG.isTraceEnabled())
			{
				LogUtil.DB_LOG.trace("Thread " + Thread.currentThread().getName()
						 + " is found in map " + wrapper);
			}			
				
			// A nested acquire reuses the connection. For example, two acquires leave the count at
			// 2, and the connection stays open until the second release.
			wrapper.increment();				
		}
		if(LogUtil.DB_LOG.isDebugEnabled())
		{
			LogUtil.DB_LOG.debug(">>Thread " + Thread.currentThread().getName()
					 + " is granted a Connection " + wrapper);
		}
        if(LogUtil.CALLSTACK_LOG.isDebugEnabled())
        {
        	// The exception is never thrown; it only captures the current call stack for logging.
        	StackTraceElement[] elements = new Exception().getStackTrace();
        	LogUtil.CALLSTACK_LOG.debug(">>Acquire " + Thread.currentThread());
        	for(StackTraceElement e:elements)
            {
            	LogUtil.CALLSTACK_LOG.debug(">>Thread " + Thread.currentThread().getName()
            			+ " " + e.getClassName() + "." 
            			+ e.getMethodName() + " -- (" + e.getLineNumber() + ")");
            }
        	LogUtil.CALLSTACK_LOG.debug(">> wrapper "  
        			+ Thread.currentThread() + " " + wrapper);
        }
        
        // After a replaceConn this returns the replacement, not the connection first handed out.
        return wrapper.getConnection() ;
	}

	public void release(Connection con) throws SQLException
	{
		if(LogUtil.DB_LOG.isTraceEnabled())
		{
			 LogUtil.DB_LOG.trace("Thread " + Thread.currentThread().getName()
					 + " is requesting a Connection release");
		}
		
		ConnectionWrapper wrapper = _threadConn.get();
		// A release on a thread with no wrapper fails. This includes a release that comes after
		// the count has already reached zero.
		if(null == wrapper)
		{
			throw new IllegalStateException(new StringBuilder().append("Thread ").append(
					Thread.currentThread().getName()).append(" has not acquired a ").append(
					"connection but attempting to release one.").toString()); 
		}
		// The connection that gets closed is always the wrapper's, whatever connection is passed
		// in.
		wrapper.decrement();
		if(LogUtil.DB_LOG.isTraceEnabled())
		{			 
			LogUtil.DB_LOG.trace("Thread " + Thread.currentThread().getName()
					 + " has released Connection" + wrapper);
		}
		
		// With a count of 2, the first release leaves 1 and does nothing more. The second leaves
		// 0, closes the connection and removes the entry.
		if(wrapper.getUsageCount() == 0)
		{
			try {
			wrapper.getConnection().close();
			
			if(LogUtil.DB_LOG.isDebugEnabled())
			{	 
				LogUtil.DB_LOG.debug("Thread " + Thread.currentThread().getName()
						 + " has released connection back to pool " + wrapper);
			}
			} finally {
                // This runs in a finally, so the entry goes even if close throws, and the thread's
                // next acquire starts with a new connection.
                _threadConn.remove();
                if(LogUtil.DB_LOG.isDebugEnabled())
                {	 
                    LogUtil.DB_LOG.debug("<<Thread " + Thread.currentThread().getName()
                             + " has released connection " + wrapper);
                }
            }			
		}
        if(LogUtil.CALLSTACK_LOG.isDebugEnabled())
        {
            StackTraceElement[] elements = new Exception().getStackTrace();
            LogUtil.CALLSTACK_LOG.debug("<<Release " + Thread.currentThread());
            for(StackTraceElement e:elements)
            {
                LogUtil.CALLSTACK_LOG.debug(Thread.currentThread().getName() + " " 
                        + e.getClassName() + "." 
                        + e.getMethodName() + " -- (" + e.getLineNumber() + ")");
            }
            LogUtil.CALLSTACK_LOG.debug("<< wrapper " 
                    + Thread.currentThread() + " " + wrapper);            
        }
	}

	/**
	 * The wrapper holds no locks; it is reached only through the ThreadLocal, so only its owning
	 * thread reads or changes it.
	 */
	private static class ConnectionWrapper
	{
		private Connection _con;
		private int _usagePerThread = 0;		
		
		ConnectionWrapper(Connection con)
		{
			_con = con;
		}
		Connection getConnection()
		{
			return _con;
		}
		int getUsageCount()
		{
			return _usagePerThread;
		}
		void increment()
		{
			_usagePerThread++;
		}
		void decrement()
		{
			_usagePerThread--;
		}
		public String toString() {
			return "{Connection="+_con+" ref count="+_usagePerThread+"}";
		}
		
	}
}
