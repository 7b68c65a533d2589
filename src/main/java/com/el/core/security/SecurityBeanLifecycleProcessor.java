/*
 * Shiro's lifecycle post-processor, unchanged, which initializes and destroys Shiro beans under a
 * type this package owns.
 */
package com.el.core.security;

import org.apache.shiro.spring.LifecycleBeanPostProcessor;

public class SecurityBeanLifecycleProcessor extends LifecycleBeanPostProcessor {
}
