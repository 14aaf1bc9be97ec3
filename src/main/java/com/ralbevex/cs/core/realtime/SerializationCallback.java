package com.ralbevex.cs.core.realtime;

import java.util.Map;

/**
 * This defines the Serializer callback interface, so that callers which may be
 * dealing with (re)deploying asset types could add specific logic
 * {@code onSerializerExecute} and {@code onDeserializerExecute} conditionally
 * depending on the site/assettype/etc. handled by the serializer.
 * 
 */
public interface SerializationCallback {
	/**
	 * Both hooks receive the same context, parameter map and ResourceData. Either may throw
	 * DataException to report failure.
	 */
	public void onSerializerExecute(Context context,
			Map<Object, Object> contextParams, ResourceData resData)
			throws DataException;
	
	public void onDeserializerExecute(Context context,
			Map<Object, Object> contextParams, ResourceData resData)
			throws DataException;

}
