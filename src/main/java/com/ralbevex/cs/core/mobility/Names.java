/*
 * Holds string constants for device and render-mode names, with "desktop" as the default device
 * value.
 */
package com.ralbevex.cs.core.mobility;

public final class Names {

	public final static String DEVICE_PARAM = "d";
	public final static String DEVICE_TYPE = "dtype";
	public final static String DEFAULT_DEVICE_VALUE = "desktop";
	public final static String RENDER_MODE_PREVIEW = "rendermode";
	public final static String RENDER_MODE_PARAM = "preview";
	
	
	
}
