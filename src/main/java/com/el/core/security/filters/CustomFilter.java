package com.el.core.security.filters;

import javax.servlet.Filter;

/**
 * Servlet filter that also carries the name chain definitions use for it.
 */
public interface CustomFilter extends Filter {

    String getFilterName();
}
