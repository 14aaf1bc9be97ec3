/*
 * Loads the buffering manager from a Spring XML bean file on the classpath, read once when the
 * class is initialised. If the file is absent or fails to load, the bean factory stays null, and
 * every later getBufferingManager call returns null instead of throwing. Callers must therefore
 * treat null as buffering being disabled.
 */
package com.ralbevex.cs.core.buffering;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * Factory for obtaining buffering system manager.
 */
public class BufferingFactory
{
    private static final String CONFIG_FILE = "BufferingConfig.xml";
    private static final String MANAGER_BEAN = "bufferingManager";
    
    private static BeanFactory beanFactory = null;
    private static Log log = LogFactory.getLog("com.ralbevex.buffering");
    
    static
    {
        try
        {
            // Checking for the resource first means a missing file leaves buffering off without
            // logging a load error.
            if (null != BufferingFactory.class.getClassLoader().getResource(CONFIG_FILE))
                beanFactory = new XmlBeanFactory(new ClassPathResource(CONFIG_FILE));
        }
        catch(BeansException ex)
        {
            log.warn("Failed to load " + CONFIG_FILE + " file. Buffering subsystem is disabled, " + 
                ex.getMessage(), ex);
        }
    }
    
    /**
     * Retrieves buffering system manager.
     * @return buffering manager object
     * @throws BufferingException exception is thrown in case manager could not be obtained
     */
    public IBufferingManager getBufferingManager() throws BufferingException
    {
        try
        {
            // A bean that is not defined is reported as null, just like a missing file. Only a
            // failure while creating a defined bean throws.
            if ((null == beanFactory) || !beanFactory.containsBean(MANAGER_BEAN))
                return null;
            
            return (IBufferingManager)beanFactory.getBean(MANAGER_BEAN);
        }
        catch(NoSuchBeanDefinitionException ex)
        {
            // This catch must stay before the BeansException one, because the Spring exception it
            // handles is a subclass of BeansException.
            throw new BufferingException("Bean '" + MANAGER_BEAN + "' is not configured", ex);
        }
        catch(BeansException ex)
        {
            throw new BufferingException("Bean '" + MANAGER_BEAN + "' could not be obtained", ex);
        }
    }
}
