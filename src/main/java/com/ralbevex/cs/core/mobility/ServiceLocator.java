package com.ralbevex.cs.core.mobility;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * Simple Service lookup construct. 
 * It looks services up in a {@link BeanFactory} loaded from the class path.
 */
public class ServiceLocator {

	private final static String MSERVICE_DEFINITION = "MobilityService.xml";

	/**
	 * Built once when the class initializes. A missing or unreadable MobilityService.xml on the
	 * class path makes class initialization fail, and every later use of ServiceLocator fails with
	 * it.
	 */
	private static BeanFactory beanFactory = new XmlBeanFactory(
			new ClassPathResource(MSERVICE_DEFINITION));

	public static BeanFactory getBeanFactory() {
		return beanFactory;
	}

	public static <T> T getService(String beanName, Class<T> klass) {
		return getBeanFactory().getBean(beanName, klass);
	}

}
