package com.el.core.security.filters;

import java.util.List;

/**
 * Supplies extra named filters that path chains can refer to.
 */
public interface CustomFilterProvider {

    List<CustomFilter> filters();
}
