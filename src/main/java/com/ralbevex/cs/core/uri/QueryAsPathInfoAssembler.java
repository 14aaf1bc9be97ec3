package com.ralbevex.cs.core.uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;

public class QueryAsPathInfoAssembler extends QueryAssembler {

    private static final boolean encodePathInfoParams = false;
    
    /**
     * ensure that the query is constructed as part of the
     * path.
     */
    @Override
    public String getPath(AssemblyContext def) {
        String s = super.getPath(def);
        StringBuilder path;
        if(s==null) {
            path = new StringBuilder();
        } else {
            path = new StringBuilder(s);
        }
        
        // Must name super explicitly, because this class's own getQuery always returns null.
        String query = super.getQuery(def);
        
        // A slash is added only after a non-empty base that lacks one. "/cs/ContentServer" plus
        // "pagename=Home" gives "/cs/ContentServer/pagename=Home", and a null base with no query
        // gives "".
        if(query!=null && query.length()>0) {
            //separate the query from the path with a slash
            if(s!=null && s.length()>0 && !s.endsWith("/")) {
                path.append('/');
            }
            path.append(query);
        }
        return path.toString();
    }

    /**
     * returns no query string; the query is part of the path
     */
    @Override
    protected String getQuery(AssemblyContext def) {
        return null;
    }
    
    /**
     * If the URI does not start with one of the
     * appType contexts, than the URI is 
     * foreign
     */
    protected DisassemblyContext getDisassemblyContext(URI uri) {
        // Raw path, so escapes reach parsePath undecoded.
        PathInfo pi = parsePath(uri.getRawPath());
        DisassemblyContext result;
        if(pi!=null) {
            result = new QAPIDisassemblyContext(uri,pi);
        }
        else {
            result = super.getDisassemblyContext(uri);
            result.setForeign();
        }
        return result;
    }
    
    protected static class QAPIDisassemblyContext extends DisassemblyContext {
        protected static final String PATH_INFO = "qapi disassembly context path info object";
        final Map ctxParams = new HashMap();
        QAPIDisassemblyContext(URI uri,PathInfo pi) {
            super(uri);
            ctxParams.put(PATH_INFO,pi);
        }
        /**
         * Returns the context key/value pairs stored in
         * a path info object.
         * @param key the key to retrieve the value to
         * @return the value or null
         */
        public Object getContextParameter(Object key) {
            return ctxParams.get(key);
        }
    }
    
    /**
     * Turns the path into typed exposed hull of
     * data regarding the query parameters
     * and knowledge of who will handle the
     * request
     * @param path the path to the servlet /cs/Satellite?k=v&k=v or /cs/Xcelerate/ContentServer?k=v&k=v
     * @return the path info or null
     */
    protected PathInfo parsePath(final String path) {
        Definition.AppType type = null;
        Map params = null;
        Definition.SatelliteContext ctx;
        if(path==null) return null;
        
        String sspath = getProperty("path.SatelliteServer", null);
        //is it SS?
        if(path.startsWith(sspath) && path.length()>sspath.length()) {
            ctx = Definition.SatelliteContext.SATELLITE_SERVER;
            //it could be either; the parameters decide
            String qrystr = path.substring(sspath.length()+1);
            params = parseQueryString(qrystr);
            // A pagename parameter marks a page request; anything else on this path is a blob
            // request.
            if(params.containsKey("pagename"))
                type = Definition.AppType.CONTENT_SERVER;
            else
                type = Definition.AppType.BLOB_SERVER;
        }
        else {
            //ok, now we have to decide among the appTypes
            ctx = Definition.SatelliteContext.CONTENT_SERVER;
            // The first type in Definition's list order whose configured path is a prefix wins. A
            // path equal to the prefix yields an empty parameter map.
            for(Iterator types = Definition.AppType.getAppTypes();types.hasNext();) {
                Definition.AppType t = (Definition.AppType)types.next();
                String typePath = getProperty("path."+t,null);
                if(path.startsWith(typePath)) {
                    type = t;
                    if(path.length()>typePath.length()) {
                        String qrystr = path.substring(typePath.length()+1);
                        params = parseQueryString(qrystr);
                    } else {
                        params = new HashMap();
                    }
                    break;
                }
            }
        }
        // Null here makes getDisassemblyContext mark the URI as foreign.
        if(type==null) return null;
        return new PathInfo(type,ctx,params);
    }
    
    //immutable value object constructed
    //by the above parse
    protected static class PathInfo {
        private final Definition.AppType type;
        private final Definition.SatelliteContext ctx;
        private final Map params;
        PathInfo(Definition.AppType type, Definition.SatelliteContext ctx, Map params) {
            if(type==null)
                throw new IllegalArgumentException("null AppType not allowed");
            this.type = type;
            
            if(ctx==null)
                throw new IllegalArgumentException("null SatelliteContext not allowed");
            this.ctx = ctx;
            
            if(params==null)
                throw new IllegalArgumentException("null parameter map not allowed");
            // Wraps the caller's map without copying; the wrapper only blocks writes made through
            // this object.
            this.params = Collections.unmodifiableMap(params);
        }
        
        Definition.AppType getAppType() {
            return type;
        }
        
        Definition.SatelliteContext getSatelliteContext() {
            return ctx;
        }
        
        Map getParams() {
            return params;
        }
    }
    
    @Override
    protected Definition.AppType getAppType(DisassemblyContext ctx) {
        // Only a QAPIDisassemblyContext holds a PathInfo. Any other context yields null and is
        // marked foreign.
        PathInfo pi = (PathInfo)ctx.getContextParameter(QAPIDisassemblyContext.PATH_INFO);
        if(pi==null) {
            ctx.setForeign();
            return null;
        }
        return pi.getAppType();
    }
    
    @Override
    protected Definition.SatelliteContext getSatelliteContext(DisassemblyContext ctx) {
        PathInfo pi = (PathInfo)ctx.getContextParameter(QAPIDisassemblyContext.PATH_INFO);
        if(pi==null) {
            ctx.setForeign();
            return null;
        }
        return pi.getSatelliteContext();
    }
    
    @Override
    protected Map getQuery(DisassemblyContext ctx) {
        //the parameters must be in the path info,
        //a URI with its own query is foreign
        if(ctx.getURI().getQuery()!=null) {
            ctx.setForeign();
            return null;
        }
        PathInfo pi = (PathInfo)ctx.getContextParameter(QAPIDisassemblyContext.PATH_INFO);
        if(pi==null) {
            ctx.setForeign();
            return null;
        }
        return pi.getParams();
    }
    
    /**
     * constructs and returns a URI to be delivered to the user.
     * 
     * @param def the definition
     * @return URI
     * @throws URISyntaxException a compliant URI could not be created from the parameters specified in the definition
     */
    public URI assemble(Definition def) throws URISyntaxException
    {
        Log log = getLog();
        if (def.getContainerType() == Definition.ContainerType.PORTLET)
            throw new IllegalStateException(
                    "This Assembler cannot construct a URI for a Portlet container for Definition " + def
                            + ".  The portlet container must construct the URI.  Check configuration.");

        AssemblyContext ac = getAssemblyContext(def);
        String scheme = getScheme(ac);
        String authority = getAuthority(ac);
        String path = getPath(ac);
        String fragment = getFragment(ac);
        StringBuilder bf = new StringBuilder();
        if(scheme!=null) {
            bf.append(scheme);
            bf.append(':');
        }
        if(authority!=null) {
            bf.append("//");
            bf.append(authority);
        }
        if(path!=null) {
            bf.append(path);
        }
        if (fragment != null)
        {
            //the fragment is escaped to ASCII
            bf.append(new URI(null, null, null, null, fragment).toASCIIString());            
        }
        // The path already carries the query, so no '?' part is added. Parsing the joined string
        // can throw URISyntaxException.
        URI uri = new URI(bf.toString());
        if(log.isDebugEnabled()) {
            log.trace("Constructing new URI using the following components: \n"
                    + "scheme=" + scheme + " \n" + "authority=" + authority + " \n" + "path=" + path + " \n"
                    + "query=null" + " \n" + "fragment=" + fragment);
            log.debug("Assembled URI: " + uri.toASCIIString());
        }
        
        return uri;
    }
    
}
