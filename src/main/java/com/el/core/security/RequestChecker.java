/*
 * Single-method predicate that decides whether a servlet request passes one check.
 */
package com.el.core.security;

import javax.servlet.ServletRequest;

@FunctionalInterface
public interface RequestChecker {

    boolean check(ServletRequest request);
}
