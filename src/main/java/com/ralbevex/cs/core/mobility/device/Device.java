/*
 * Describes one device by id and user agent, giving its capabilities whole or one by name, plus
 * its device group.
 */
package com.ralbevex.cs.core.mobility.device;

import java.io.Serializable;

/**
 * This service represents abstraction of device.
 *
 */
public interface Device extends Serializable {
	
	String getId();
	
	String getUserAgent();
	
	DeviceCapabilities getDeviceCapabilities();
	
	String getCapability(String name);
	
	DeviceGroup getDeviceGroup();
	
}
