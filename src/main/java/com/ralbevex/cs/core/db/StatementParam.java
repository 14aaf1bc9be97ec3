package com.ralbevex.cs.core.db;

/**
 * Values bound to a PreparedStmt, one slot for each '?' position of the statement.
 */
public final class StatementParam
{
	private final Object[] _values;

	StatementParam(int positions)
	{
		_values = new Object[positions];
	}

	public int getPositionsCount()
	{
		return _values.length;
	}
}
