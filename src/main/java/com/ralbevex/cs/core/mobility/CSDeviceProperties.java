/*
 * Translates the short property names defined here into the long names in DeviceProperties, using
 * a table filled once by the static block when the class loads; getStdPropertyName is the only
 * reader and falls back to the input when the table has no entry.
 */
package com.ralbevex.cs.core.mobility;

import java.util.HashMap;
import java.util.Map;

public final class CSDeviceProperties {

	public final static String IS_TABLET = "tablet";
	public final static String IS_TOUCH = "touch";
	
	public final static String FLASH_SUPPORT = "flash";
	public final static String JAVASCRIPT_SUPPORT = "javascript";
		
	public final static String DUAL_ORIENTATION = "dualorientation";
	
	public final static String HEIGHT = "pixelheight";
	public final static String WIDTH = "pixelwidth";
   
	public final static String SCREEN_WIDTH = "screenwidth_in_mm";
	public final static String SCREEN_HEIGHT = "screenheight_in_mm";
	
	
	private static final Map<String, String> propertyNamesMapping = new HashMap<String, String>();
	
	static {
		propertyNamesMapping.put(IS_TABLET, DeviceProperties.IS_TABLET);
		
		propertyNamesMapping.put(JAVASCRIPT_SUPPORT, DeviceProperties.AJAX_SUPPORT);
		propertyNamesMapping.put(FLASH_SUPPORT, DeviceProperties.FLASH_SUPPORT);

		propertyNamesMapping.put(HEIGHT, DeviceProperties.HEIGHT);
		propertyNamesMapping.put(WIDTH, DeviceProperties.WIDTH);
		
		propertyNamesMapping.put(SCREEN_HEIGHT, DeviceProperties.SCREEN_HEIGHT);
		propertyNamesMapping.put(SCREEN_WIDTH, DeviceProperties.SCREEN_WIDTH);
		
		propertyNamesMapping.put(DUAL_ORIENTATION, DeviceProperties.DUAL_ORIENTATION);
		// Mapping "touch" to the input-method name means a lookup returns that property's name,
		// not a separate touch flag.
		propertyNamesMapping.put(IS_TOUCH, DeviceProperties.INPUT_METHOD);
		
		
	}
	
	/**
	 * Example: "pixelheight" gives "resolution_height"; an unmapped name such as "brand_name"
	 * comes back unchanged, and null returns null.
	 */
	public final static String getStdPropertyName(String csDevicePropertyName) {
		return (propertyNamesMapping.get(csDevicePropertyName) != null) ? propertyNamesMapping
				.get(csDevicePropertyName) : csDevicePropertyName;
	}

	
	
}
