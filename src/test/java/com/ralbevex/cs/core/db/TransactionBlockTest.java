/*
 * Exercises TransactionBlock against an in-memory H2 database through a DataSourceBackedPool
 * registered for the test thread. Each test builds blocks with ConnectionPoolFactory and adds
 * units that insert rows through the pool. It then checks the committed row count and the order of
 * the recorded callback events. Inner blocks are created inside the units of an outer block, to
 * show that they join its transaction, callbacks and global parameters. setUp empties the table
 * and registers the pool, and tearDown unregisters it so no pool carries over between tests.
 */
package com.ralbevex.cs.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TransactionBlockTest {
	private JdbcDataSource ds;
	private ConnectionPool pool;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its last connection
		// closes. Because of that, rows() and the pool see the same table.
		ds.setURL("jdbc:h2:mem:tx;DB_CLOSE_DELAY=-1");
		try (Connection c = ds.getConnection(); Statement st = c.createStatement()) {
			st.execute("CREATE TABLE IF NOT EXISTS item (id INT PRIMARY KEY)");
			st.execute("DELETE FROM item");
		}
		pool = new DataSourceBackedPool(ds);
		// newTransactionBlock relies on this per-thread registration. Without it, the call throws
		// IllegalStateException, as blockOnThreadWithoutPoolFails shows.
		ConnectionPoolFactory.registerPoolForThread(pool);
	}

	@After
	public void tearDown() {
		ConnectionPoolFactory.unregisterPool();
	}

	/**
	 * Each unit acquires a connection from the pool and releases it in finally. Within one thread
	 * the pool returns the same connection, so the insert takes part in the running block's
	 * transaction.
	 */
	private TransactionUnit insert(final int id) {
		return () -> {
			Connection c = pool.acquire();
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO item (id) VALUES (?)")) {
				ps.setInt(1, id);
				ps.executeUpdate();
			} finally {
				pool.release(c);
			}
		};
	}

	/**
	 * Counts rows on a fresh DataSource connection outside the pool, so only committed inserts are
	 * counted.
	 */
	private int rows() throws Exception {
		try (Connection c = ds.getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM item")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	private TransactionCallback record(final String event) {
		return () -> events.add(event);
	}

	@Test
	public void unitsCommitTogether() throws Exception {
		TransactionBlock block = ConnectionPoolFactory.newTransactionBlock();
		block.add(insert(1));
		block.add(insert(2));
		block.registerCallback(TransactionEvent.POST_COMMIT, record("committed"));
		block.execute();
		assertEquals(2, rows());
		assertEquals(Arrays.asList("committed"), events);
	}

	@Test
	public void failingUnitRollsBackTheWholeBlockAndIsRethrown() throws Exception {
		final IllegalStateException failure = new IllegalStateException("unit failed");
		TransactionBlock outer = ConnectionPoolFactory.newTransactionBlock();
		outer.add(insert(1));
		// The inner block runs inside the outer one. Its insert of id 2 is undone together with id
		// 1 when the third unit throws, leaving 0 rows.
		outer.add(() -> {
			TransactionBlock inner = ConnectionPoolFactory.newTransactionBlock();
			inner.add(insert(2));
			inner.execute();
		});
		outer.add(() -> {
			throw failure;
		});
		outer.registerCallback(TransactionEvent.POST_ROLLBACK, record("rolled back"));
		Exception thrown = assertThrows(Exception.class, outer::execute);
		// The unit's exception is rethrown as the same object, not wrapped.
		assertSame(failure, thrown);
		assertEquals(0, rows());
		assertEquals(Arrays.asList("rolled back"), events);
	}

	@Test
	public void failingInnerBlockRollsBackOnce() throws Exception {
		final IllegalStateException failure = new IllegalStateException("inner unit failed");
		TransactionBlock outer = ConnectionPoolFactory.newTransactionBlock();
		outer.add(() -> {
			TransactionBlock inner = ConnectionPoolFactory.newTransactionBlock();
			inner.add(insert(1));
			inner.add(() -> {
				throw failure;
			});
			inner.execute();
		});
		// When the inner block fails, the outer block's rollback callbacks fire once each, in pre
		// then post order, and the exception reaching the caller is the inner unit's own.
		outer.registerCallback(TransactionEvent.PRE_ROLLBACK, record("pre rollback"));
		outer.registerCallback(TransactionEvent.POST_ROLLBACK, record("post rollback"));
		assertSame(failure, assertThrows(Exception.class, outer::execute));
		assertEquals(0, rows());
		assertEquals(Arrays.asList("pre rollback", "post rollback"), events);
	}

	@Test
	public void blockAfterAFailedAcquireOwnsItsTransaction() throws Exception {
		final int[] calls = new int[1];
		// The proxy DataSource throws on its first call only and forwards later calls to H2. The
		// first block fails while acquiring a connection, and the next block must still start its
		// own transaction and commit normally.
		DataSource failingOnce = (DataSource) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { DataSource.class }, (proxy, method, args) -> {
					if (calls[0]++ == 0) {
						throw new SQLException("database down");
					}
					return method.invoke(ds, args);
				});
		pool = new DataSourceBackedPool(failingOnce);
		ConnectionPoolFactory.registerPoolForThread(pool);
		assertThrows(SQLException.class, ConnectionPoolFactory.newTransactionBlock()::execute);
		TransactionBlock block = ConnectionPoolFactory.newTransactionBlock();
		block.add(insert(1));
		block.registerCallback(TransactionEvent.POST_COMMIT, record("committed"));
		block.execute();
		assertEquals(1, rows());
		assertEquals(Arrays.asList("committed"), events);
	}

	@Test
	public void innerCallbacksFireWhenOutermostBlockCommits() throws Exception {
		TransactionBlock outer = ConnectionPoolFactory.newTransactionBlock();
		outer.add(() -> {
			TransactionBlock inner = ConnectionPoolFactory.newTransactionBlock();
			inner.add(insert(1));
			// The inner block's LOCAL POST_COMMIT callback does not fire when the inner block
			// finishes, because events is still empty right after it. It fires when the outer
			// block commits.
			inner.registerCallback(TransactionEvent.POST_COMMIT, record("inner committed"), TransactionBlock.Scope.LOCAL);
			inner.execute();
			assertEquals(0, events.size());
		});
		outer.execute();
		assertEquals(Arrays.asList("inner committed"), events);
		assertEquals(1, rows());
	}

	@Test
	public void failingPreCommitCallbackTurnsCommitIntoRollback() throws Exception {
		TransactionBlock block = ConnectionPoolFactory.newTransactionBlock();
		block.add(insert(1));
		// A PRE_COMMIT callback that throws turns the commit into a rollback. execute still
		// returns normally: the insert is gone, POST_COMMIT is never recorded, and both rollback
		// events are recorded in order.
		block.registerCallback(TransactionEvent.PRE_COMMIT, () -> {
			throw new IllegalStateException("veto");
		});
		block.registerCallback(TransactionEvent.POST_COMMIT, record("committed"));
		block.registerCallback(TransactionEvent.PRE_ROLLBACK, record("pre rollback"));
		block.registerCallback(TransactionEvent.POST_ROLLBACK, record("post rollback"));
		block.execute();
		assertEquals(0, rows());
		assertEquals(Arrays.asList("pre rollback", "post rollback"), events);
	}

	@Test
	public void globalParamsGoToTheOutermostBlockAndLocalOnesStay() throws Exception {
		final TransactionBlock outer = ConnectionPoolFactory.newTransactionBlock();
		outer.setParam("local", "outer value", TransactionBlock.Scope.LOCAL);
		outer.add(() -> {
			TransactionBlock inner = ConnectionPoolFactory.newTransactionBlock();
			// A GLOBAL parameter set on the inner block is stored on the outer block, where a
			// LOCAL read finds it. The inner block's LOCAL parameter stays on the inner block. A
			// LOCAL read on the inner block misses the outer's "local" key, while a GLOBAL read
			// finds it.
			inner.setParam("shared", "from inner", TransactionBlock.Scope.GLOBAL);
			inner.setParam("mine", "inner only", TransactionBlock.Scope.LOCAL);
			assertNull(inner.getParam("local", TransactionBlock.Scope.LOCAL));
			assertEquals("outer value", inner.getParam("local", TransactionBlock.Scope.GLOBAL));
		});
		outer.execute();
		assertEquals("from inner", outer.getParam("shared", TransactionBlock.Scope.LOCAL));
		assertNull(outer.getParam("mine", TransactionBlock.Scope.LOCAL));
	}

	@Test
	public void blockOnThreadWithoutPoolFails() {
		ConnectionPoolFactory.unregisterPool();
		assertThrows(IllegalStateException.class, ConnectionPoolFactory::newTransactionBlock);
	}

	@Test
	public void poolGivesOneConnectionPerThreadAndClosesItOnLastRelease() throws Exception {
		// Two acquires on one thread return the same connection, and another thread gets a
		// different one. The connection closes only on the release that matches the second
		// acquire, and one more release throws IllegalStateException.
		Connection first = pool.acquire();
		Connection second = pool.acquire();
		assertSame(first, second);
		final Connection[] other = new Connection[1];
		Thread t = new Thread(() -> {
			try {
				other[0] = pool.acquire();
				pool.release(other[0]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		t.start();
		t.join();
		assertTrue(other[0] != first);
		pool.release(second);
		assertTrue(!first.isClosed());
		pool.release(first);
		assertTrue(first.isClosed());
		assertThrows(IllegalStateException.class, () -> pool.release(first));

		Connection held = pool.acquire();
		// replaceConn closes the held connection and returns a new one, which later acquires on
		// this thread also return. Two releases close it.
		Connection replacement = pool.replaceConn();
		assertTrue(held.isClosed());
		assertSame(replacement, pool.acquire());
		pool.release(replacement);
		pool.release(replacement);
		assertTrue(replacement.isClosed());
	}

	@Test
	public void ensurePoolForThisThreadNeedsAKnownDsn() {
		ConnectionPoolFactory.unregisterPool();
		// An unknown name throws. After "items" is registered with setNamedConnectionPool,
		// ensurePoolForThisThread makes that pool the thread's current one.
		assertThrows(RuntimeException.class, () -> ConnectionPoolFactory.ensurePoolForThisThread("unknown"));
		ConnectionPoolFactory.setNamedConnectionPool("items", pool);
		ConnectionPoolFactory.ensurePoolForThisThread("items");
		assertSame(pool, ConnectionPoolFactory.getConnectionPool());
	}
}
