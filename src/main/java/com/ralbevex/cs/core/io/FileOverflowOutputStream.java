package com.ralbevex.cs.core.io;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * OutputStream that keeps data in memory up to a threshold and then
 * overflows to a file.
 */
public final class FileOverflowOutputStream extends OutputStream {
	/**
	 * Data stays in memory while the running total is at most threshold. With threshold 10, ten
	 * bytes stay in memory, and an eleventh written later sends all eleven to the file.
	 */
	private final int threshold;
	private final ByteArrayOutputStream baos;
	private final File file;
	private OutputStream fileOut;
	private int bytesWritten;
	private boolean isClosed;

	public FileOverflowOutputStream(final int threshold, final File file) {
		if (threshold < 0) {
			throw new IllegalArgumentException("Negative threshold not allowed");
		}
		this.threshold = threshold;

		baos = new ByteArrayOutputStream();

		if (file == null) {
			throw new IllegalArgumentException("Null file is not allowed");
		}
		this.file = file;

		bytesWritten = 0;
		fileOut = null;
		isClosed = false;
	}

	/**
	 * Closes this output stream and releases any system resources associated
	 * with the stream.
	 * 
	 * @exception IOException
	 *                if an I/O error occurs.
	 */
	@Override
	public void close() throws IOException {
		if (null != fileOut)
			fileOut.close();
		isClosed = true;
	}

	@Override
	public void flush() throws IOException {
		if (null != fileOut)
			fileOut.flush();
	}

	/**
	 * Writes <code>b.length</code> bytes to this output stream.
	 * 
	 * @param b
	 *            The data.
	 * 
	 * @exception IOException
	 *                if an I/O error occurs.
	 * 
	 */
	@Override
	public void write(final byte b[]) throws IOException {
		final int len = b.length;
		if (shouldDataGoToDisk(len)) {
			fileOut.write(b);
		} else {
			baos.write(b);
		}
		// Once fileOut is open the count is no longer consulted.
		bytesWritten += len;
	}

	/**
	 * Writes <code>len</code> bytes from the specified byte array starting at
	 * offset <code>off</code> to this output stream.
	 * 
	 * @param b
	 *            The data.
	 * @param off
	 *            The start offset in the data.
	 * @param len
	 *            The number of bytes to write.
	 * 
	 * @exception IOException
	 *                if an I/O error occurs.
	 * 
	 */
	@Override
	public void write(final byte b[], final int off, final int len) throws IOException {
		if (shouldDataGoToDisk(len)) {
			fileOut.write(b, off, len);
		} else {
			baos.write(b, off, len);
		}
		bytesWritten += len;
	}

	/**
	 * Writes the specified byte to this output stream.
	 * 
	 * @param b
	 *            The byte to be written.
	 * 
	 * @exception IOException
	 *                if an I/O error occurs.
	 * 
	 */
	@Override
	public void write(final int b) throws IOException {
		if (shouldDataGoToDisk(1)) {
			fileOut.write(b);
		} else {
			baos.write(b);
		}
		bytesWritten++;
	}

	/**
	 * Decides whether pending data goes to the file, opening the file and
	 * moving the buffered bytes there once the threshold is exceeded.
	 * 
	 * @param numberOfPendingBytes
	 *            The number of pending bytes.
	 * 
	 * @exception IOException
	 *                if an I/O error occurs.
	 * 
	 */
	private boolean shouldDataGoToDisk(int numberOfPendingBytes) throws IOException {
		if (fileOut != null) {
			// Data already exceeded the threshold and is in disk
			return true;
		}
		// Pending bytes are counted before writing, so a single write that would cross the
		// threshold goes wholly to the file. With threshold 0 any non-empty write spills, and a
		// zero-length write never opens the file.
		if (bytesWritten + numberOfPendingBytes > threshold) {
			// Data more than threshold, now need to start buffering those to a
			// file.

			// Ensure that the folder structure exists
			if (!file.exists()) {
				// The mkdirs result is ignored; if it fails, the FileOutputStream constructor
				// throws.
				File parent = file.getParentFile();
				if (null != parent)
					parent.mkdirs();
			}

			// write data to disk (including buffered stuff so far)
			fileOut = new BufferedOutputStream(new FileOutputStream(file));
			// Buffered bytes are copied first so the file keeps write order. baos is not reset and
			// still holds that copy.
			if (baos.size() > 0)
				baos.writeTo(fileOut);
			return true;
		} else {
			return false;
		}
	}

	public boolean isInMemory() {
		return fileOut == null;
	}

	/**
	 * Allowed only after close and only while nothing has spilled to the file.
	 */
	public byte[] getDataFromMemory() {
		if (!isClosed) {
			throw new IllegalStateException("OutputStream not closed");
		}
		if (!isInMemory()) {
			throw new IllegalStateException("Bytes have spilled over to disk");
		}
		return baos.toByteArray();
	}

	public File getDataFile() {
		if (!isClosed) {
			throw new IllegalStateException("OutputStream not closed");
		}
		if (isInMemory()) {
			throw new IllegalStateException("Bytes are still in memory");
		}
		return file;
	}

	public byte[] getDataFromFile() throws IOException {
		if (!isClosed) {
			throw new IllegalStateException("OutputStream not closed");
		}
		// Same condition as !isInMemory().
		if (null == fileOut) {
			throw new IllegalStateException("Bytes are still in memory");
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			copy(fis, bos);
		} finally {
			if (null != fis)
				fis.close();
		}
		return bos.toByteArray();
	}

	/**
	 * Both branches require the stream to be closed.
	 */
	public byte[] toByteArray() throws IOException {
		return (isInMemory() ? getDataFromMemory() : getDataFromFile());
	}

	/**
	 * No closed check here. In the file case, bytes still held in the BufferedOutputStream reach
	 * the file only after flush or close.
	 */
	public void writeTo(final OutputStream out) throws IOException {
		if (isInMemory()) {
			baos.writeTo(out);
		} else {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				copy(fis, out);
			} finally {
				if (null != fis)
					fis.close();
			}
		}
	}

	private void copy(final InputStream in, final OutputStream out) throws IOException {
		final int readThreshold = 1024;

		final byte[] buffer = new byte[readThreshold];
		int read;
		while ((read = in.read(buffer, 0, readThreshold)) != -1) {
			out.write(buffer, 0, read);
		}
	}

}
