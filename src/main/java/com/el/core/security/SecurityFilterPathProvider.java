package com.el.core.security;

import java.util.Map;

// path pattern to chain, such as "/admin/**" to "antiCsrf, anyRoles[admin]"; the first match wins
public interface SecurityFilterPathProvider {

    Map<String, String> filterPaths();
}
