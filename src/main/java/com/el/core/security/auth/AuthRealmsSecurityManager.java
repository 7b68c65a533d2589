/*
 * Shiro web security manager built from the given realms and authentication listeners, with an
 * optional permission resolver for authorization.
 */
package com.el.core.security.auth;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.authc.pam.ModularRealmAuthenticator;
import org.apache.shiro.authz.ModularRealmAuthorizer;
import org.apache.shiro.authz.permission.PermissionResolver;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;

public class AuthRealmsSecurityManager extends DefaultWebSecurityManager {

    public AuthRealmsSecurityManager(List<AuthRealm> realms, PermissionResolver permissionResolver,
                                     List<AuthListener> listeners) {
        // The lists are copied before use. The default authenticator and authorizer are Shiro's
        // modular ones, which is what makes the two casts below hold.
        super(new ArrayList<>(realms));
        ((ModularRealmAuthenticator) getAuthenticator()).setAuthenticationListeners(new ArrayList<>(listeners));
        // A null resolver leaves each realm's own resolver in place. Otherwise the authorizer
        // passes this resolver on to its realms, so the realm ends up holding the same instance.
        if (permissionResolver != null) {
            ((ModularRealmAuthorizer) getAuthorizer()).setPermissionResolver(permissionResolver);
        }
    }
}
