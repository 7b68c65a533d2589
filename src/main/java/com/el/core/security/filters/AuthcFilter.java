/*
 * Filter authc passes a request when the Shiro subject is logged in and the injected AuthcChecker
 * also accepts the request. Otherwise it answers 401 and stops the chain. AnyRolesFilter calls
 * both of its methods directly.
 */
package com.el.core.security.filters;

import com.el.core.security.AuthcChecker;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.web.filter.AccessControlFilter;
import org.apache.shiro.web.util.WebUtils;

public class AuthcFilter extends AccessControlFilter implements CustomFilter {

    private final AuthcChecker authcChecker;

    public AuthcFilter(AuthcChecker authcChecker) {
        this.authcChecker = authcChecker;
    }

    @Override
    public String getFilterName() {
        return "authc";
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        // The checker runs only for logged-in subjects because of the short circuit. mappedValue
        // is ignored, which is why AnyRolesFilter can pass null.
        return getSubject(request, response).isAuthenticated() && authcChecker.check(request);
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) {
        // Only a status is set; no redirect or body is produced here.
        WebUtils.toHttp(response).setStatus(401);
        return false;
    }
}
