/*
 * Exercises three stream helpers. The first is an input stream that takes more data while it is
 * being read. The second deletes its file once reading is done. The third buffers writes in memory
 * up to a threshold and then moves them to a file. Each test drives one stream through reads or
 * writes and then checks its state, so the tests share nothing except the per-test temporary
 * folder.
 */
package com.ralbevex.cs.core.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StreamsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads one byte at a time until -1, then decodes everything as UTF-8, so multi-byte
	 * characters written by the streams come back whole.
	 */
	private static String readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			out.write(b);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void appendableStreamReadsWhatIsAppendedWhileReading() throws Exception {
		AppendableInputStream in = new AppendableInputStream("ab");
		assertEquals('a', in.read());
		in.append("cd");
		in.append(new ByteArrayInputStream("e".getBytes(StandardCharsets.UTF_8)));
		// A null string is expected to add nothing: the final text has no gap or marker between
		// "e" and the accented character.
		in.append((String) null);
		// The accented character becomes two UTF-8 bytes, and readAll joins them back, so the
		// round trip checks that the charset argument is honoured.
		in.append("\u00e9", "UTF-8");
		assertEquals("bcde\u00e9", readAll(in));
		// readAll has already seen -1, yet appending again lets read return data, so reaching the
		// end is not permanent for this stream.
		in.append("f");
		assertEquals('f', in.read());
		in.close();
	}

	@Test
	public void deleteAfterReadRemovesFileAfterLastByte() throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), "xy".getBytes(StandardCharsets.UTF_8));
		DeleteAfterReadFileInputStream in = new DeleteAfterReadFileInputStream(file);
		assertEquals('x', in.read());
		// After one byte of two the file must still exist; it may only go once the reading reaches
		// the end.
		assertTrue(file.exists());
		assertEquals("y", readAll(in));
		assertFalse(file.exists());
	}

	@Test
	public void overflowStreamKeepsMemoryUpToThresholdThenFile() throws Exception {
		File file = new File(tmp.getRoot(), "spill/data.bin");
		// Threshold 4 with a file whose parent folder does not exist yet.
		FileOverflowOutputStream small = new FileOverflowOutputStream(4, file);
		small.write("abc".getBytes(StandardCharsets.UTF_8));
		// Data cannot be fetched from memory before close, so callers have to close the stream
		// first.
		assertThrows(IllegalStateException.class, small::getDataFromMemory);
		small.close();
		assertTrue(small.isInMemory());
		assertArrayEquals("abc".getBytes(StandardCharsets.UTF_8), small.toByteArray());
		assertThrows(IllegalStateException.class, small::getDataFile);
		// Three bytes stay under the threshold, so no file is created and asking for the data file
		// fails.
		assertFalse(file.exists());

		FileOverflowOutputStream big = new FileOverflowOutputStream(4, file);
		big.write("abc".getBytes(StandardCharsets.UTF_8));
		big.write('d');
		// In total 3 + 1 + 3 = 7 bytes pass the threshold of 4, so the content moves to a file.
		// toByteArray still returns all seven bytes in order.
		big.write("efg".getBytes(StandardCharsets.UTF_8), 0, 3);
		big.close();
		assertFalse(big.isInMemory());
		assertEquals("abcdefg", new String(Files.readAllBytes(big.getDataFile().toPath()), StandardCharsets.UTF_8));
		assertArrayEquals("abcdefg".getBytes(StandardCharsets.UTF_8), big.toByteArray());
		// A negative threshold is rejected at construction.
		assertThrows(IllegalArgumentException.class, () -> new FileOverflowOutputStream(-1, file));
	}
}
