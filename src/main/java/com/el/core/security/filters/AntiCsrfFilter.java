/*
 * Shiro access filter named antiCsrf. It lets a request through only when the injected checker
 * accepts it; otherwise it sets status 403 and stops the filter chain.
 */
package com.el.core.security.filters;

import com.el.core.security.RequestChecker;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.web.filter.AccessControlFilter;
import org.apache.shiro.web.util.WebUtils;

public class AntiCsrfFilter extends AccessControlFilter implements CustomFilter {

    private final RequestChecker antiCsrfChecker;

    public AntiCsrfFilter(RequestChecker antiCsrfChecker) {
        this.antiCsrfChecker = antiCsrfChecker;
    }

    @Override
    public String getFilterName() {
        return "antiCsrf";
    }

    /**
     * Any arguments from the path config are ignored, so the checker alone decides.
     */
    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        return antiCsrfChecker.check(request);
    }

    /**
     * Returning false ends the chain here, so no later filter or controller runs and the response
     * carries only the status.
     */
    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) {
        WebUtils.toHttp(response).setStatus(403);
        return false;
    }
}
