/*
 * Loads one Spring bean factory from an XML bean definition on the classpath when the class is
 * first initialized. It hands out that shared factory, or a bean looked up from it by name and
 * type.
 */
package com.ralbevex.cs.core.util;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

public class BeanLocator {
	private static final String BEAN_DEFINITION = "BeanConfiguration.xml";

	private static BeanFactory beanFactory = new XmlBeanFactory(new ClassPathResource(
			BEAN_DEFINITION));

	public static org.springframework.beans.factory.BeanFactory getBeanFactory() {
		return beanFactory;
	}

	public static <T> T getBean(String beanName, Class<T> klass) {
		return beanFactory.getBean(beanName, klass);
	}
}
