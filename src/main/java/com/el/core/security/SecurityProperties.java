package com.el.core.security;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.ConstructorBinding;

/**
 * Immutable settings bound through the constructor from properties under the security prefix, such
 * as security.xsrf-enabled.
 */
@ConstructorBinding
@ConfigurationProperties("security")
public record SecurityProperties(boolean xsrfEnabled, String allowedOrigin) {
}
