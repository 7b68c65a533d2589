/*
 * Filter anyRoles[...] admits an authenticated subject that holds at least one role listed in its
 * chain config. It reuses AuthcFilter both for the login test and for the 401 answer. So a caller
 * without a login gets 401, and a logged-in caller without any listed role gets 403.
 */
package com.el.core.security.filters;

import java.util.Arrays;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.web.filter.AccessControlFilter;
import org.apache.shiro.web.util.WebUtils;

public class AnyRolesFilter extends AccessControlFilter implements CustomFilter {

    private final AuthcFilter authcFilter;

    public AnyRolesFilter(AuthcFilter authcFilter) {
        this.authcFilter = authcFilter;
    }

    @Override
    public String getFilterName() {
        return "anyRoles";
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        // mappedValue is the bracket list, e.g. anyRoles[admin] gives {"admin"}. Alice with role
        // admin passes; bob with role user does not. Null is passed to AuthcFilter because that
        // filter ignores its config value.
        return authcFilter.isAccessAllowed(request, response, null)
                && Arrays.stream((String[]) mappedValue).anyMatch(getSubject(request, response)::hasRole);
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) {
        // The authentication check runs again to tell a missing login, answered 401 by
        // AuthcFilter, from missing roles, answered 403.
        if (!authcFilter.isAccessAllowed(request, response, null)) {
            return authcFilter.onAccessDenied(request, response);
        }
        WebUtils.toHttp(response).setStatus(403);
        return false;
    }
}
