package com.ralbevex.cs.core.http.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.protocol.HTTP;

/**
 * Converts a response body that was already read in one form into another form.
 */
public final class ContentHelper {
	/**
	 * The forms a response body can be read in.
	 */
	public enum ContentType {
		BYPE_ARRAY, STREAM, STRING
	}

	private ContentHelper() {
	}

	/**
	 * Returns content, stored as storedType, in the wantedType form. A stored stream is read to its
	 * end, so only what its reader left is converted. A null content gives null, and a null
	 * charset means the HTTP default, ISO-8859-1.
	 * 
	 * @param contentLength
	 *            the body length, or a negative value when unknown
	 */
	public static Object getResponse(Object content, ContentType storedType, ContentType wantedType,
			String charset, long contentLength) throws IOException {
		if (null == content || storedType == wantedType) {
			return content;
		}
		Charset cs = null == charset ? HTTP.DEF_CONTENT_CHARSET : Charset.forName(charset);
		byte[] bytes;
		if (ContentType.STRING == storedType) {
			bytes = ((String) content).getBytes(cs);
		} else if (ContentType.STREAM == storedType) {
			bytes = _readAll((InputStream) content, contentLength);
		} else {
			bytes = (byte[]) content;
		}

		if (ContentType.STRING == wantedType) {
			return new String(bytes, cs);
		} else if (ContentType.STREAM == wantedType) {
			return new ByteArrayInputStream(bytes);
		}
		return bytes;
	}

	private static byte[] _readAll(InputStream in, long contentLength) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(contentLength > 0
				&& contentLength < Integer.MAX_VALUE ? (int) contentLength : 4096);
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}
}
