/*
 * Holds a security filter together with the builder of its path-chain map; the package-private
 * constructor limits creation to this package.
 */
package com.el.core.security;

public class SecurityFilterChainMapOperator {

    private final SecurityFilter securityFilter;
    private final SecurityFilterChainMapBuilder filterChainsBuilder;

    SecurityFilterChainMapOperator(SecurityFilter securityFilter, SecurityFilterChainMapBuilder filterChainsBuilder) {
        this.securityFilter = securityFilter;
        this.filterChainsBuilder = filterChainsBuilder;
    }
}
