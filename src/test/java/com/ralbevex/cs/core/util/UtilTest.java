/*
 * Covers a set of util classes: BinaryTree traversal and equality, KeyThrottle's per-key
 * serialisation, SoftHashMap's map operations and serialisation, UnifiedIterator's chaining,
 * ActionEnum parsing and the Build version texts. The drain helper runs any iterator to the end
 * into a list, so traversals can be compared as lists. runTogether starts one thread per key
 * against a shared KeyThrottle, joins both, and fails the test if either thread threw. The tests
 * share no state.
 */
package com.ralbevex.cs.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ralbevex.cs.core.Build;
import com.ralbevex.cs.core.security.ActionEnum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class UtilTest {
	/**
	 * Raw Iterator so one helper can drain the typed tree iterators and UnifiedIterator alike.
	 */
	private static List<Object> drain(Iterator it) {
		List<Object> out = new ArrayList<Object>();
		while (it.hasNext()) {
			out.add(it.next());
		}
		return out;
	}

	@Test
	public void binaryTreeWalksInFourOrders() {
		BinaryTree<Integer> tree = new BinaryTree<Integer>(1,
				new BinaryTree<Integer>(2, new BinaryTree<Integer>(4), new BinaryTree<Integer>(5)),
				new BinaryTree<Integer>(3));
		// The tree is 1 with children 2 and 3, and 2 has children 4 and 5, so size is 5.
		assertEquals(5, tree.size());
		// The default iterator walks pre-order: node, then left subtree, then right.
		assertEquals(Arrays.asList(1, 2, 4, 5, 3), drain(tree.iterator()));
		assertEquals(Arrays.asList(4, 2, 5, 1, 3), drain(tree.new InOrder()));
		assertEquals(Arrays.asList(4, 5, 2, 3, 1), drain(tree.new PostOrder()));
		// Level order reads row by row: 1, then 2 and 3, then 4 and 5.
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), drain(tree.new LevelOrder()));
	}

	@Test
	public void binaryTreesAreEqualByTheirNodes() {
		BinaryTree<Integer> one = new BinaryTree<Integer>(1, new BinaryTree<Integer>(2), null);
		BinaryTree<Integer> two = new BinaryTree<Integer>(1, new BinaryTree<Integer>(2), null);
		assertEquals(one, two);
		assertEquals(one.hashCode(), two.hashCode());
		// The same values placed on the right instead of the left are not equal, so the side of
		// each child counts.
		assertFalse(one.equals(new BinaryTree<Integer>(1, null, new BinaryTree<Integer>(2))));
		// A leaf 2 taken from a larger tree does not equal a standalone leaf 2, so equality checks
		// more than a node's value and children.
		assertFalse(one.getLeft().equals(new BinaryTree<Integer>(2)));
		assertTrue(new HashSet<Object>(Arrays.asList(new BinaryTree<Integer>(3))).contains(new BinaryTree<Integer>(3)));
	}

	private static void runTogether(final KeyThrottle throttle, Object key1, Object key2,
			final KeyThrottle.Function work) throws Exception {
		// Synchronized because both worker threads may add to it at once.
		final List<Throwable> failures = Collections.synchronizedList(new ArrayList<Throwable>());
		List<Thread> threads = new ArrayList<Thread>();
		for (final Object key : new Object[] { key1, key2 }) {
			threads.add(new Thread(() -> {
				try {
					throttle.execute(key, work);
				} catch (Throwable e) {
					// Catching here carries failures out of the worker threads; otherwise they
					// would die without failing the test.
					failures.add(e);
				}
			}));
		}
		for (Thread t : threads)
			t.start();
		for (Thread t : threads)
			t.join();
		assertEquals(Collections.emptyList(), failures);
	}

	@Test
	public void keyThrottleRunsEqualKeysInTurnAndOthersTogether() throws Exception {
		KeyThrottle throttle = new KeyThrottle();
		final AtomicInteger running = new AtomicInteger();
		final AtomicInteger most = new AtomicInteger();
		// Two distinct String objects that are equal by equals, so the throttle has to group keys
		// by equality, not identity.
		runTogether(throttle, new String("key"), new String("key"), () -> {
			most.set(Math.max(most.get(), running.incrementAndGet()));
			// The sleep keeps each run open long enough that the two would overlap if the throttle
			// let them.
			Thread.sleep(100);
			running.decrementAndGet();
		});
		// At most one run was ever active at once, so equal keys ran one after the other.
		assertEquals(1, most.get());

		final CyclicBarrier bothInside = new CyclicBarrier(2);
		// The barrier opens only when both threads wait on it at the same time, so different keys
		// must run together; if they were serialised, await would time out after 5 s and the
		// failure would be collected.
		runTogether(throttle, "one", "two", () -> bothInside.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void softHashMapPutsGetsAndRemoves() throws Exception {
		SoftHashMap map = new SoftHashMap(2);
		assertNull(map.put("a", "1"));
		map.put("b", "2");
		// put returns the value it replaced.
		assertEquals("2", map.put("b", "3"));
		assertEquals("1", map.get("a"));
		assertEquals(2, map.size());
		assertEquals("1", map.remove("a"));
		assertNull(map.get("a"));
		assertEquals(1, map.size());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(map);
		}
		// The deserialised copy keeps the entry left after the removal, b=3, and nothing else.
		SoftHashMap copy = (SoftHashMap) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("3", copy.get("b"));
		assertEquals(1, copy.size());
		map.clear();
		assertEquals(0, map.size());
	}

	@Test
	public void unifiedIteratorCrossesEmptyAndNullIterators() {
		Iterator<Integer> empty = Collections.<Integer> emptyList().iterator();
		// The list has empty and null iterators at the start, middle and end, and all of them must
		// be skipped.
		UnifiedIterator<Integer> it = new UnifiedIterator<Integer>(Arrays.asList(empty, null,
				Arrays.asList(1, 2).iterator(), Collections.<Integer> emptyList().iterator(),
				Arrays.asList(3).iterator(), null));
		assertEquals(Arrays.asList(1, 2, 3), drain(it));
		// Once every inner iterator is used up, next throws as the Iterator contract requires.
		assertThrows(NoSuchElementException.class, it::next);
	}

	@Test
	public void actionEnumFromStringFallsBackToCreate() {
		assertEquals(ActionEnum.READ, ActionEnum.fromString("READ"));
		assertEquals(ActionEnum.LIST, ActionEnum.fromString("LIST"));
		// Matching is case-sensitive, and an unmatched name gives CREATE instead of an error.
		assertEquals(ActionEnum.CREATE, ActionEnum.fromString("read"));
	}

	@Test
	public void buildsGiveTheirVersionText() {
		// A null component name gives the core library text.
		String core = Build.getVersion(null);
		assertTrue(core.contains(BuildBase.PRODUCT_VERSION));
		assertTrue(core.contains("Core Library Engineering ad-hoc build"));
		assertTrue(Build.getVersion("Search").contains("Search Engineering ad-hoc build"));
		String f = FBuild.getVersion(null);
		assertTrue(f.contains(BuildBase.COMPONENT_NAME + " " + BuildBase.PRODUCT_VERSION));
		// The build number text is checked exactly as written.
		assertTrue(f.contains("Build Number: 73"));
		assertFalse(BuildBase.isBeta());
		// getVersions includes the core text returned above.
		assertTrue(BuildBase.getVersions().contains(core));
	}
}
