/*
 * Chains several byte sources into one stream that is read in the order they were added. A cursor
 * index marks the current source, and reading moves it forward when that source reaches its end.
 * Sources can still be appended after earlier ones are used up. Closing closes every source and
 * gathers their failures into one exception.
 */
package com.ralbevex.cs.core.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents an InputStream that reads from its inner streams in turn until
 * all of the streams are read.
 */
public class AppendableInputStream extends InputStream {
	private List<InputStream> streams;
	/**
	 * Index of the source being read; sources before it have returned end of stream and are not
	 * read again.
	 */
	private int curIndex;

	public AppendableInputStream() {
		streams = new ArrayList<InputStream>();
		curIndex = 0;
	}

	public AppendableInputStream(final InputStream inner) {
		streams = new ArrayList<InputStream>();
		streams.add(inner);
		curIndex = 0;
	}

	public AppendableInputStream(final String str) {
		streams = new ArrayList<InputStream>();
		// Encodes with the platform default charset; the two-argument append lets a caller choose
		// the charset.
		streams.add(new ByteArrayInputStream(str.getBytes()));
		curIndex = 0;
	}

	public AppendableInputStream(final byte[] bytes) {
		streams = new ArrayList<InputStream>();
		streams.add(new ByteArrayInputStream(bytes));
		curIndex = 0;
	}

	public void append(final String str) {
		if (null != str) {
			streams.add(new ByteArrayInputStream(str.getBytes()));
		}
	}

	public void append(final String str, final String charset) throws UnsupportedEncodingException {
		if (null != str) {
			// Delegates to the byte array overload, so the encoded bytes are wrapped like any
			// other array.
			append(str.getBytes(charset));
		}
	}

	public void append(final InputStream input) {
		if (null != input) {
			streams.add(input);
		}
	}

	public void append(final byte[] bytes) {
		if (null != bytes) {
			streams.add(new ByteArrayInputStream(bytes));
		}
	}

	@Override
	public int read() throws IOException {
		// Exhausted sources are stepped over; with sources of 0 and 2 bytes, the first call skips
		// the empty one and returns the second's first byte. It returns -1 once the index passes
		// the last source, but a later append lets reading resume.
		while (curIndex < streams.size()) {
			InputStream is = streams.get(curIndex);
			int ret = is.read();
			if (ret != -1) {
				return ret;
			} else {
				++curIndex;
			}
		}
		return -1;
	}

	@Override
	public void close() throws IOException {
		super.close();

		// Failures are collected rather than thrown at once, so every source still gets its close
		// call.
		final List<Exception> stack = new ArrayList<Exception>();

		for (int x = 0; x < streams.size(); x++) {
			final InputStream is = streams.get(x);
			try {
				is.close();
			} catch (final IOException e) {
				stack.add(e);
			}
		}

		if (stack.size() > 0) {
			// at least one inner stream failed to close
			throw new MultiException("Some internal InputStreams could not be closed", stack);
		}
	}

	/**
	 * Holds all close failures; the print methods print each gathered trace rather than this
	 * exception's own.
	 */
	private static class MultiException extends IOException {
		private List<Exception> ex;

		MultiException(final String msg, final List<Exception> ex) {
			super(msg);
			this.ex = ex;
		}

		@Override
		public void printStackTrace() {
			for (final Exception e : ex) {
				e.printStackTrace(System.err);
			}
		}

		@Override
		public void printStackTrace(final PrintStream s) {
			for (final Exception e : ex) {
				e.printStackTrace(s);
			}
		}

		@Override
		public void printStackTrace(final PrintWriter s) {
			for (final Exception e : ex) {
				e.printStackTrace(s);
			}
		}

		public String getMsg() {
			final StringBuilder str = new StringBuilder();
			for (final Exception e : ex) {
				// Messages are joined after the "next exception: " prefix with no separator
				// between entries.
				str.append("next exception: ").append(e.getMessage());
			}
			return str.toString();
		}
	}
}
