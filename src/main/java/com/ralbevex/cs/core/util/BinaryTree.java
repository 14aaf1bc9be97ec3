/*
 * Builds a binary tree from the bottom up. Each node holds a value, optional left and right
 * subtrees and a link to its parent, and its size is summed from its subtrees when it is built. As
 * a collection it iterates in pre-order. The pre-, in- and post-order iterators walk the tree
 * recursively by making one iterator per child subtree, while the level-order iterator keeps a
 * queue of subtrees.
 */
package com.ralbevex.cs.core.util;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Queue;

/**
 * Generic binary tree. Iterates in pre-order by default; in-order,
 * post-order and level-order iterators are also provided.
 * 
 */
public class BinaryTree<N> extends AbstractCollection<N> {
	protected N root;

	protected BinaryTree<N> left, right, parent;

	/**
	 * Node count of this subtree, worked out once in the constructor: a leaf has 1, and a node
	 * with two leaf children has 1 + 1 + 1 = 3.
	 */
	protected int size;

	public BinaryTree(N root) {
		this.root = root;
		size = 1;
	}

	public BinaryTree(N root, BinaryTree<N> l, BinaryTree<N> r) {
		this(root);
		if (null != l) {
			(left = l).parent = this;
			size += l.size();
		}
		if (null != r) {
			(right = r).parent = this;
			size += r.size();
		}
	}

	public BinaryTree<N> getLeft() {
		return left;
	}

	public BinaryTree<N> getRight() {
		return right;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BinaryTree))
			return false;
		final BinaryTree m = (BinaryTree) o;
		// Missing subtrees and parents compare as null. Parents are compared by their root only,
		// since comparing whole parents would compare this tree again, without end.
		return Objects.equals(m.root, root) && Objects.equals(m.left, left)
				&& Objects.equals(m.right, right)
				&& Objects.equals(null == m.parent ? null : m.parent.root, null == parent ? null : parent.root)
				&& (null == m.parent) == (null == parent)
				&& m.size == size;
	}

	@Override
	public int hashCode() {
		// The parent is left out, so hashing never climbs back up the tree, and every term used
		// here is also compared by equals.
		return Objects.hashCode(root) + Objects.hashCode(left) + Objects.hashCode(right) + size;
	}

	@Override
	public String toString() {
		return null == root ? null : root.toString();
	}

	public Iterator<N> iterator() {
		return new PreOrder();
	}

	public int size() {
		return size;
	}

	/**
	 * Shared state for the recursive iterators: whether this node's own value has been returned,
	 * and iterators over the left and right subtrees. hasNext stays true while any of these three
	 * still has something left.
	 */
	public abstract class ItrBase<N> implements Iterator<N> {
		protected boolean rootDone;

		protected ItrBase<N> lit, rit;

		public boolean hasNext() {
			return ((!rootDone)
					|| (null != lit && lit.hasNext()) || (null != rit && rit
					.hasNext()));
		}

		abstract public N next();

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	public class PreOrder extends ItrBase<N> {
		public PreOrder() {
			if (null != left)
				lit = left.new PreOrder();
			if (null != right)
				rit = right.new PreOrder();
		}

		public N next() {
			if (!rootDone) {
				rootDone = true;
				return root;
			} else if (null != lit && lit.hasNext()) {
				return lit.next();
			} else if (null != rit && rit.hasNext()) {
				return rit.next();
			}
			// When nothing is left, next returns null rather than throwing.
			return null;
		}
	}

	public class InOrder extends ItrBase<N> {
		public InOrder() {
			if (null != left)
				lit = left.new InOrder();
			if (null != right)
				rit = right.new InOrder();
		}

		/**
		 * Left subtree first, then the root, then the right subtree: for root 2 with leaves 1 and
		 * 3 this yields 1, 2, 3.
		 */
		public N next() {
			if (null != lit && lit.hasNext()) {
				return lit.next();
			} else if (!rootDone) {
				rootDone = true;
				return root;
			} else if (null != rit && rit.hasNext()) {
				return rit.next();
			}
			return null;
		}
	}

	public class PostOrder extends ItrBase<N> {
		public PostOrder() {
			if (null != left)
				lit = left.new PostOrder();
			if (null != right)
				rit = right.new PostOrder();
		}

		/**
		 * Both subtrees come before the root: for root 2 with leaves 1 and 3 this yields 1, 3, 2.
		 */
		public N next() {
			if (null != lit && lit.hasNext()) {
				return lit.next();
			} else if (null != rit && rit.hasNext()) {
				return rit.next();
			} else if (!rootDone) {
				rootDone = true;
				return root;
			}
			return null;
		}
	}

	public class LevelOrder extends ItrBase<N> {
		/**
		 * Subtrees waiting their turn. Returning a value queues that node's children, so values
		 * come out breadth-first: for root 2 with leaves 1 and 3 this yields 2, 1, 3.
		 */
		Queue<BinaryTree<N>> q = new LinkedList<BinaryTree<N>>();

		public boolean hasNext() {
			return (!rootDone || !q.isEmpty());
		}

		public N next() {
			if (!rootDone) {
				if (null != left)
					q.offer(left);
				if (null != right)
					q.offer(right);
				rootDone = true;
				return root;
			} else if (!q.isEmpty()) {
				BinaryTree<N> ns = q.poll();
				if (null != ns.left)
					q.offer(ns.left);
				if (null != ns.right)
					q.offer(ns.right);
				return ns.root;
			}
			return null;
		}
	}
}
