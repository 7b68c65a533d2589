/*
 * Extra authentication condition on top of a logged-in subject; OK accepts every request.
 */
package com.el.core.security;

public interface AuthcChecker extends RequestChecker {

    AuthcChecker OK = request -> true;
}
