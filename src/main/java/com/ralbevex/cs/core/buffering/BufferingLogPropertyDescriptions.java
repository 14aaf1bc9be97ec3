package com.ralbevex.cs.core.buffering;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * List of loggers supported by the buffering subsystem.
 */
public class BufferingLogPropertyDescriptions implements DescriptionList
{
    private static final String _GROUP = "Loggers";
    
    /**
     * Same logger name the buffering classes pass to LogFactory.getLog; keep them in step.
     */
    public static final String LOG_NAME = "com.ralbevex.buffering";
    
    private static final List<Description> _descrs = 
        Arrays.asList(new Description[] { 
            new Description(
                LOG_NAME, "This logger is used by the buffering subsystem. \n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n" +
                    "The default value is INFO.", 
                "INFO", _GROUP)
        });

    /**
     * Retrieves iterator over a list of descriptions.
     * @return list iterator
     */
    public Iterator iterator()
    {
        // Iterates an unmodifiable view, so the shared static list cannot be changed through this
        // iterator.
        return Collections.unmodifiableList(_descrs).iterator();
    }

    /**
     * Retrieves the name of the list (which also represents a property file name).
     * @return list name
     */
    public String name()
    {
        return "commons-logging.properties";
    }
}
