/*
 * Supplies this build's stamp to BuildBase. Constructing an instance registers its version text
 * under the class name, getVersion formats text for a named component or falls back to the default
 * when given null, and main prints it.
 */
package com.ralbevex.cs.core.util;

public class FBuild
   extends BuildBase
{
   private static final String m_sBuild = "Build Date: Jan 20 2015 at 23:00:23 Build Number: 73 Revision:169143";

   public FBuild()
   {
      super( 1998, COMPONENT_NAME,PRODUCT_VERSION,  "",m_sBuild );
   }

   public final static String getVersion( String sComponent )
   {
      String result;

      if ( null != sComponent )
         result = version( 2005, sComponent, PRODUCT_VERSION, "", m_sBuild );
      else
         result = new FBuild().version();

      return result;
   }

   public static void main( String[] argv )
   {
      System.out.println( new FBuild().version() );
   }

}
