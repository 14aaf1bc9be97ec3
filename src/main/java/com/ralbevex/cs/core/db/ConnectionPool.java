package com.ralbevex.cs.core.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * <p>Abstract connection pool. </p>
 */
public interface  ConnectionPool 
{
	/**
	 * @return a connection for the calling thread
	 * @throws SQLException
	 */
	public Connection acquire() throws SQLException;
	
	/**
	 * @param con Connection to be released
	 * @throws SQLException
	 */
	public void release(Connection con) throws SQLException;
	
	/**
	 * Replace connection in the pool.
	 * @return the new connection
	 */
	public Connection replaceConn() throws SQLException;

    
}
