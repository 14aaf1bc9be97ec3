/*
 * Sends a Request over HTTP with Apache HttpClient and carries cookies and an X-CSRF-Token value
 * from one call to the next in the httpContext field. A static initializer reads the HttpAccess
 * parameters once, when the class loads. It may register an https Scheme, built either from a
 * configured SocketFactory class or from a key store, and it creates the configured
 * RequestInterceptor instances. Each call to the base execute builds a new DefaultHttpClient and
 * runs the interceptors. It then validates the request and applies parameters in layers: global,
 * then per request type, then per host. After setting the cookie store and token header, it
 * executes the request and keeps the returned cookies for the next call. getThreadSafeWrapper
 * instead returns a subclass that shares one client and a pooled connection manager, and that
 * subclass's execute never writes results back into httpContext.
 */
package com.ralbevex.cs.core.http;

import com.ralbevex.security.util.CSRFUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * Executes Request instances through Apache HttpClient, applying the
 * configured parameters (prefixed with "cs."), the configured
 * RequestInterceptor instances and the cookie state kept between requests.
 */
public class HttpAccess {
    /**
     * Instance logger; the static initializer declares its own local logger with the same name
     * because it cannot reach this instance field.
     */
    protected Log log = LogFactory
            .getLog("com.ralbevex.logging.cs.core.http.HttpAccess");

    /**
     * Host information to be used if nothing is specified with an individual
     * request
     */
    protected HostConfig hostConfig;

    /**
     * Context kept across the requests executed by this instance
     */
    protected HttpContext httpContext;

    /**
     * To be used as an alternative to httpContext if present
     */
    protected RequestState reqState;

    /**
     * Connection manager of the client used by the most recent execute call. Each call overwrites
     * it, so close reaches only that last manager.
     */
    private ClientConnectionManager _conMgr;

    /**
     * Filled once by the static initializer and shared by every instance, including the
     * thread-safe wrapper. It stays null when no interceptor classes are configured. A class that
     * fails to load is skipped, so the list can be shorter than the configured one.
     */
    private static List _requestInterceptors;

    /**
     * The static initializer registers at most the "https" scheme here. Before each https request,
     * execute copies that scheme into the client's own registry.
     */
    protected static SchemeRegistry supportedSchemes = new SchemeRegistry();

    static {
        Log log = LogFactory
                .getLog("com.ralbevex.logging.cs.core.http.HttpAccess");
        // Parameter map; the keys read here carry the "cs." prefix, and the value under
        // cs.RequestInterceptor is a List of class names.
        Map m = ParameterReader.getHttpAccessParameters();

        // Register the protocol handler
        String fct = (String) m.get("cs.SecureProtocolSocketFactory");
        // When both a socket factory class and a key store file are configured, the factory branch
        // is taken and the key store is ignored.
        String keyStoreFile = (String) m.get("cs.ssl.key.store.file");
        if (null != fct && fct.length() != 0) {
            try {
                // The named class must have a no-argument constructor and be a SocketFactory.
                // Otherwise the exception is logged below and no https scheme is registered, so
                // https targets use the client's default registry.
                Class cls = Class.forName(fct);

                // The port comes from getSSLPort: cs.ssl.port when it parses as an integer,
                // otherwise 443.
                supportedSchemes.register(new Scheme("https",
                        (SocketFactory) cls.newInstance(), getSSLPort(m)));

                if (log.isDebugEnabled()) {
                    log.debug("SocketFactory " + fct + " registered for https");
                }
            } catch (Exception ex) {
                log.error(
                        "Value " + fct + " invalid for "
                                + "cs.SecureProtocolSocketFactory", ex);
            }
        } else if (keyStoreFile != null && keyStoreFile.length() > 0) {
            FileInputStream instream = null;
            try {
                // The store uses the JVM's default key store type and is passed to
                // SSLSocketFactory as its trust store.
                KeyStore trustStore = KeyStore.getInstance(KeyStore
                        .getDefaultType());
                instream = new FileInputStream(new File(keyStoreFile));
                // The password is read from cs.ssl.key.store.pass. If that key is absent, the
                // resulting exception ends in the catch below, and no scheme is registered.
                trustStore.load(instream, ((String) m
                        .get("cs.ssl.key.store.pass")).toCharArray());
                SSLSocketFactory socketFactory = null;
                socketFactory = new SSLSocketFactory(trustStore);
                Scheme sch = new Scheme("https", socketFactory, getSSLPort(m));
                supportedSchemes.register(sch);
                if (log.isDebugEnabled()) {
                    log.debug("keyStoreFile " + keyStoreFile
                            + " is used for https registration");
                }
            } catch (Exception e) {
                log.error(
                        "Failed when register scheme with key store file:"
                                + keyStoreFile, e);
            } finally {
                // Closing in finally releases the file whether loading succeeded or threw.
                try {
                    if (instream != null) {
                        instream.close();
                        instream = null;
                    }
                } catch (IOException e) {
                    log.error("close input stream error", e);
                }
            }
        }

        // register the interceptors
        List classes = (List) m.get("cs.RequestInterceptor");
        // With no configured classes the list field stays null; both invokeInterceptors and the
        // wrapper check for that case.
        if (null != classes && classes.size() > 0) {
            _requestInterceptors = new ArrayList();
            Iterator iter = classes.iterator();
            while (iter.hasNext()) {
                String className = (String) iter.next();
                try {
                    Class cls = Class.forName(className);
                    // Instances are added in configuration order, and the interceptors later run
                    // in that same order.
                    _requestInterceptors.add(cls.newInstance());
                } catch (Exception e) {
                    log.error("Unable to load RequestInterceptor " + className,
                            e);
                }
            }
        }
    }

    /**
     * config may be null; every Request must then carry its own URL, which validate enforces.
     */
    public HttpAccess(HostConfig config) {
        hostConfig = config;
    }

    /**
     * The state is consumed by the next execute: it is moved into httpContext and this field is
     * set back to null. It therefore applies to one call only.
     */
    public void setState(RequestState state) {
        reqState = state;
    }

    /**
     * Execute a Request instance. If a RequestState instance has been set on
     * the HttpAccess instance, it is translated into the HttpContext used to
     * execute the Request. The RequestState contents can in turn be modified by
     * the various RequestInterceptor instances before a Request is executed
     * 
     * @param request
     *            The Request instance to be executed
     * @return A Response instance
     * @throws HttpAccessException
     *             if there are validation issues or the execution fails
     */
    public Response execute(Request request) throws HttpAccessException {
        // tempContext becomes the new httpContext only if the call succeeds; see the finally
        // block.
        HttpContext tempContext = null;
        boolean success = false;
        Response response = null;

        if (log.isDebugEnabled()) {
            log.debug("Starting to execute request " + request);
        }

        try {
            // Create a client instance.
            HttpClient client = new DefaultHttpClient();
            // setCredentials and setProxy read reqState, so both must run before
            // invokeInterceptors. That method sets reqState to null whenever interceptors are
            // configured.
            setCredentials(client);
            setProxy(client);

            // Interceptors run before validate, so validation sees the request and state as the
            // interceptors left them.
            invokeInterceptors(request);
            validate(request);
            // The global parameters go onto the client. The same map supplies
            // cs.RequestRetryCount, which is read next.
            setParams(client.getParams(), ParameterReader
                    .getHttpAccessParameters());
            // A count of 0, or no value, keeps the client's default retry handler. A count of 3,
            // for example, installs a handler that retries up to 3 times, including requests that
            // were already sent.
            int retryCount = client.getParams().getIntParameter(
                    "cs.RequestRetryCount", 0);
            if (retryCount > 0) {
                ((DefaultHttpClient) client)
                        .setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(
                                retryCount, true));
            }
            // Translates the Request and applies the parameters for its type; see
            // applyRequestParams.
            HttpRequest httpRequest = applyRequestParams(request);

            // reqState is still non-null here only when no interceptors are configured, because
            // invokeInterceptors has otherwise already moved it into httpContext.
            if (null != reqState) {
                // The target host comes from hostConfig or, when hostConfig is null, from the URI
                // of the translated request.
                TranslationServices.replaceEmptyDomainAndPath(reqState,
                        _getTargetName(httpRequest));
                httpContext = TranslationServices.translate(reqState);
                // The state has been moved into the http context
                this.reqState = null;
            }

            String x_csrf_token = null;

            boolean isRequestFromSS = false;

            // Scans the stored cookies for "ft_ss", and the last match decides. A value of exactly
            // "true" sets the flag; any other value clears it. For example, ft_ss=true followed by
            // ft_ss=false ends as false.
            if (httpContext != null) {
                BasicCookieStore cookieStoreToCheckSS = (BasicCookieStore) httpContext
                        .getAttribute(ClientContext.COOKIE_STORE);
                List<Cookie> listOfCookies = cookieStoreToCheckSS.getCookies();

                Iterator<Cookie> itr = listOfCookies.iterator();
                while (itr.hasNext()) {
                    Cookie cookie = itr.next();
                    if ("ft_ss".equals(cookie.getName())) {
                        String value = cookie.getValue();
                        if ("true".equals(value)) {
                            isRequestFromSS = true;
                        } else {
                            isRequestFromSS = false;
                        }
                    }
                }
            }
            // When the flag is false and a context exists, the header takes the stored
            // X-CSRF-Token attribute, or else a value derived from JSESSIONID. If neither exists,
            // no header is set. When the flag is true, any X-CSRF-Token header is removed instead.
            if (!isRequestFromSS) {

                if (httpContext != null) {
                    BasicCookieStore cookieStore = (BasicCookieStore) httpContext
                            .getAttribute(ClientContext.COOKIE_STORE);
                    x_csrf_token = (String) httpContext
                            .getAttribute("X-CSRF-Token");
                    if (x_csrf_token != null) {
                        httpRequest.setHeader("X-CSRF-Token",
                                x_csrf_token);
                    } else {
                        // Only runs when the context holds no stored token. If several JSESSIONID
                        // cookies exist, the last one's value is used.
                        List<Cookie> cookies = cookieStore.getCookies();
                        String jsessionValue = null;
                        for (Cookie cookie : cookies) {
                            if ("JSESSIONID".equals(cookie.getName())) {
                                jsessionValue = cookie.getValue();
                            }
                        }
                        if (jsessionValue != null) {
                            x_csrf_token = CSRFUtility.encrypt(jsessionValue);
                            httpRequest.setHeader("X-CSRF-Token",
                                    x_csrf_token);
                        }
                    }
                    ((DefaultHttpClient) client)
                            .setCookieStore(cookieStore);
                }
            } else {
                httpRequest.removeHeaders("X-CSRF-Token");
            }
            // Scheme, host and port come from hostConfig when it is set, otherwise from the
            // request URL. A URL that does not parse gives null.
            HttpHost target = applyHostConfigParams(request);
            // Register the configured https scheme on this client's
            // connection manager when the target uses https
            _conMgr = client.getConnectionManager();
            // The client's registry is new on every call, so the configured https scheme must be
            // registered again each time. It is added only for https targets.
            if (supportedSchemes.get("https") != null) {
                if ("https".equals(target.getSchemeName())) {
                    _conMgr.getSchemeRegistry().register(
                            supportedSchemes.get("https"));
                }
            }
            // Per-host parameters are applied after the per-type ones, so they overwrite values
            // under the same keys.
            applyPerConfigMethodParams(httpRequest, target, request.getType()
                    .toString());
            // httpContext may be null here, for example on a first call with no state and no
            // interceptors.
            HttpResponse httpResponse = execute(client, target, httpRequest,
                    httpContext);
            if (httpContext != null) {
                // Stores the token that was used, possibly null, so the next call reuses it
                // instead of deriving it again from JSESSIONID.
                httpContext.setAttribute("X-CSRF-Token", x_csrf_token);
            }
            // This is the cookie store set on the client above, or the client's own new store when
            // there was no context. Either way it now includes the cookies received in this
            // response.
            List<Cookie> cs = ((DefaultHttpClient) client).getCookieStore().getCookies();
            if (cs != null && !cs.isEmpty()) {
                tempContext = new BasicHttpContext();
                BasicCookieStore cookieStore = new BasicCookieStore();
                // Copies the cookies into a new store, so the next call's context does not share
                // this client's store object.
                cookieStore.addCookies(cs.toArray(new BasicClientCookie[0]));
                tempContext.setAttribute(ClientContext.COOKIE_STORE,
                        cookieStore);
                tempContext.setAttribute("X-CSRF-Token",
                        x_csrf_token);
            }
            // When the client holds no cookies, the previous context is kept rather than replaced
            // with nothing.
            if (tempContext == null && httpContext != null)
                tempContext = httpContext;
            // The response carries the same context that becomes httpContext for the next call.
            response = new LightWeightResponse(httpResponse, tempContext);
            success = true;
            return response;

        } catch (Exception e) {
            throw new HttpAccessException(e);
        } finally {
            // On failure httpContext is not replaced here. It may still have been changed earlier
            // in this call, when interceptors or reqState were turned into a context.
            if (success)
                httpContext = tempContext;
            if (log.isDebugEnabled()) {
                StringBuilder logMsg = new StringBuilder("Request execution "
                        + (success ? "successful" : "failed"));
                logMsg.append("\nRequest:").append(request);
                // For the debug message, the context is turned back into a RequestState.
                logMsg.append("\nRequestState:").append(
                        null == tempContext ? null : TranslationServices
                                .translate(tempContext));
                logMsg.append("\nResponse:").append(response);
                log.debug(logMsg);
            }
        }

    }

    /**
     * Executes all the RequestInterceptor instances against the Request
     * instance
     * 
     * @param request
     *            The instance that should be passed on to all the
     *            RequestInterceptor instances
     */
    private void invokeInterceptors(Request request) throws HttpAccessException {
        // With no interceptors this method does nothing, and reqState is left for execute to
        // translate.
        if (null != _requestInterceptors && _requestInterceptors.size() > 0) {
            RequestState state = null;
            // The state comes from the pending reqState first, then from the current httpContext,
            // and otherwise is a new RequestState.
            if (null != reqState) {
                state = reqState;
            } else {
                state = null == httpContext ? new RequestState()
                        : TranslationServices.translate(httpContext);
            }

            for (int x = 0; x < _requestInterceptors.size(); x++) {
                RequestInterceptor instance = (RequestInterceptor) _requestInterceptors
                        .get(x);
                instance.intercept(request, state, hostConfig);
            }
            // After all interceptors have run, the target host is passed with the state, and the
            // state replaces httpContext. The host comes from hostConfig or, without it, from the
            // request URL.
            TranslationServices.replaceEmptyDomainAndPath(state,
                    getTargetName(request));
            httpContext = TranslationServices.translate(state);
            // The state has been moved into the http context
            reqState = null;
        }
    }

    /**
     * Precondition: when hostConfig is null, the request must be an HttpRequestBase, because its
     * URI is read through that cast.
     */
    private String _getTargetName(HttpRequest req) {
        String ret = null;
        if (null != hostConfig)
            ret = hostConfig.getHost();
        else {
            ret = ((HttpRequestBase) req).getURI().getHost();
        }
        return ret;
    }

    /**
     * Returns hostConfig's host if set, otherwise the host of the request URL. A malformed URL is
     * logged and gives null.
     */
    protected String getTargetName(Request req) {
        String ret = null;
        if (null != hostConfig) {
            ret = hostConfig.getHost();
        } else {
            try {
                URL ur = new URL(req.getUrl());
                ret = ur.getHost();
            } catch (MalformedURLException e) {
                log.error("Incorrect URL for Request " + req.getUrl(), e);
            }
        }
        return ret;
    }

    /**
     * Without hostConfig the target comes from parseUrl, so the port is -1 when the URL has none,
     * and the target is null when the URL is malformed.
     */
    protected HttpHost applyHostConfigParams(Request request) {
        HttpHost host = null;
        if (hostConfig == null) {
            // The scheme, host and port of the request's own URL.
            host = parseUrl(request.getUrl());
        } else {
            host = TranslationServices.translate(hostConfig);
        }
        return host;
    }

    /**
     * Translates the Request instance into an HttpRequest and sets the
     * configured parameters for the request type on it.
     * 
     * @param request
     *            the Request to be translated
     * @throws IOException
     */
    protected HttpRequest applyRequestParams(Request request)
            throws IOException {
        // The parameters for the request type are looked up by request.getType().toString() and
        // set on the translated request's own params.
        HttpRequest httpReq = TranslationServices.translate(request);

        setParams(httpReq.getParams(), ParameterReader
                .getRequestParameters(request.getType().toString()));
        return httpReq;
    }

    /**
     * Without hostConfig, parameters are matched on the target's scheme, host and port. A null
     * target, from a malformed URL, adds nothing.
     */
    protected void applyPerConfigMethodParams(HttpRequest req, HttpHost target,
            String reqType) {
        if (null != hostConfig) {
            // With hostConfig, the parameters for the configured host are applied first.
            // Parameters for the proxy host, when one is set, are applied after them and so win on
            // equal keys.
            setParams(req.getParams(), ParameterReader.getRequestParameters(
                    reqType, hostConfig.getProtocol(), hostConfig.getHost(),
                    hostConfig.getPort()));
            if (hostConfig.getProxyHost() != null) {
                setParams(req.getParams(), ParameterReader.getRequestParameters(
                        reqType, hostConfig.getProtocol(), hostConfig
                                .getProxyHost(), hostConfig.getProxyPort()));
            }
        } else {
            if (target != null) {
                setParams(req.getParams(), ParameterReader.getRequestParameters(
                    reqType, target.getSchemeName(), target.getHostName(), target.getPort()));
            }
        }
    }

    /**
     * Sets the parameters from a "param" Map to the "params" parameter
     * 
     * @param params
     *            the target instance
     * @param configParams
     *            The source for the configuration information
     */
    protected void setParams(HttpParams params, Map configParams) {
        // Copies every entry, overwriting any value already held under the same key. Every key
        // must be a String because of the cast.
        Iterator it = configParams.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Object val = configParams.get(key);
            params.setParameter(key, val);
        }
    }

    /**
     * Protected hook around the client call. The wrapper calls _htClient directly rather than this
     * method.
     */
    protected HttpResponse execute(HttpClient client, HttpHost target,
            HttpRequest request, HttpContext context)
            throws ClientProtocolException, IOException {
        log.trace("Executing request without HostConfig specified ");
        return client.execute(target, request, context);
    }

    /**
     * Checks whether enough information is specified in order for the request
     * to be succesfully executed
     * 
     * @throws HttpAccessException
     */
    protected void validate(Request request) throws HttpAccessException {
        // Either source of host information is enough. A URL that is present but malformed passes
        // this check and later gives a null target.
        if (null == hostConfig && null == request.getUrl()) {
            String msg = "Host information not specified (either in HttpAccess or in Request)";
            log.error(msg);
            throw new HttpAccessException(msg);
        }
    }

    /**
     * Shuts down the connection manager of the last executed request
     */
    public void close() {
        // Only the manager from the last execute is shut down. Managers created by earlier calls
        // are not tracked by this field.
        if (null != _conMgr)
            _conMgr.shutdown();
    }

    /**
     * Wraps the argument in a ThreadSafe wrapper The returned HttpAccess is not
     * guaranteed to have the same underlying execute behavior as the argument
     * HttpAccess
     * 
     * @param access
     *            The instance that is to be wrapped
     * @return An instance backed by a ThreadSafeClientConnManager
     */
    public static HttpAccess getThreadSafeWrapper(HttpAccess access) {
        // A null argument is rejected before construction.
        if (null == access) {
            throw new IllegalArgumentException("HttpAccess instance is null");
        }
        return (HttpAccess) new ThreadSafeWrapper(access);
    }

    /**
     * Used by getThreadSafeWrapper to provide a thread safe HttpAccess.
     */
    private static class ThreadSafeWrapper extends HttpAccess {
        /**
         * One client shared by every call through the wrapper. Its cookie store is replaced at the
         * start of each call that has a context.
         */
        private HttpClient _htClient;

        /**
         * Pooled manager behind _htClient. The scheme, per-route and total limits it gets are set
         * in the constructor.
         */
        private ThreadSafeClientConnManager _tsConMan;

        /**
         * Takes hostConfig and either the wrapped instance's context or a context translated from
         * its pending reqState. The wrapped instance is not used after construction.
         */
        ThreadSafeWrapper(HttpAccess access) {
            super(access.hostConfig);
            httpContext = access.httpContext;
            if (null == httpContext && null != access.reqState) {
                httpContext = TranslationServices.translate(access.reqState);
            }

            BasicHttpParams params = new BasicHttpParams();
            // Starts from the default schemes. A scheme for hostConfig's protocol found in
            // supportedSchemes overrides the default one, and the static initializer registers
            // only https there.
            SchemeRegistry schemeReg = SchemeRegistryFactory.createDefault();
            // Register the protocol handler
            if (access.hostConfig != null
                    && access.supportedSchemes.get(access.hostConfig
                            .getProtocol()) != null) {
                schemeReg.register(access.supportedSchemes.get(access.hostConfig
                        .getProtocol()));
            }
            // The same global parameters feed the pool limits read below and the shared client.
            setParams(params, ParameterReader.getHttpAccessParameters());
            // Configured route limits come as a map holding one ConnPerRouteBean under this key.
            Map perRoute = (Map) params.getParameter("http.conn-manager.max-per-route");
            // A time-to-live of -1 keeps pooled connections without a time limit. When no
            // per-route map is configured, a default ConnPerRouteBean is used and the default
            // limit is set next.
            _tsConMan = new ThreadSafeClientConnManager(schemeReg, -1, TimeUnit.MILLISECONDS,
                    null == perRoute ? new ConnPerRouteBean()
                            : (ConnPerRouteBean) perRoute.get("http.conn-manager.max-per-route"));
            // Without a per-route map, the default limit per route comes from the same key read as
            // an int, with 2 when that is absent.
            if (null == perRoute)
                _tsConMan.setDefaultMaxPerRoute(params.getIntParameter(
                        "http.conn-manager.max-per-route", 2));
            // The pool allows 20 connections in total unless http.conn-manager.max-total sets
            // another value.
            _tsConMan.setMaxTotal(params.getIntParameter(
                    "http.conn-manager.max-total", 20));
            _htClient = new DefaultHttpClient(_tsConMan, params);
            int retryCount = _htClient.getParams().getIntParameter(
                    "cs.RequestRetryCount", 0);
            // Same retry rule as the base execute, but applied once to the shared client.
            if (retryCount > 0) {
                ((DefaultHttpClient) _htClient)
                        .setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(
                                retryCount, true));
            }
            // Runs once for the shared client. reqState is never set on a wrapper, so this sets
            // the proxy route without proxy credentials.
            super.setProxy(_htClient);
        }

        /**
         * Setting a RequestState is not supported; an IllegalStateException is
         * raised if this is called.
         */
        public void setState(RequestState state) {
            // Rejects per-call state because the client and its context are shared between
            // threads.
            throw new IllegalStateException(
                    "ThreadSafeWrapper for HttpAccess does not support setting state");
        }

        /**
         * Unlike the base execute, this has no ft_ss check and no stored token. It derives the
         * token from JSESSIONID on every call and never updates httpContext, so each call's
         * cookies go back only in its response.
         */
        public Response execute(Request request) throws HttpAccessException {
            HttpRequest httpRequest = null;
            Response response = null;
            HttpContext locContext = null;
            boolean success = false;

            if (log.isDebugEnabled()) {
                log.debug("Starting to execute request " + request);
            }

            HttpResponse httpResponse = null;
            try {
                // The interceptors produce a new context for this call. Without interceptors, the
                // shared httpContext is used instead.
                locContext = _invokeInterceptors(request);
                if (null == locContext && null != httpContext)
                    locContext = httpContext;
                validate(request);
                httpRequest = applyRequestParams(request);
                HttpHost target = applyHostConfigParams(request);
                applyPerConfigMethodParams(httpRequest, target, request
                        .getType().toString());
                if (locContext != null) {
                    // The call's own cookie store is put on the shared client before execution, so
                    // received cookies are added to it.
                    BasicCookieStore cookieStore = (BasicCookieStore) locContext
                            .getAttribute(ClientContext.COOKIE_STORE);

                    List<Cookie> cookies = cookieStore.getCookies();
                    String jsessionValue = null;
                    for (Cookie cookie : cookies) {
                        if ("JSESSIONID".equals(cookie.getName())) {
                            jsessionValue = cookie.getValue();
                        }
                    }
                    // If no JSESSIONID cookie is present, no X-CSRF-Token header is set.
                    if (jsessionValue != null) {
                        httpRequest.setHeader("X-CSRF-Token",
                                CSRFUtility.encrypt(jsessionValue));
                    }

                    ((DefaultHttpClient) _htClient)
                            .setCookieStore(cookieStore);
                }
                // Wraps locContext as the parent of a new synchronized context. Attributes written
                // during execution stay in the wrapper, while reads fall back to locContext.
                httpResponse = _htClient.execute(target, httpRequest,
                        new SyncBasicHttpContext(locContext));

                HttpContext tempContext = null;
                // Reads this call's own store; another thread may have replaced the shared
                // client's store meanwhile. When there is no context the shared client's store
                // holds whatever earlier calls left in it.
                List<Cookie> cs = (null != locContext ? (CookieStore) locContext
                        .getAttribute(ClientContext.COOKIE_STORE) : ((DefaultHttpClient) _htClient)
                        .getCookieStore()).getCookies();
                // With no cookies, tempContext stays null and the response gets a context with no
                // parent.
                if (cs != null && !cs.isEmpty()) {
                    tempContext = new BasicHttpContext();
                    BasicCookieStore cookieStore = new BasicCookieStore();
                    cookieStore
                            .addCookies(cs.toArray(new BasicClientCookie[0]));
                    tempContext.setAttribute(ClientContext.COOKIE_STORE,
                            cookieStore);
                }

                response = new DeepCopyResponse(httpResponse,
                        new SyncBasicHttpContext(tempContext));
                success = true;
                return response;
            } catch (Exception e) {
                log.error("Error executing method " + request.toString(), e);
                throw new HttpAccessException(e);
            } finally {
                if (log.isDebugEnabled()) {
                    StringBuilder logMsg = new StringBuilder(
                            "Request execution "
                                    + (success ? "successful" : "failed"));
                    logMsg.append("\nRequest:").append(request);
                    logMsg.append("\nRequestState:").append(locContext);
                    logMsg.append("\nResponse:").append(response);
                    log.debug(logMsg);
                }
            }
        }

        /**
         * Shuts down the shared pool; the shared client cannot send further requests afterwards.
         */
        public void close() {
            _tsConMan.shutdown();
        };

        /**
         * Returns null when no interceptors are configured, so execute falls back to httpContext.
         * Otherwise the state is built from httpContext or, without it, from the shared client's
         * cookie store.
         */
        protected HttpContext _invokeInterceptors(Request req)
                throws HttpAccessException {
            HttpContext ret = null;
            if (null != _requestInterceptors && _requestInterceptors.size() > 0) {
                RequestState state = null == httpContext ? TranslationServices
                        .translate(((DefaultHttpClient) _htClient).getCookieStore())
                        : TranslationServices.translate(httpContext);

                // The interceptors change this state in place, in their configured order, before
                // it is turned into a context.
                _invokeInterceptors(req, state);
                TranslationServices.replaceEmptyDomainAndPath(state,
                        getTargetName(req));
                ret = TranslationServices.translate(state);
            }

            return ret;
        }

        private void _invokeInterceptors(Request req, final RequestState state)
                throws HttpAccessException {
            for (int x = 0; x < _requestInterceptors.size(); x++) {
                RequestInterceptor inst = (RequestInterceptor) _requestInterceptors
                        .get(x);
                inst.intercept(req, state, hostConfig);
            }
        }

    }

    /**
     * Sets the credentials of the RequestState, if any, on the client
     * 
     * @param client
     */
    private void setCredentials(HttpClient client) {
        // Credentials are set only when the state carries both an AuthScope and a username. Each
        // field of that scope is copied into the HttpClient AuthScope.
        if (null != reqState) {
            if (reqState.getAuthScope() != null
                    && reqState.getUsername() != null) {
                RequestState.AuthScope scope = reqState.getAuthScope();
                ((DefaultHttpClient) client)
                        .getCredentialsProvider()
                        .setCredentials(
                                new org.apache.http.auth.AuthScope(
                                        scope.getHost(), scope.getPort(),
                                        scope.getRealm(), scope.getScheme()),
                                (new UsernamePasswordCredentials(reqState
                                        .getUsername(), reqState.getPassword())));
            }
        }
    }

    /**
     * Sets the proxy of the HostConfig, if any, on the client
     * 
     * @param client
     */
    private void setProxy(HttpClient client) {
        // Without hostConfig, or without a proxy host in it, the client keeps a direct route.
        if (hostConfig == null || hostConfig.getProxyHost() == null)
            return;
        // The proxy's scheme is taken from hostConfig's protocol, the same one used for the
        // target.
        HttpHost proxy = new HttpHost(hostConfig.getProxyHost(), hostConfig
                .getProxyPort(), hostConfig.getProtocol());
        // Credentials from the state are scoped to the proxy's host and port.
        if (reqState != null && reqState.getUsername() != null) {
            ((DefaultHttpClient) client).getCredentialsProvider()
                    .setCredentials(
                            new AuthScope(proxy.getHostName(), proxy.getPort()),
                            new UsernamePasswordCredentials(reqState
                                    .getUsername(), reqState.getPassword()));
        }
        // Set on the client's params, so every request this client sends goes through the proxy.
        client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                proxy);
    }

    /**
     * The port is -1 when the URL has none. A malformed URL is logged and gives null, which
     * callers pass on as the target.
     */
    private HttpHost parseUrl(String urlStr) {
        HttpHost host = null;
        try {
            URL url = new URL(urlStr);
            host = new HttpHost(url.getHost(), url.getPort(), url.getProtocol());
        } catch (MalformedURLException e) {
            log.error("Failed to parse request url:" + urlStr, e);
        }
        return host;
    }

    /**
     * get ssl port from parameters map
     * 
     * @param m
     * @return ssl port
     */
    private static int getSSLPort(Map m) {
        // Falls back to 443 when cs.ssl.port is missing or not numeric, because the exception from
        // parseInt is ignored. For example, "8443" gives 8443, while "abc" or no value gives 443.
        int sslPort = 443;
        String port = (String) m.get("cs.ssl.port");
        try {
            sslPort = Integer.parseInt(port);
        } catch (Exception e) {
        }
        return sslPort;
    }

}
