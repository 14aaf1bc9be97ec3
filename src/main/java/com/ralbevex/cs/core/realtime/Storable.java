/*
 * A unit of stored data read and written through streams, tagged with a settable type and format,
 * extra properties and a size.
 */
package com.ralbevex.cs.core.realtime;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public interface Storable {
	OutputStream getOutputStream();

	InputStream getInputStream();

	public String getType();

	public void setType(String type);

	public String getFormat();

	public void setFormat(String format);

	public Map<String, Object> getProperties();

	public int size();
}
