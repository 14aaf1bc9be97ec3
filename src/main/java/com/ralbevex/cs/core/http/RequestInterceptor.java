package com.ralbevex.cs.core.http;

/**
 * An interface used by the HttpAccess class that enables modification of
 * prepared Http Requests.
 * 
 * A host config is passed which has connectivity details but the state of the
 * Connection is not specified hence any operations that involve connecting
 * should be avoided. If during the execution of the interceptor the content or
 * headers of the request object is tampered then you should take care to have a
 * proper content length setup to ensure proper communication of the request to
 * the server.
 * 
 */
public interface RequestInterceptor {
  /**
   * Called on a request that is already prepared. Throwing HttpAccessException is the only checked
   * way to report failure.
   */
  public void intercept(Request request, RequestState state, HostConfig hConfig)
      throws HttpAccessException;

}
