package com.ralbevex.cs.core;

import com.ralbevex.cs.core.util.BuildBase;

public class Build extends BuildBase
{
    private static final String m_sBuild = "Engineering ad-hoc build";

    /**
     * return version string for this component.
     * @param sComponent Component name
     * @return version string
     */
    public static final String getVersion(String sComponent)
    {
        // A null component name falls back to this library's own version, built with the "Core
        // Library" name.
        return sComponent != null ?
                version(2004,sComponent,m_sBuild) :
                new Build().version();
    }
    
    public Build()
    {
        super( 2004, "Core Library", m_sBuild );
    }

    /**
     * Prints the component version.
     * @param args 
     */
    public static void main(String[] args)
    {
        System.out.println( new Build().version() );
    }
    
}
