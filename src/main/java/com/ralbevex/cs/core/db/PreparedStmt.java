package com.ralbevex.cs.core.db;

import java.sql.ResultSet;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Wraps a parameterized SQL statement for use in creating a Partial Statement. The PreparedStmt
 * provides methods for specifying table names, column names, and data types for use in binding the
 * PreparedStmt to a StatementParam.  </p>
 *
 */
public final class PreparedStmt  implements Cloneable {
    private String _sStmt;
    private List<String> _tables;
    /**
     * Keys are the positions given to setElement. Setting the same position again replaces the
     * entry, so each position holds either a table and column or a SQL type.
     */
    private Map<Integer,_fieldDef> _fldPosTypeMap;
    /**
     * Equals the number of '?' characters found in _sStmt.
     */
    private int _numPos; // positions expected.
    /**
     * -1 means no fetch size has been set.
     */
    private int _fetchSize = -1;
    private int _fetchDirection  = ResultSet.FETCH_FORWARD;
    /**
     * A negative value means no row limit.
     */
    private int _resultLimit = -1;
    private static final List<String> EMPTY_STRING_LIST = Collections.unmodifiableList(new ArrayList<String>());
    private static final Pattern _PATQMARK = Pattern.compile("\\?");
    /**
     * <p>Constructs a PreparedStmt with the given <code>sStmt</code> Non-empty string
     * that will be used as the PreparedStmt. The statement may contain parameterized data. </p>
     * 
     * @param sStmt Non-empty SQL statement.
     * @param tables Tables referenced by the statement. Only tables referenced in
     * a StatementParam bound to a PreparedStmt must be matched against the
     * list of tables in that PreparedStmt. It is not necessary to match the names
     * with what SQL statement contains. An example use could be when the
     * PreparedStmt is being used for select statement where statement contains
     * field aliases but you would like to make sure that a StatementParam
     * that references a bad	 table will not work successfully at runtime (it will
     * complain during validation of a PartialStatement). 
     */
    public PreparedStmt(String sStmt,List<String> tables) {
        _sStmt = sStmt;
        _fldPosTypeMap = new HashMap<Integer,_fieldDef>();
        // Example: "SELECT * FROM t WHERE a=? AND b=?" gives _numPos = 2.
        Matcher mat = _PATQMARK.matcher(sStmt);
        while(mat.find()) _numPos++;
        // With null tables, _tables stays null and getTables returns the shared empty list. Names
        // are trimmed, so surrounding spaces do not affect matching.
        if(null != tables)
        {
        	_tables = new ArrayList<String>();
	        for(String tablename:tables)
	        {
	        	_tables.add(tablename.trim());
	        }
        }
    }
    /**
     * <p>Registers a mapping between a parameter position in the PreparedStmt SQL string to
     * a table and column. <code>sTableName</code> must not be null.</p>
     * 
     * @param pos 
     * @param sTableName Non-null, non-empty table name.
     * @param sFieldName Non-null, non-empty field name.
     */
    public void setElement(int pos,
    		String sTableName,
    		String sFieldName
            ) {
    	
        // Only the table name is trimmed. The SQL type for this position is left null.
        _fldPosTypeMap.put(new Integer(pos),
                new _fieldDef(sTableName.trim(),sFieldName,null));
    }
    
    /**
     * <p>Registers a  mapping between a parameter position in the PreparedStmt SQL string to
     * a sql type. The type should be a type from the interface <code>java.sql.Types</code>.</p>
     *
     * @param pos
     * @param type
     */
    public void setElement(int pos,
    		int type
            ) {
    	
        // Table and column stay null for a type-only position.
        _fldPosTypeMap.put(new Integer(pos),
                new _fieldDef(null,null,new Integer(type)));
    }
    /**
     * <p>Returns the Non-empty string that was used to construct the PreparedStmt.</p>
     * 
     * @return String containing a non-empty string.
     */
    public String getStatement() {
        return _sStmt;
    }
    /**
     * <p>Returns the number of positions that are expected (based on how many ? characters)
     * from the statement. This is used with other information to create a StatementParam instance
     * and/or to validate it. </p>
     * 
     * @return int number of positions from the SQL statement.
     */
    public int getPositionsCount() {
        return _numPos;
    }
    /**
     * <p>Returns the list of sql types registered for this 
     * PreparedStmt. The list is valid only after the last setElements(int,int)
     * call.</p>
     *          
     * @return List of sql types {@link java.sql.Types}
     */
    public List<Integer> getTypes() {        
    	// This is a live view, not a copy, so later setElement calls show through it. Indices are
    	// looked up as position keys. For example, registering positions 0 and 1 gives a list of
    	// size 2 with get(0) and get(1).
    	return new AbstractList<Integer>() {
			@Override
			public Integer get(int index) {
				_fieldDef fldDef = _fldPosTypeMap.get(new Integer(index));
		        return fldDef._sqlType;							}
			@Override							
			public int size() {
				return _fldPosTypeMap.size();
			}
    	};		
    }
    /**
     * <p>Returns the table name if one was registered for a 
     * particular position by a previous call to setElement(int,String,String). 
     * This returns null if no such call was made or if a valid position is not
     * provided.</p>         
     */    
    public String tableNameAt(int pos) {        
    	_fieldDef fldDef = _fldPosTypeMap.get(new Integer(pos));
        return null == fldDef? null : fldDef._sTableName;
    }
    
    /**
     * <p>Returns the column name if one was registered for a 
     * particular position by a previous call to setElement(int,String,String). 
     * This returns null if no such call was made or if a valid position is not
     * provided.</p>         
     */    
    public String columnNameAt(int pos) {        
    	_fieldDef fldDef = _fldPosTypeMap.get(new Integer(pos));
        return null == fldDef? null : fldDef._sColName;
    }
    /**
     * <p>Returns the list of all tables that are referenced by this statement.</p>
     * @return List list of table names. Will never return <code>null</code>.
     */
    public List<String> getTables() {
        // A non-empty result is the internal list itself, so changes made through it alter this
        // statement.
        return null == _tables?EMPTY_STRING_LIST:_tables;
    }
    /**
     * <p>Provides a new StatementParam instance of valid size for this PreparedStmt</p>
     * 
     * @return StatementParam a valid statement param is returned that will have a exact
     * number of columns available based on the number of positions in this statement.
     */
    public StatementParam newParam() {
        // The parameter is sized to the '?' count, whatever setElement has registered.
        return new StatementParam(_numPos);
    }
    /**
     * <p>Determines if this PreparedStmt is a complete statement i.e. one whose number
     * of positions equals the number of positions registered with either
     * setElement(int,String,String) or setElement(int,int).</p>
     *      
     * @return true if the number of registered positions equals the number of
     * positions in the statement, false otherwise.
     */
    public boolean isComplete() {
        
        // Only counts are compared. For example, two '?' with positions 1 and 2 registered gives
        // true.
        return _numPos == _fldPosTypeMap.size();
    }
    
    /**
     * <p>Sets desired fetch size (for Statement.ResultSet). Values that are not positive
     * are ignored.</p>
     * 
     * @param fetchSize desired fetch size.
     */
    public void setFetchSize(int fetchSize) {
        // Zero and negative values leave the previous setting, so -1 cannot be restored once a
        // size is set.
        if(fetchSize>0) this._fetchSize = fetchSize;
    }
    /**
     * <p>Returns fetch size registered by previous setFetchSize call. By default it returns -1 unless
     * a valid number was supplied by setFetchSize</p>
     * 
     * @return int valid fetch size or -1 instructing the driver to use a default
     */
    public int getFetchSize() {
        return _fetchSize;
    }
    /**
     * <p>Sets desired fetch direction (for Statement.ResultSet). It has to be one of the 
     * constants <code>FETCH_FORWARD</code>, <code>FETCH_REVERSE</code>, or 
     * <code>FETCH_UNKNOWN</code> defined in <code>java.sql.ResultSet</code>.
     * By default, the fetch direction is <code>FETCH_FORWARD</code>.
     * </p>
     *
     * @param fetchDirection desired direction  
     */
    public void setFetchDirection(int fetchDirection) {
        // Any other value is ignored and the current direction is kept.
        if(fetchDirection == ResultSet.FETCH_FORWARD 
                || fetchDirection == ResultSet.FETCH_REVERSE
                || fetchDirection == ResultSet.FETCH_UNKNOWN) {
            this._fetchDirection = fetchDirection;
        }
    }
    /**
     * <p>Returns fetch direction registered by previous setFetchDirection call. By default it returns
     * <code>FETCH_FORWARD</code> unless user has set specific direction</p>
     * 
     * @return int valid fetch direction from the constants
     */
    public int getFetchDirection() {
        return _fetchDirection;
    }
    
    /**
     * <p>Gets desired limit for size of the list to be returned. 
     * Specifying the resultLimit and specify only specific number of rows is returned.
     * <code>setMaxRows(int)</code> is used. For some drivers, this can have better performance
     * than using setFetchSize.
     * The limit applies to only select statements.</p>  
     * 
     * @return limit size
     */
    public int getLimit() {
        return _resultLimit;
    }
    /**
     * <p>Sets desired size of the list to be returned. 
     * Specifying the resultLimit and specify only specific number of rows is returned.
     * <code>setMaxRows(int)</code> is used. For some drivers, this can have better performance
     * than using setFetchSize. The negative number removes the max row limit.
     * The limit applies to only select statements.</p>
     * 
     * @param limit size
     */
    public void setLimit(int limit) {
        // Not validated. Any negative value is stored as given.
        _resultLimit = limit;
    }
    
    /**
     * Holds either a table and column or a SQL type for one position. The other fields are null.
     */
    private static final class _fieldDef implements Cloneable {
        String _sTableName;
        String _sColName;
        Integer _sqlType; 
        _fieldDef(String sTableName,String sColName,Integer type){
            _sTableName = sTableName;
            _sColName = sColName;
            _sqlType = type;
        }
        public Object clone()  throws CloneNotSupportedException {
        	return super.clone();
        }
    }
    
    /**
     * The table list and position map are copied, so setElement or list changes on the copy do not
     * reach the original. The statement String and the field values inside each _fieldDef are
     * shared.
     */
    public Object clone() { 
    	PreparedStmt copy = null;
    	try
    	{
	    	copy = (PreparedStmt) super.clone();
	    	//deep copy everything except the statement				
			if(null != _tables) {
				copy._tables = new ArrayList<String>();
				for(int x=0;x<_tables.size();x++) {
					copy._tables.add(_tables.get(x));
				}
			}
			copy._fldPosTypeMap = new HashMap<Integer,_fieldDef>();
	
			for(Iterator keys = _fldPosTypeMap.keySet().iterator();keys.hasNext();) {
				Integer intKey = (Integer) keys.next();
				_fieldDef fldDef = _fldPosTypeMap.get(intKey);
				copy._fldPosTypeMap.put(intKey, (_fieldDef) fldDef.clone());
			}
    	}catch(CloneNotSupportedException e)
    	{
    		//cannot happen, both classes implement Cloneable
    	}
		return copy;
	}
}
