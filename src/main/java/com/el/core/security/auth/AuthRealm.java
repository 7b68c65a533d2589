/*
 * Marker type for the Shiro realms given to AuthRealmsSecurityManager.
 */
package com.el.core.security.auth;

import org.apache.shiro.realm.Realm;

public interface AuthRealm extends Realm {
}
