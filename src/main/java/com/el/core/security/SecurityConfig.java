/*
 * Wires a Shiro-based security layer into a Spring Boot servlet application. The security filter
 * is built from several parts: the realms-backed security manager, the custom filters, the
 * path-to-chain map from the builder, an authentication checker and a property-driven XSRF check.
 * It is then registered for every URL. The same filter and builder instances are also handed to
 * the chain-map operator. A CORS filter is added only when the security.cors property is set, with
 * an order that puts it ahead of the security filter.
 */
package com.el.core.security;

import com.el.core.security.auth.AuthListener;
import com.el.core.security.auth.AuthRealm;
import com.el.core.security.auth.AuthRealmsSecurityManager;
import com.el.core.security.filters.CustomFilterProvider;

import java.util.Collections;
import java.util.List;

import org.apache.shiro.authz.permission.PermissionResolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;
import org.springframework.web.filter.CorsFilter;

@EnableConfigurationProperties(SecurityProperties.class)
@Configuration
public class SecurityConfig {

    private static final Logger log = LoggerFactory.getLogger(SecurityConfig.class);

    @Bean
    public FilterRegistrationBean securityFilterRegistrationBean(SecurityFilter securityFilter) {
        log.info("[CORE-SEC] securityFilterRegistrationBean");
        FilterRegistrationBean bean = new FilterRegistrationBean();
        bean.setFilter(securityFilter);

        bean.addInitParameter("targetFilterLifecycle", "true");
        bean.addUrlPatterns("/*");
        return bean;
    }

    /**
     * Fallback used only when no other AuthcChecker bean exists, so an application can supply its
     * own check by defining one.
     */
    @ConditionalOnMissingBean(AuthcChecker.class)
    @Bean
    public AuthcChecker authcChecker() {
        return AuthcChecker.OK;
    }

    @Bean
    public SecurityFilter securityFilter(
            SecurityProperties securityProperties,
            AuthRealmsSecurityManager securityManager,
            CustomFilterProvider filterProvider,
            SecurityFilterChainMapBuilder filterChainsBuilder,
            AuthcChecker authcChecker) {

        log.info("[CORE-SEC] securityFilter: {}", securityProperties);

        // The check passes every request while XSRF is disabled; otherwise SecurityUtil's token
        // check decides. The property is read on each call, not captured when the bean is created.
        RequestChecker antiCsrfChecker = r -> !securityProperties.xsrfEnabled() || SecurityUtil.checkXsrfToken(r);
        // The chain map is built once here, so the filter is created with the paths the builder
        // yields at startup.
        return new SecurityFilter(securityManager, filterProvider, filterChainsBuilder.build(), authcChecker, antiCsrfChecker);
    }

    @Bean
    public SecurityFilterChainMapBuilder securityFilterChainsBuilder(SecurityFilterPathProvider filterPathProvider) {
        log.info("[CORE-SEC] securityFilterChainsBuilder");
        return new SecurityFilterChainMapBuilder(filterPathProvider);
    }

    @Bean
    public SecurityFilterChainMapOperator securityFilterChainsOperator(SecurityFilter securityFilter,
                                                                       SecurityFilterChainMapBuilder filterChainsBuilder) {
        log.info("[CORE-SEC] securityFilterChainsOperator");
        // Receives the same filter and builder singletons that the security filter bean was built
        // from.
        return new SecurityFilterChainMapOperator(securityFilter, filterChainsBuilder);
    }

    @Bean
    public AuthRealmsSecurityManager authRealmsSecurityManager(List<AuthRealm> realms,
                                                               @Autowired(required = false) PermissionResolver permissionResolver,
                                                               @Autowired(required = false) List<AuthListener> listeners) {
        // Realms are required, while the permission resolver and listeners are optional. A missing
        // listener list is replaced by an empty one so the manager never receives null, and the
        // log reports string permissions when no resolver bean exists.
        log.info("[CORE-SEC] authRealmsSecurityManager: {} realms and {} listeners (NOTICE: permission is {})",
                realms.size(), listeners == null ? 0 : listeners.size(), permissionResolver != null ? "object" : "string");

        return new AuthRealmsSecurityManager(realms, permissionResolver, listeners == null ? Collections.emptyList() : listeners);
    }

    @Bean
    public SecurityBeanLifecycleProcessor securityBeanLifecycleProcessor() {
        log.info("[CORE-SEC] securityBeanLifecycleProcessor");
        return new SecurityBeanLifecycleProcessor();
    }

    /**
     * Created only when security.cors is present and not false; the single configured origin is
     * allowed to send credentials.
     */
    @ConditionalOnProperty("security.cors")
    @Bean
    public FilterRegistrationBean corsFilterRegistrationBean(SecurityProperties securityProperties) {
        String allowedOrigin = securityProperties.allowedOrigin();
        log.info("[CORE-SEC] CORS enabled with {}", allowedOrigin);
        FilterRegistrationBean bean = new FilterRegistrationBean(new CorsFilter(corsConfigSource(allowedOrigin)));
        // Order 0 places CORS handling before the security filter, which keeps the
        // lowest-precedence default, so preflight requests are answered before any security check
        // runs.
        bean.setOrder(0);
        return bean;
    }

    /**
     * Builds one configuration for all paths: any header and method from the given origin, with
     * credentials allowed.
     */
    private UrlBasedCorsConfigurationSource corsConfigSource(String allowedOrigin) {
        UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        CorsConfiguration config = new CorsConfiguration();
        config.setAllowCredentials(true);
        config.addAllowedOrigin(allowedOrigin);
        config.addAllowedHeader("*");
        config.addAllowedMethod("*");
        // Without this exposure, browser scripts on the allowed origin could not read the
        // el-result-code response header.
        config.addExposedHeader("el-result-code");
        source.registerCorsConfiguration("/**", config);
        return source;
    }
}
