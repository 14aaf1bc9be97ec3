package com.ralbevex.cs.core.search.query;

import com.ralbevex.cs.core.util.BinaryTree;

import java.util.List;

/**
 * Represents a generic query to be executed.
 * 
 * As a standard practice, negation operation is done before the condition is
 * formed. For example
 * 
 * query.and("name", EQUALS, "headline");
 * 
 * query.and("desc", CONTAINS, "some text", true)
 * 
 * This will create condition for field "name" equal to value "headline" and
 * field "desc" which does not contain "some text".
 * 
 * 
 */
public interface QueryExpression {

	/**
	 * Textual form of the whole query.
	 */
	String getStringFormat();

	/**
	 * Add a new AND condition to the query. 
	 * 
	 * @param fieldName
	 * @param operation
	 * @param value
	 * @return
	 */
	QueryExpression and(String fieldName, Operation operation, Object value);

	/**
	 * Same as the three-argument and, but when negate is true the condition is negated before it
	 * is added.
	 */
	QueryExpression and(String fieldName, Operation operation, Object value,
			boolean negate);

	/**
	 * Add a new AND condition to the query with a list of values.
	 * 
	 * @param fieldName
	 * @param operation
	 * @param values
	 * @return
	 */
	QueryExpression and(String fieldName, Operation operation, List values);

	/**
	 * List form of the negatable AND; negation applies to the condition over all the values.
	 */
	QueryExpression and(String fieldName, Operation operation, List values,
			boolean negate);

	/**
	 * Add an OR condition to the query.
	 * 
	 * @param fieldName
	 * @param operation
	 * @param value
	 * @return
	 */
	QueryExpression or(String fieldName, Operation operation, Object value);

	QueryExpression or(String fieldName, Operation operation, Object value,
			boolean negate);

	QueryExpression or(String fieldName, Operation operation, List values);

	QueryExpression or(String fieldName, Operation operation, List values,
			boolean negate);
	
	/**
	 * Combines another whole expression with this one under AND, which allows nested groups of
	 * conditions.
	 */
	QueryExpression and(QueryExpression query);
	
	QueryExpression or(QueryExpression query);

	/**
	 * Start index and maximum result count form the paging window for the results.
	 */
	int getStartIndex();

	void setStartIndex(int startIndex);

	int getMaxResults();

	void setMaxResults(int maxResults);

	void setSortOrder(List<SortOrder> orders);

	List<SortOrder> getSortOrder();

	BinaryTree<Object> getBinaryTree();
	
}
