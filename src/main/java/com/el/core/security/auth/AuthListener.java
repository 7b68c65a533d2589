/*
 * Marker type for the Shiro authentication listeners given to AuthRealmsSecurityManager.
 */
package com.el.core.security.auth;

import org.apache.shiro.authc.AuthenticationListener;

public interface AuthListener extends AuthenticationListener {
}
