/*
 * A titled, described test deciding whether a DeviceContext matches a group.
 */
package com.ralbevex.cs.core.mobility.device;

import java.io.Serializable;

public interface DeviceGroupFilter extends Serializable {

	String getDescription();
	
	String getTitle();

	boolean matches(DeviceContext deviceContext);
	
}
