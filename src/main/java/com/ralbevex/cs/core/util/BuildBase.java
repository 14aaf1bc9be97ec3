package com.ralbevex.cs.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class BuildBase {

	private static final String STATUS_ALPHA = "Alpha";
	private static final String STATUS_BETA = "Beta";
	private static final String STATUS_RELEASE = "GA";
	private static final String STATUS_PATCH = "Patch";
	private static final String STATUS_DEVELOPMENT = "Dev";
	
	public static final int MAJOR_VERSION = 11;
	public static final int MINOR_VERSION = 1;
	public static final int MAINTENANCE_VERSION = 1;
	public static final int PATCH_VERSION = 8;
	public static final int LAST_DIGIT = 0;
	/**
	 * Joins the five numeric parts with dots, giving 11.1.1.8.0.
	 */
	public static final String VERSION_NUMBER=MAJOR_VERSION+"."+MINOR_VERSION+"."+MAINTENANCE_VERSION+"."+PATCH_VERSION+"."+LAST_DIGIT;
	public static final String VERSION_STATUS="";
	/**
	 * True only when VERSION_STATUS equals "Beta"; with the empty status here it is false.
	 */
	private static final boolean isBeta = STATUS_BETA.equals(VERSION_STATUS);

	
	
	/**
	 * One entry per subclass name, and a later instance of the same class replaces the earlier
	 * string. Hashtable synchronizes each put.
	 */
	private static final Map<String, String> m_mBuild = new Hashtable<String, String>();

	public static class Copyright {
        private Copyright() {}

        private static class Owner {
            private Owner( final int year, final String company ) {
                this.year = year;
                this.company = company;
            }
           private final String company;
           private final int year;
	    }

        
        /**
         * Owner entries in the order they are added; the same owner text may appear with several
         * years.
         */
        private static final List copyrightOwners;
        static {
            List<Owner> owners = new ArrayList<Owner>();
            owners.add( new Owner( 2011, COMPANY_ORACLE + ORACLE_AFFILIATE ) );
            owners.add( new Owner( 2013, COMPANY_ORACLE + ORACLE_AFFILIATE ) );
            copyrightOwners = Collections.unmodifiableList( owners );
        }

        private static final String COPYRIGHT = "Copyright (c)";
        private static final String ALL_RIGHTS_RESERVED = "All Rights Reserved";

        public static final String getString( final int fw_firstYear ) {
            final StringBuilder result = new StringBuilder();

            final String[] owners = getOwners( fw_firstYear );

            for ( final String owner : owners ) {
                result.append( COPYRIGHT ).append( ' ' ).append(
                        getYearsForOwner( fw_firstYear, owner ) ).append( ' ' ).append(
                        owner ).append( ' ' ).append( ALL_RIGHTS_RESERVED ).append( '.' ).append(
                        '\n' );
            }
            return result.toString();
        }

        /**
         * Lists, separated by commas, the years at or after first that are recorded for this
         * owner, and then always adds one more comma.
         */
        private static final String getYearsForOwner( final int first, final String owner ) {
            final StringBuilder bf = new StringBuilder();
            for ( Object copyrightOwner : copyrightOwners ) {
                final Owner o = (Owner) copyrightOwner;

                if ( owner.equals( o.company ) )
                    if ( o.year >= first )
                        bf.append( bf.length() > 0 ? "," : "" ).append( o.year );
            }
            return bf.toString().concat( "," );
        }

        /**
         * Distinct owners that have at least one year at or after first, in the order they are
         * first seen.
         */
        private static final String[] getOwners( int first ) {
            final ArrayList<String> result = new ArrayList<String>();
            for ( Object copyrightOwner : copyrightOwners ) {
                final Owner o = (Owner) copyrightOwner;
                if ( first <= o.year )
                    if ( !result.contains( o.company ) )
                        result.add( o.company );
            }
            return result.toArray( new String[result.size()] );
        }
    }


    private static final String COMPANY_ORACLE = "Examplesoft";
    private static final String ORACLE_AFFILIATE = " and/or its affiliates.";

    public static final String COMPANY = COMPANY_ORACLE;
    public static final int COMPANY_YEAR = 2012;

    public static final String PRODUCT_NAME = "WebCenter Sites 11gR1";
    public static final String COMPONENT_NAME = "Examplesoft WebCenter Sites";
    /**
     * Adds "-status" only when VERSION_STATUS is not empty; here it is empty, so PRODUCT_VERSION
     * equals VERSION_NUMBER.
     */
    public static final String PRODUCT_VERSION = VERSION_NUMBER+ (VERSION_STATUS.length()==0?"":"-"+VERSION_STATUS);
    public static final String PRODUCT = COMPANY + " " +  PRODUCT_NAME + " " + "("+PRODUCT_VERSION + ")" + "\n" + Copyright.getString( 1998 );

    
	private final String m_sVersion;

	protected BuildBase( final int iYear, final String sComponent,
			final String sBuild ) {
		this.m_sVersion = version( iYear, sComponent, sBuild );
		// getClass gives the runtime class, so each subclass registers under its own name.
		m_mBuild.put( getClass().getName(), m_sVersion );
	}

	protected BuildBase( final int iYear, final String sName,
			final String sVersion, final String sStatus, final String sBuild ) {
		this.m_sVersion = version( iYear, sName, sVersion, sStatus, sBuild );
		m_mBuild.put( getClass().getName(), m_sVersion );
	}

	/**
	 * Returns a copy of the registered strings, so changing the result leaves the registry
	 * untouched.
	 */
	public static final Collection getVersions() {
		Collection<String> result = new ArrayList<String>();
		for ( String s : m_mBuild.values() ) {
			result.add( s );
		}
		return result;
	}

	public final String version() {
		return this.m_sVersion;
	}

	public static final String version( final int iYear,
			final String sComponent, final String sBuild ) {
		final StringBuilder oStringBuffer = new StringBuilder();
		oStringBuffer.append( COMPANY ).append( ' ' );
		oStringBuffer.append( PRODUCT_NAME ).append( ' ' );
		oStringBuffer.append( PRODUCT_VERSION ).append( '\n' );
		oStringBuffer.append( Copyright.getString( iYear ) ).append( '\n' );
		oStringBuffer.append( sComponent ).append( ' ' );
		oStringBuffer.append( sBuild ).append( '\n' );
		return oStringBuffer.toString();
	}

	public static final String version( final int iYear, final String sName,
			final String sVersion, final String sStatus, final String sBuild ) {
		// Joins name, version and status with single spaces; an empty status leaves a trailing
		// space before the build text is added.
		return version( iYear, sName + ' ' + sVersion + ' ' + sStatus, sBuild );
	}

	public static final boolean isBeta() {
		return isBeta;
	}
}
