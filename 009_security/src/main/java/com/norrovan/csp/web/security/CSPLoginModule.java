/*
 * Adapts JAAS login to an application-specific authentication manager by forwarding every
 * LoginModule call, unchanged, to a delegate module. The manager is created once per class for the
 * current application, and each instance asks it for its own delegate.
 */
package com.norrovan.csp.web.security;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.web.security.api.AuthenticationManager;
import com.norrovan.csp.web.security.impl.AuthenticationManagerImpl;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Jaas登录模块
 *
 */
@ValidateAccess
public class CSPLoginModule implements LoginModule {

    private final static Logger logger = LoggerFactory
            .getLogger(CSPLoginModule.class);

    /**
     * Built when the class loads, so the app id read then is shared by every instance.
     */
    private static final AuthenticationManager am = new AuthenticationManagerImpl(AppWorkManager.getCurrentAppId());

    /**
     * Requested per instance; JAAS calls initialize first, then login and commit or abort.
     */
    private final LoginModule lm = am.createLoginModule();

    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler,
            Map<String, ?> sharedState, Map<String, ?> options) {
        logger.debug("init the Login Module.... ");
        // Arguments pass unchanged, so the delegate gathers credentials through the caller's
        // handler.
        lm.initialize(subject, callbackHandler, sharedState, options);
    }

    @Override
    public boolean login() throws LoginException {
        // The delegate's result and any LoginException propagate as they are.
        return lm.login();
    }

    @Override
    public boolean abort() throws LoginException {
        return lm.abort();
    }

    @Override
    public boolean logout() throws LoginException {
        return lm.logout();
    }

    @Override
    public boolean commit() throws LoginException {
        return lm.commit();
    }
}
