/*
 * Wraps each incoming HTTP request in a LocaleEnvironmentWrapper before passing it down the filter
 * chain, so later code reads the locale through the wrapper. Requests that the inherited
 * hasProcessed check reports go on unwrapped.
 */
package com.ralnoro.portlet.remote.jsr168.httpfilters;

import com.ralnoro.webapp.servlet.filters.HttpFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LocaleEnvironmentFilter extends HttpFilter {

	public void doFilter(HttpServletRequest request,
			HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		// Passing the original request here avoids wrapping the same request a second time.
		if (hasProcessed(request)) {
			chain.doFilter(request, response);
		} else {
			LocaleEnvironmentWrapper wrapper = new LocaleEnvironmentWrapper(request);
			chain.doFilter(wrapper, response);
		}
	}

}
