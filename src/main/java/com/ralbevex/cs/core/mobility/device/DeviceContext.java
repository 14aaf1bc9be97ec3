/*
 * Mutable holder bundling a device group, a user agent and capabilities, passed as the single
 * argument to DeviceGroupFilter.matches; each setter replaces one field without checks.
 */
package com.ralbevex.cs.core.mobility.device;

public class DeviceContext {

	private DeviceGroup deviceGroup;
	
	private String userAgent;
	
	private DeviceCapabilities capabilities;
	
	/**
	 * All three arguments are stored exactly as given, null included.
	 */
	public DeviceContext(DeviceGroup deviceGroup, 
			String userAgent, DeviceCapabilities capabilities) {
	
		this.deviceGroup = deviceGroup; 
		this.userAgent = userAgent; 
		this.capabilities = capabilities;
		
	}
	
	public DeviceGroup getDeviceGroup() {
		return deviceGroup;
	}

	public void setDeviceGroup(DeviceGroup deviceGroup) {
		this.deviceGroup = deviceGroup;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public DeviceCapabilities getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(DeviceCapabilities capabilities) {
		this.capabilities = capabilities;
	}
	
}
