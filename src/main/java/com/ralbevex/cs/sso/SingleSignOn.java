package com.ralbevex.cs.sso;

import java.util.Map;

/**
 * Validates a login from the given credentials and attributes.
 */
public interface SingleSignOn {

    /**
     * A true result means the login passed validation.
     */
    boolean validateLogin(Map credentials, Map attributes);
}
