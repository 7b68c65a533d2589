/*
 * Double-submit token rule: a request passes only when its X-XSRF-TOKEN header is non-empty and
 * equals the value of its XSRF-TOKEN cookie.
 */
package com.el.core.security;

import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.util.WebUtils;

public final class SecurityUtil {

    public static boolean checkXsrfToken(ServletRequest request) {
        // The cast is unchecked, so a non-HTTP request throws ClassCastException.
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        String token = httpRequest.getHeader("X-XSRF-TOKEN");
        Cookie cookie = WebUtils.getCookie(httpRequest, "XSRF-TOKEN");
        // Example: header t with cookie t is true; header t with cookie x, or no cookie, is false.
        return token != null && !token.isEmpty() && cookie != null && token.equals(cookie.getValue());
    }
}
