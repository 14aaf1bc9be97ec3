/*
 * Models one query condition as a field name, an operation, its values and a negate flag, plus
 * shared AND and OR instances that carry no condition data.
 */
package com.ralbevex.cs.core.search.query;

import java.util.List;

public interface ConditionNode {

	/**
	 * Its field, operation and values are all null and isNegate is false, so only toString or
	 * identity tells AND apart from OR.
	 */
	ConditionNode AND = new ConditionNode() {
		public String toString() {
			return "AND";
		}

		public String getFieldName() {
			return null;
		}

		public Operation getOperation() {
			return null;
		}

		public List getValues() {
			return null;
		}

		public boolean isNegate() {
			return false;
		}
	};

	ConditionNode OR = new ConditionNode() {
		public String toString() {
			return "OR";
		}

		public String getFieldName() {
			return null;
		}

		public Operation getOperation() {
			return null;
		}

		public List getValues() {
			return null;
		}

		public boolean isNegate() {
			return false;
		}
	};

	String getFieldName();

	Operation getOperation();

	List getValues();
	
	boolean isNegate();
}
