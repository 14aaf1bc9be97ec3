/*
 * Describes a named device group: its suffix, priority, enabled sites, one name filter, and lists
 * of default and custom filters.
 */
package com.ralbevex.cs.core.mobility.device;

import java.io.Serializable;
import java.util.List;

/**
 * Represents device group
 *
 */
public interface DeviceGroup extends Serializable {
	
	String getName();

	String getSuffix();
	
	List<String> getSitesEnabledFor();
	
	int getPriorty();

	DeviceGroupFilter getDeviceNameFilter();
	
	List<DeviceGroupFilter> getDefaultFilters();
	
	List<DeviceGroupFilter> getCustomFilters();
	
	
}
