/*
 * Builds the Shiro servlet filter that guards requests. The constructor installs the realms-backed
 * security manager and a path-matching resolver that picks a filter chain per request path. The
 * resolver starts with Shiro's default filters cleared. It then registers the anti-CSRF,
 * authentication and any-roles filters, the provided custom filters and the anonymous filter, and
 * finally creates chains from the path map, whose definitions name those filters.
 */
package com.el.core.security;

import com.el.core.security.auth.AuthRealmsSecurityManager;
import com.el.core.security.filters.AntiCsrfFilter;
import com.el.core.security.filters.AnyRolesFilter;
import com.el.core.security.filters.AuthcFilter;
import com.el.core.security.filters.CustomFilter;
import com.el.core.security.filters.CustomFilterProvider;

import java.util.Map;

import org.apache.shiro.web.filter.mgt.DefaultFilter;
import org.apache.shiro.web.filter.mgt.FilterChainManager;
import org.apache.shiro.web.filter.mgt.PathMatchingFilterChainResolver;
import org.apache.shiro.web.servlet.AbstractShiroFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SecurityFilter extends AbstractShiroFilter {

    private static final Logger log = LoggerFactory.getLogger(SecurityFilter.class);

    SecurityFilter(AuthRealmsSecurityManager webSecurityManager, CustomFilterProvider filterProvider,
                   Map<String, String> filterChains, AuthcChecker authcChecker,
                   RequestChecker antiCsrfChecker) {
        setSecurityManager(webSecurityManager);
        setFilterChainResolver(createFilterChainResolver(filterProvider, filterChains, authcChecker, antiCsrfChecker));
    }

    /**
     * Filters must be registered before the chains are created, because each chain definition
     * refers to filters by name and a name not yet registered cannot be resolved.
     */
    private PathMatchingFilterChainResolver createFilterChainResolver(CustomFilterProvider filterProvider,
                                                                      Map<String, String> filterChains,
                                                                      AuthcChecker authcChecker,
                                                                      RequestChecker antiCsrfChecker) {
        PathMatchingFilterChainResolver filterChainResolver = new PathMatchingFilterChainResolver();
        FilterChainManager filterChainManager = filterChainResolver.getFilterChainManager();

        // remove all default filters
        filterChainManager.getFilters().clear();

        // add core filters
        addFilter(filterChainManager, new AntiCsrfFilter(antiCsrfChecker));
        AuthcFilter authcFilter = new AuthcFilter(authcChecker);
        addFilter(filterChainManager, authcFilter);
        // The any-roles filter receives the same authentication filter instance registered just
        // above rather than a separate one.
        addFilter(filterChainManager, new AnyRolesFilter(authcFilter));

        // add custom filters
        filterProvider.filters().forEach(filter -> addFilter(filterChainManager, filter));

        // register the anonymous-access filter
        filterChainManager.addFilter(DefaultFilter.anon.name(), DefaultFilter.anon.newInstance());

        // init filter chain's mapping
        filterChains.forEach(filterChainManager::createChain);

        return filterChainResolver;
    }

    /**
     * Registers a filter under the name it reports itself, which is the name chain definitions
     * must use to reach it.
     */
    private void addFilter(FilterChainManager filterChainManager, CustomFilter filter) {
        filterChainManager.addFilter(filter.getFilterName(), filter);
    }
}
