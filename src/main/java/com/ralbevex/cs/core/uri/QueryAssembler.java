/*
 * Builds URIs whose query string carries the definition's parameters, and reads such URIs back.
 * Assembly picks the path from configured properties: the Satellite Server base path or a
 * per-application "path.<AppType>" value. Disassembly works the other way, matching the URI path
 * exactly against the same properties. The query then decides between ContentServer and BlobServer
 * on Satellite Server paths. Each disassembly step that finds no match marks the context foreign
 * and returns null, so a URI is only recognised when path and query both fit.
 */
package com.ralbevex.cs.core.uri;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;

public class QueryAssembler extends AbstractAssembler {

    @Override
    protected String getScheme(AssemblyContext def) {
        return def.getScheme();
    }

    @Override
    protected String getAuthority(AssemblyContext def) {
        return def.getAuthority();
    }

    @Override
    protected String getPath(AssemblyContext def) {
        // Only the two known satellite contexts are accepted; any other value, including null,
        // ends in IllegalStateException.
        Definition.SatelliteContext ssCtx = def.getSatelliteContext();
        Definition.AppType appType = def.getAppType();
        String path;
        if(ssCtx==Definition.SatelliteContext.SATELLITE_SERVER) {
            path = getPathForSatelliteServer(appType);
        } else if (ssCtx==Definition.SatelliteContext.CONTENT_SERVER) {
            path = getPathForApp(appType);
        } else throw new IllegalStateException("Illegal value for SatelliteContext: "+ssCtx);
        return path;
    }

    /**
     * ContentServer and BlobServer share the Satellite Server base path, so they are told apart
     * only by the query (pagename) when the URI is read back. CookieServer has its own base
     * property, and any other type throws.
     */
    protected String getPathForSatelliteServer(Definition.AppType type) {
        if(type==Definition.AppType.CONTENT_SERVER) {
            return getProperty("path.SatelliteServer", null);
        } else if (type == Definition.AppType.BLOB_SERVER) {
            return getProperty("path.SatelliteServer", null);
        } else if(type==Definition.AppType.COOKIE_SERVER) {
            return getProperty(PROP_URIBASE_COOKIE_SERVER, null);
        } else {
            throw new IllegalArgumentException(
                    "Illegal App Type for Satellite Server URI Definition: Type=" + type);
        }
    }
    
    protected String getPathForApp(Definition.AppType type) {
        // The key is "path." plus the type's string, e.g. "path.ContentServer"; an unset property
        // yields a null path.
        return getProperty("path."+type,null);
    }

    @Override
    protected String getQuery(AssemblyContext def) {
        Log log = getLog();
        StringBuilder qryStr = new StringBuilder();
        // Every value of a multi-valued parameter repeats its key, so "a" with values 1 and 2 and
        // "b" with 3 gives "a=1&a=2&b=3", each key and value passed through encode. Parameters
        // whose value array is null add nothing.
        for(Iterator iterator = def.getParameterNames().iterator();iterator.hasNext();) {
            String key = (String)iterator.next();
            String[] vals = def.getParameters(key);
            if(vals!=null) {
                for(int i = 0;i<vals.length;i++) {
                    if(qryStr.length()>0)
                        qryStr.append('&');
                    String val = vals[i];
                    if(log.isTraceEnabled()) {
                        StringBuilder bf = new StringBuilder("About to add [key]=[value] to url [" + key + "]=[" + val
                                + "]");
                        bf.append(" after encoding: ").append("[").append(encode(key)).append("]=[").append(
                                encode(val)).append("]");
                        
                        log.trace(bf);
                    }
                    qryStr.append(encode(key));
                    qryStr.append('=');
                    qryStr.append(encode(val));
                }
            }
        }
        // No appended pair gives null rather than an empty string.
        if(qryStr.length()>0) {
            return qryStr.toString();
        } else return null;
    }

    @Override
    protected String getFragment(AssemblyContext def) {
        return def.getFragment();
    }

    @Override
    protected boolean getSessionEncode(DisassemblyContext ctx) {
        // Read-back URIs never report session encoding.
        return false;
    }

    @Override
    protected String getScheme(DisassemblyContext ctx) {
        return ctx.getURI().getScheme();
    }

    @Override
    protected String getAuthority(DisassemblyContext ctx) {
        return ctx.getURI().getAuthority();
    }

    @Override
    protected String getFragment(DisassemblyContext ctx) {
        return ctx.getURI().getFragment();
    }

    @Override
    protected Definition.SatelliteContext getSatelliteContext(DisassemblyContext ctx) {
        Definition.SatelliteContext result = null;
        String path = ctx.getURI().getPath();
        //is it SS?
        if(path==null)  {
            ctx.setForeign();
        } else {
            // startsWith plus equal length means the path must equal the Satellite Server base
            // exactly; a longer path is not a Satellite Server request here.
            String sspath = getProperty("path.SatelliteServer", null);
            //the length has to be equal
            //to be a SS request
            if(path.startsWith(sspath) && path.length()==sspath.length()) {
                result = Definition.SatelliteContext.SATELLITE_SERVER;
            } else {
                //is it a ContentServer?
                //ok, now we have to decide among the appTypes
                for(Iterator types = Definition.AppType.getAppTypes();types.hasNext();) {
                    Definition.AppType t = (Definition.AppType)types.next();
                    String typePath = getProperty("path."+t,null);
                    if(path.startsWith(typePath)) {
                      //length has to be equal to
                      //be a ContentServer request
                      if(path.length()==typePath.length()) {
                          result = Definition.SatelliteContext.CONTENT_SERVER;
                          break;
                      }
                    }
                }
            }
        }
        if(result==null) ctx.setForeign();
        return result;
    }

    @Override
    protected Definition.AppType getAppType(DisassemblyContext ctx) {
        Definition.AppType type=null;
        String uripath = ctx.getURI().getPath();
       
        if(uripath==null)  {
            ctx.setForeign();
        } else {
            String sspath = getProperty("path.SatelliteServer", null);
            //the length has to be equal
            //to be a SS request
            if(uripath.startsWith(sspath) && uripath.length()==sspath.length()) {
                //it could be either; the query
                //has to be parsed to decide
                String qry = ctx.getURI().getRawQuery();
                if(qry==null) {
                    ctx.setForeign();
                } else {
                    if(parseQueryString(qry).containsKey("pagename"))
                        type = Definition.AppType.CONTENT_SERVER;
                    else
                        type = Definition.AppType.BLOB_SERVER;
                }
            } else {
                //is it a ContentServer?
                //ok, now we have to decide among the appTypes
                for(Iterator types = Definition.AppType.getAppTypes();types.hasNext();) {
                    Definition.AppType t = (Definition.AppType)types.next();
                    String typePath = getProperty("path."+t,null);
                    if(uripath.startsWith(typePath)) {
                      //length has to be equal to
                      //be a ContentServer request
                      if(uripath.length()==typePath.length()) {
                          type = t;
                          break;
                      }
                    }
                }
            }
        }        
        if(type==null) ctx.setForeign();
        return type;
    }

    @Override
    protected Map getQuery(DisassemblyContext ctx) {
        // The raw query is passed, so percent-escapes reach parseQueryString still encoded.
        return parseQueryString(ctx.getURI().getRawQuery());
    }
    
}
