/*
 * Runs a list of TransactionUnits as one database transaction, and lets blocks nest on a thread.
 * The first block executed on a thread becomes the outermost: it acquires a connection, turns
 * auto-commit off, and commits or rolls back at the end. Blocks executed while it runs do not
 * commit themselves; they hand their callbacks to it. A static map from each thread to its
 * executing outermost block links the nesting levels, and a shared per-thread stack holds the
 * blocks now executing. A failing PRE_COMMIT callback turns the commit into a rollback. Failures
 * in other callbacks are logged and ignored.
 */
package com.ralbevex.cs.core.db;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

class NestedTransactionBlock implements TransactionBlock
{
	/**
	 * Shared by all blocks. A thread has an entry only while its outermost block's execute is
	 * running.
	 */
	private static Map<Thread,NestedTransactionBlock> _outerMostPerThread = new ConcurrentHashMap<Thread,NestedTransactionBlock>();
	private List<TransactionUnit> _transUnits = new ArrayList<TransactionUnit>();
	private Map<TransactionEvent,List<TransactionCallback>> _eventMap = new HashMap<TransactionEvent,List<TransactionCallback>>();
	private Map<Object,Object> _params = new HashMap<Object,Object>();
	/**
	 * Set only on the outermost block. Inner blocks keep it null, and that is how commit and
	 * cleanup tell the levels apart.
	 */
	private Connection _con = null;
	/**
	 * Set by _doRollback and checked before commit, so a transaction that an inner block rolled
	 * back is not also committed.
	 */
	private boolean _hasRolledBack = false;
	private ConnectionPool _pool ;
	private Stack<TransactionBlock> _stack;
	/**
	 * Every public call compares this with the calling thread.
	 */
	private long owningThreadId;
	/**
	 * Filled only when the call-stack logger is at TRACE at construction time; otherwise it stays
	 * null.
	 */
	StringBuilder owningCallStack;
	/**
	 * Set when execute starts and not reset afterward. So once execute has begun, LOCAL callbacks
	 * are refused, even after it returns.
	 */
	private AtomicBoolean executing = new AtomicBoolean(false);

	NestedTransactionBlock(ConnectionPool pool,
			Stack<TransactionBlock> stack) 
	{
		_stack = stack;
		// A null pool, for example when no pool is registered for this thread, fails here rather
		// than later in execute.
		if(null == pool)
		{
			throw new IllegalStateException("A transaction block could not be created for this thread "
					+ Thread.currentThread().getName() 
					+ " as a Session or ICS does not seem to exist");
		}
		_pool = pool;
        owningThreadId = Thread.currentThread().getId();
        if(LogUtil.CALLSTACK_LOG.isTraceEnabled())
        {
        	owningCallStack = new StringBuilder();
        	
        	StringWriter writer = new StringWriter();
            new Exception().printStackTrace(new PrintWriter(writer));
            owningCallStack.append(writer.getBuffer());
        }
	}
	
	/* (non-Javadoc)
	 * @see com.ralbevex.cs.core.db.TransactionBlock#add(com.ralbevex.cs.core.db.TransactionUnit)
	 */
	public void add(TransactionUnit unit) 
	{
		_detectAndLogIllegalSharingAmongThreads();
		_transUnits.add(unit);
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.cs.core.db.TransactionBlock#registerCallback(com.ralbevex.cs.core.db.TransactionEvent, com.ralbevex.cs.core.db.TransactionCallback)
	 */
	public void registerCallback(TransactionEvent event,TransactionCallback callback ) 
	{
		_detectAndLogIllegalSharingAmongThreads();
		List<TransactionCallback> l = _eventMap.get(event);
		if(null == l)
		{
			l = new ArrayList<TransactionCallback>();
			_eventMap.put(event, l);
		}
		l.add(callback);
	}
	public void registerCallback(TransactionEvent event, 
			TransactionCallback callback, 
			TransactionBlock.Scope sc)
	{
		_detectAndLogIllegalSharingAmongThreads();
		// LOCAL callbacks are refused once execution has begun. GLOBAL callbacks go to the
		// outermost block, which reads its callbacks only at commit or rollback.
		if(executing.get() && sc.equals(TransactionBlock.Scope.LOCAL))
		{
			throw new
				IllegalStateException("Attempt to set a LOCAL callback to a transaction block already in progress." +
						"Either start a new TransactionBlock or register a GLOBAL callback.");
		}
		_getScopedBlock(sc).registerCallback(event,callback);
	}
	
	public Object setParam(Object key, Object value, TransactionBlock.Scope sc)
	{
		_detectAndLogIllegalSharingAmongThreads();
		return _getScopedBlock(sc)._setParam(key, value);
	}
	
    protected Object _setParam(Object key, Object value)
    {
    	// Returns the value the key held before, or null, as Map.put does.
    	return _params.put(key,value);
    }

	

    private NestedTransactionBlock _getScopedBlock(TransactionBlock.Scope sc)
	{
		
		if(sc == TransactionBlock.Scope.GLOBAL )
		{
			Thread threadRef = Thread.currentThread();
			NestedTransactionBlock outerMost;
			// With no outermost block executing on this thread, GLOBAL scope falls back to this
			// block itself.
			if(null == (outerMost = _outerMostPerThread.get(threadRef)))
			{
				return this;
			}			
			return outerMost;		
		}
		return this;
	}

	public Object getParam(Object key, TransactionBlock.Scope sc)
	{
		_detectAndLogIllegalSharingAmongThreads();
		return _getScopedBlock(sc)._getParam(key);
	}
	
	private Object _getParam(Object key)
	{
		return _params.get(key);
	}
	/* (non-Javadoc)
	 * @see com.ralbevex.cs.core.db.TransactionBlock#execute()
	 */
	public void execute() throws Exception 
	{
		_detectAndLogIllegalSharingAmongThreads();
		executing.set(true);
		Thread threadRef = Thread.currentThread();
		Exception ex = null;
		// The push happens before the try, so the pop in the finally always pairs with it.
		_stack.push(this);
		try
		{
			NestedTransactionBlock outerMost;
			if(null == (outerMost = _outerMostPerThread.get(threadRef)))
			{
				_outerMostPerThread.put(threadRef, (outerMost = this));
				// If acquire throws, _con stays null, and the finally removes the map entry
				// through its second branch.
				_con = _pool.acquire();
				_con.setAutoCommit(false);
				if(LogUtil.DB_LOG.isDebugEnabled())
				{
					LogUtil.DB_LOG.debug(">> Connection " + _con + " started transaction");
				}
			}	
			else
			{
				//move the callbacks to the outermost transaction block
 	            for(TransactionEvent event : _eventMap.keySet())
	            {
	            	// The moved callbacks fire when the outermost block commits or rolls back.
	            	// They go through the two-argument registerCallback, which skips the executing
	            	// check.
	            	List<TransactionCallback> callbacks = _eventMap.get(event);
	            	for(int x=0;null != callbacks && x<callbacks.size();x++)
	            	{
	            		outerMost.registerCallback(event, callbacks.get(x));
	            	}
	            }
	            // Clearing the map keeps the same callbacks from being moved again if this block
	            // executes a second time.
	            _eventMap.clear();
				
			}
			boolean success = true;
			// Units run in list order. The first failure stops the rest, and its exception is kept
			// and rethrown after cleanup.
			for(TransactionUnit unit:_transUnits)
			{
				try {
					unit.execute();
				} catch(Exception e)
				{
					ex = e;
					LogUtil.DB_LOG.error("TransactionUnit failed to execute ",e);
					success = false;
					break;
				}
			}
			if(!success)
			{	
				if(LogUtil.DB_LOG.isTraceEnabled())
				{
					LogUtil.DB_LOG.trace("Transaction is not successful, invoking rollback");
				}
				// A failing inner unit rolls back the whole outermost transaction once. The outermost
				// block's _hasRolledBack flag then stops its own commit and a second rollback.
				if(!outerMost._hasRolledBack)
				{
					outerMost._doRollback();
				}
			}
			else 
			{
				// Inner blocks skip this because _con is null. The outermost block skips it too
				// when an inner block has already rolled back.
				if(null != _con && !_hasRolledBack)
				{
					if(LogUtil.DB_LOG.isTraceEnabled())
					{
						LogUtil.DB_LOG.trace("Transaction is successful, committing");
					}
					_doCommit();
				}
			}
		} finally
		{
			// Only the outermost block holds a connection. It releases it and then removes the
			// thread's entry, even if release throws.
			if(null != _con)
			{
				try {
					_pool.release(_con);
				} finally
				{
					_outerMostPerThread.remove(threadRef);
				}
			}
			else if(this == _outerMostPerThread.get(threadRef))
			{
				// The acquire failed, so there is no connection, but the entry still goes.
				_outerMostPerThread.remove(threadRef);
			}
			// This pop pairs with the push at the start, even when a unit, commit or rollback has
			// thrown.
			_stack.pop();
		}
		if(null != ex) 
		{
			// The caller gets the unit's exception only after the connection has been released and
			// the stack popped.
			throw ex;
		}
	}
	private void _executeEvents(TransactionEvent event)
	{
		// Callbacks run in the order they were registered. An exception is logged at INFO and the
		// remaining callbacks still run.
		List<TransactionCallback> callbacks = _eventMap.get(event);
		if(null != callbacks)
		{
			for(int x=0;x<callbacks.size();x++)
			{
				
				TransactionCallback callback = callbacks.get(x);
	    		try
	    		{
	    			callback.execute();
	    		} catch(Exception e)
	    		{
	    			LogUtil.DB_LOG.info("A callback registered for event " + 
	    					event + " resulted in exception. Exception ignored. ",e);
	    		}
			}
		}
		
	}
	void _doRollback() throws SQLException
	{
		assert(this == _outerMostPerThread.get(Thread.currentThread())) : "Rollback invoked on a non outermost nesting level";
		assert(null != _con);

		// The flag is set before the callbacks and the rollback, so it already holds if either of
		// them throws.
		_hasRolledBack = true;
		_executeEvents(TransactionEvent.PRE_ROLLBACK);
		
		_con.rollback();
		// Auto-commit is restored before execute releases the connection back to the pool.
		_con.setAutoCommit(true);
		if(LogUtil.DB_LOG.isDebugEnabled())
		{
			LogUtil.DB_LOG.debug("<< Connection " + _con + " rolled back");
		}
		_executeEvents(TransactionEvent.POST_ROLLBACK);
	}
	private void _doCommit() throws SQLException
	{
		assert(this == _outerMostPerThread.get(Thread.currentThread())) : "Rollback invoked on a non outermost nesting level";
		assert(null != _con);
		boolean success = true;
		List<TransactionCallback> events = _eventMap.get(TransactionEvent.PRE_COMMIT);
		// The first PRE_COMMIT callback that throws stops the rest, and the transaction is then
		// rolled back instead of committed.
		for(int x=0;null != events && x< events.size();x++)
		{
			
			TransactionCallback callback = events.get(x);
    		try
    		{
    			callback.execute();
    		} catch(Exception e)
    		{
    			LogUtil.DB_LOG.info("A callback registered for event " + 
    					TransactionEvent.PRE_COMMIT + " resulted in exception. Attempting rollback. ",e);
    			success = false;
    			break;
    		}
		}
		if(success)
		{
			try {
				_con.commit();
				_con.setAutoCommit(true);
				if(LogUtil.DB_LOG.isDebugEnabled())
				{
					LogUtil.DB_LOG.debug("<< Connection " + _con + " committed transaction");
				}
				_executeEvents(TransactionEvent.POST_COMMIT);
			} catch(SQLException ex)
			{
				LogUtil.DB_LOG.error("Transaction commit failed",ex);
				// A failed commit is rolled back and the SQLException rethrown. execute's finally
				// still releases the connection.
				_doRollback();
				throw ex;
			}
		}
		else 
		{
			_doRollback();
		}
	}
	
	/**
	 * Detect illegaly sharing of an instance of this across multiple threads. 
	 */
	private void _detectAndLogIllegalSharingAmongThreads()
	{
		// A mismatch is only logged; the call then goes on as usual.
		if(owningThreadId != Thread.currentThread().getId())
        {
        	LogUtil.DB_LOG.warn("Illegal use of NestedTransactionBlock. It appears that this instance is shared between two threads" +
			"  " + owningThreadId + " and " + Thread.currentThread().getId());
			LogUtil.DB_LOG.warn("Enable com.ralbevex.cs.core.db.DBTransaction.callstack=DEBUG " +
        					"to see which threads sharing this instance illegally.");
        	if(LogUtil.CALLSTACK_LOG.isTraceEnabled())
        	{
        		StringWriter writer = new StringWriter();
                new Exception().printStackTrace(new PrintWriter(writer));
                LogUtil.CALLSTACK_LOG.trace(">>NestedTransactionBlock:Owning callstack >>\\t" + owningCallStack);
                LogUtil.CALLSTACK_LOG.trace(">>NestedTransactionBlock:Calling callstack >>\\t" + writer.getBuffer());
        	}
        	
        }
	}
}
