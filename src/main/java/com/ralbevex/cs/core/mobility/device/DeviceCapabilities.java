/*
 * Exposes a device's capabilities as a name-to-string map with lookups, and also as typed
 * shortcuts for common properties such as resolution, touch and Flash.
 */
package com.ralbevex.cs.core.mobility.device;

import java.io.Serializable;
import java.util.Map;

/**
 * This service represents device capabilities.
 *
 */
public interface DeviceCapabilities extends Serializable {

	boolean hasCapability(String capabilityName);
	
	String getCapability(String name);
	
	Map<String, String> getCapabilities();
	
	boolean isRotationSupported();
	
	boolean isPdfSupported();
	
	String getModelName();

	String getBrandName();

	int getResolutionHeight();
	
	int getResolutionWidth();

	boolean isJsSupported();
	
	boolean isFlashSupported();
	
	boolean isTouchSupported();
	
	boolean isTabletSupported();
	
}
