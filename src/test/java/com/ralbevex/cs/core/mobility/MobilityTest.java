/*
 * Checks that short device property names map to standard ones, with unknown names passed through,
 * and that ServiceLocator returns Spring-defined services by name and type.
 */
package com.ralbevex.cs.core.mobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

public class MobilityTest {
	@Test
	public void shortPropertyNamesMapToStandardOnes() {
		assertEquals(DeviceProperties.AJAX_SUPPORT, CSDeviceProperties.getStdPropertyName(CSDeviceProperties.JAVASCRIPT_SUPPORT));
		assertEquals(DeviceProperties.INPUT_METHOD, CSDeviceProperties.getStdPropertyName(CSDeviceProperties.IS_TOUCH));
		// A name with no mapping is returned unchanged, not null.
		assertEquals("unmapped", CSDeviceProperties.getStdPropertyName("unmapped"));
	}

	@Test
	public void serviceLocatorFindsServicesOfMobilityServiceXml() {
		assertEquals(Arrays.asList("Desktop", "Tablet"), ServiceLocator.getService("deviceGroups", List.class));
		// An unknown bean name ends in Spring's missing-bean exception, not a null result.
		assertThrows(NoSuchBeanDefinitionException.class, () -> ServiceLocator.getService("missing", List.class));
	}
}
