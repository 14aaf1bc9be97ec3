/*
 * Checks several PreparedStmt behaviours. It counts one position per '?', and it trims table
 * names. It reports itself complete only once both positions have an element. A clone keeps its
 * elements separate from the original's.
 */
package com.ralbevex.cs.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Types;
import java.util.Arrays;

import org.junit.Test;

public class PreparedStmtTest {
	@Test
	public void countsPositionsCompletesAndClonesApart() {
		// The table name " item " comes back trimmed to "item".
		PreparedStmt stmt = new PreparedStmt("SELECT id FROM item WHERE id=? AND name=?", Arrays.asList(" item "));
		assertEquals(2, stmt.getPositionsCount());
		assertEquals(2, stmt.newParam().getPositionsCount());
		assertEquals(Arrays.asList("item"), stmt.getTables());

		stmt.setElement(1, "item", "id");
		assertFalse(stmt.isComplete());
		// The clone is taken while only position 1 is set. Setting position 2 on the original
		// afterwards leaves the copy incomplete but with its column name intact.
		PreparedStmt copy = (PreparedStmt) stmt.clone();
		stmt.setElement(2, Types.VARCHAR);
		assertTrue(stmt.isComplete());
		assertFalse(copy.isComplete());
		assertEquals("id", copy.columnNameAt(1));
	}
}
