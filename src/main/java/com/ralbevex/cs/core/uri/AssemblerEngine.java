package com.ralbevex.cs.core.uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Manages the use of all {@link com.ralbevex.cs.core.uri.Assembler} implementations. The
 * {@link com.ralbevex.cs.core.uri.AssemblerEngine} maintains an ordered chain of
 * assemblers which all share one set of properties, copied when the engine is
 * constructed.
 * 
 * @see com.ralbevex.cs.core.uri.Assembler
 */
public final class AssemblerEngine
{

    //-- Constants and Variables --------------------- >
    /**
     * An initialized List containing instances of the Assemblers that have been
     * successfully instantiatied and initialized. The List is in the same
     * relative order and contains the same number of items as
     * <code>nameLookup</code>.
     */
    private final List assemblers;
    /**
     * The parallel List of Assembler short form names matching the strings the
     * Assemblers were registered with.
     */
    private final List nameLookup;
    /**
     * The set of properties given to every Assembler registered with the
     * AssemblerEngine.
     */
    private final Properties assemblerProperties;
    
    
    //-- Methods and Functions ----------------------- >
    
    /**
     * Constructs a new AssemblerEngine, registering the Assemblers described
     * by the registration properties followed by the SatelliteTokenAssembler.
     * 
     * @param registrationProps
     *            The Properties used to interpret Assembler registration
     *            information, read as the key-value pairs
     *            <ul>
     * <li>uri.assembler.n.classname: The fully qualified java
     * classname used by the engine to instantiate an Assembler</li>
     * <li>uri.assembler.n.shortform: The name the Assembler is
     * registered with</li>
     * </ul>
     * where n counts up from 1; registration stops at the first missing
     * classname.
     * 
     * @param assemblerProps
     *            The Properties to give to each registered Assembler.
     * @return The instance of the new assembler engine.
     * @throws IllegalArgumentException
     *             if only one of the two properties of an Assembler is set
     */
    public static AssemblerEngine newInstance( final Properties registrationProps,
                                               final Properties assemblerProps )
    {
        log.debug( "Creating new AssemblerEngine");
        // The constructor rejects null and copies assemblerProps before any registration.
        final AssemblerEngine engine = new AssemblerEngine( assemblerProps );
        // Register the configured assemblers. The numbering needs to be
        // sequential, since the loop stops at the first missing classname.
        for (int i = 1;
             registrationProps.get( AssemblerEngine.getAssemblerClassnamePropName( i ) ) != null;
             ++i)
        {
            // Both keys share index i; for example i = 2 reads uri.assembler.2.shortform and
            // uri.assembler.2.classname.
            final String nameProp = getAssemblerShortFormPropName( i );
            final String classProp = getAssemblerClassnamePropName( i );
            final String name = registrationProps.getProperty( nameProp );
            final String clazz = registrationProps.getProperty( classProp );
            // Null and empty strings both count as missing.
            final int iName = (name == null) ? 0 : name.length();
            final int iClass = (clazz == null) ? 0 : clazz.length();

            // If both values are empty, the index is skipped and the loop continues. If exactly
            // one is set, IllegalArgumentException is thrown.
            if (iName > 0 && iClass > 0) {
                engine.registerAssembler( name, clazz );
            } else if (iName > 0 || iClass > 0) {
                if (iName <= 0 && iClass > 0) {
                    throw new IllegalArgumentException( "Assembler short form property missing for property " +
                                                        nameProp );
                } else if (iName > 0 && iClass <= 0) {
                    throw new IllegalArgumentException( "Assembler class name property missing for property " +
                                                        classProp );
                }
            }
        }
        // Always registered last, so it is tried only after every configured assembler returns
        // null from disassemble. It also keeps the chain non-empty. A configured assembler with
        // the same short form would be found first by assemble.
        engine.registerAssembler( SatelliteTokenAssembler.SATELLITE_TOKEN,
                                  SatelliteTokenAssembler.class.getName() );
        return engine;
    }

    /**
     * The key name to retrieving Assembler classnames specific to Assemblers
     * defined through uri.assembler.i.classname
     * <p/>
     * 
     * @param index
     *            the One-based number (1 &lt;= i &lt;= n) used to specify the
     *            assemblers position in the chain of Assemblers
     *            <p/>
     * @return the class name property key string for this index
     */
    public static String getAssemblerClassnamePropName( int index )
    {
        return "uri.assembler." + index + ".classname";
    }

    /**
     * The key name used in retrieving Assembler short names (short form)
     * defined through uri.assembler.i.shortform
     * <p/>
     * 
     * @param index
     *            the One-based number (1 &lt;= i &lt;= n) used to specify the
     *            assemblers position in the chain of Assemblers
     * <p/>
     * @return the short form property name
     */
    public static String getAssemblerShortFormPropName( int index )
    {
        return "uri.assembler." + index + ".shortform";
    }

    /**
     * Instantiates an Assembler via the class name, gives it the shared
     * properties and appends it to the chain.
     * 
     * @param name
     *            The name the assembler is registered with.
     * @param classname
     *            The fully-qualified classname of the assembler to instantiate
     * @throws IllegalArgumentException
     *             If there was a problem instantiating the Assembler.
     */
    private void registerAssembler( String name, String classname )
    {
        Assembler assembler;
        try {
            Class c = Class.forName( classname );
            // Class.newInstance needs an accessible no-argument constructor. Exceptions thrown by
            // that constructor are not caught here and propagate.
            Object o = c.newInstance();
            assembler = (Assembler) o;
        }
        catch (ClassNotFoundException e) {
            throw new IllegalArgumentException( "Assembler class not found:" +
                                                classname );
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException( "Access exception instantiating assembler class:" +
                                                classname + ": " + e );
        } catch (InstantiationException e) {
            throw new IllegalArgumentException( "Failure instantiating assembler class:" +
                                                classname + ": " + e );
        }
        catch (ClassCastException e) {
            throw new IllegalArgumentException( "Assembler " + classname +
                                                " is not an instance of " + Assembler.class.getName() );
        }

        // Every assembler gets the engine's own copy, the same object for all. setProperties runs
        // before the list adds, so a failure there leaves both lists unchanged and still parallel.
        assembler.setProperties( this.assemblerProperties );
        if (log.isDebugEnabled()) {
            StringBuilder b = new StringBuilder( "Registering assembler '" );
            b.append( name ).append( "' with class " ).append( classname );
            log.debug( b );
        }
        // Both lists grow together, so nameLookup entry i always names assemblers entry i.
        assemblers.add( assembler );
        nameLookup.add( name );
    }

    /**
     * Answers a URI based on the provided Definition. The Assembler which does
     * the assembling is defined explicitly by the caller : <code>assembler</code>.
     * 
     * @param d
     *            The definition to assemble.
     * @param assembler
     *            The name of the assembler to use, or <code>null</code> for
     *            the first assembler in the chain.
     * @see Assembler
     * @return the URI for this Definition.
     * @throws URISyntaxException
     *             if the Assembler could not build a URI from the Definition
     * @throws IllegalArgumentException
     *             <code>assembler</code> does not name a registered
     *             Assembler.
     */
    public URI assemble( Definition d, String assembler ) throws URISyntaxException
    {
        if (log.isTraceEnabled()) {
            final StringBuilder bf = new StringBuilder( "Getting URI using " );
            if (assembler == null) {
                bf.append( "default assembler." );
            } else {
                bf.append( assembler ).append( " assembler." );
            }
            log.trace( bf );
        }
        final Assembler oAssembler;
        if (assembler == null) {
            // Index 0 always exists because the satellite assembler is always registered; with no
            // configured assemblers it is the default.
            oAssembler = (Assembler) assemblers.get( 0 );
        } else {
            // indexOf returns the first match, so with duplicate short forms the earliest
            // registered wins.
            int index = nameLookup.indexOf( assembler );
            if (index == -1) {
                throw new IllegalArgumentException( "Assembler '" + assembler +
                                                    "' not registered." );
            }
            oAssembler = (Assembler) assemblers.get( index );
        }
        final URI result = oAssembler.assemble( d );
        log.trace( "Successfully constructed URI: " + result );
        return result;

    }

    /**
     * Answers the Definition returned by the first registered Assembler, in
     * registration order, that disassembles the URI.
     * 
     * @param uri
     *            the URI containing assembled definition information.
     * @return a Definition representing the URI, or null if no Assembler
     *         recognized it.
     * @throws URISyntaxException
     *             if the URI provided cannot be disassembled and thus has
     *             encountered an error
     * @see Assembler
     */
    public Definition disassemble( URI uri, final Definition.ContainerType type ) throws URISyntaxException
    {
        // Assemblers are tried in registration order, and the first non-null Definition ends the
        // loop. A URISyntaxException from any one ends the search without trying the rest.
        Definition res = null;

        // Try each assembler in registration order until one succeeds
        for (int i = 0; i < assemblers.size() && res == null; ++i) {
            if (log.isTraceEnabled()) {
                log.trace( "Attempting to disassemble URL using " +
                           nameLookup.get( i ) );
            }
            Assembler assembler = (Assembler) assemblers.get( i );
            res = assembler.disassemble( uri, type );
        }
        if (log.isTraceEnabled() && res != null) {
            log.trace( "URI disassembled successfully" );
        }
        return res;
    }

    /**
     * The log used to log all miscellaneous messages
     */
    private final static Log log =
        LogFactory.getLog( Assembler.LOG_NAME );

    /**
     * Constructs a new instance of the AssemblerEngine without any registered
     * Assemblers.
     * 
     * @param assemblerProps
     *            a properties object to copy into this engine.
     */
    private AssemblerEngine( Properties assemblerProps )
    {
        if (assemblerProps == null) {
            throw new IllegalArgumentException( "Assembler properties null or missing required values: " +
                                                assemblerProps );
        }

        // These two raw lists are kept parallel: same size and same order.
        assemblers = new ArrayList();
        nameLookup = new ArrayList();
        // Copied so later changes to the caller's Properties do not reach registered assemblers;
        // putAll does not copy the source's defaults.
        assemblerProperties = new Properties();
        assemblerProperties.putAll( assemblerProps );
    }

}
