/*
 * Reads a file and deletes it on close; reaching end of file through single-byte read closes the
 * stream too.
 */
package com.ralbevex.cs.core.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DeleteAfterReadFileInputStream extends FileInputStream {
	private File _inner;

	public DeleteAfterReadFileInputStream(File file) throws FileNotFoundException {
		super(file);
		_inner = file;
	}

	@Override
	public int read() throws IOException {
		int ret = super.read();
		if (-1 == ret)
			close();
		return ret;
	}

	@Override
	public void close() throws IOException {
		super.close();

		// now delete the file
		_inner.delete();
	}
}
