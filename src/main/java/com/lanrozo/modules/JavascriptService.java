/*
 * Handles a module's method calls with string parameters; destroy releases the service.
 */
package com.lanrozo.modules;

public interface JavascriptService {

    void processAction(String method, String params, JavascriptModule module,
                       ActionResponder responder) throws RuntimeException;
    void destroy();

}
