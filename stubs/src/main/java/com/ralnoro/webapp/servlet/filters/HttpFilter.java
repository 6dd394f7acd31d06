// Stand-in for the platform's HttpFilter: a Filter that hands HTTP requests to an HTTP-typed doFilter.
package com.ralnoro.webapp.servlet.filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class HttpFilter implements Filter {

	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		doFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
	}

	public abstract void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException;

	/**
	 * Tells whether this filter has already seen the request, and marks it as seen.
	 */
	protected boolean hasProcessed(HttpServletRequest request) {
		String processedAttr = getClass().getName() + ".PROCESSED";
		if (request.getAttribute(processedAttr) != null) {
			return true;
		}
		request.setAttribute(processedAttr, Boolean.TRUE);
		return false;
	}

	public void destroy() {
	}
}
