// Stand-in for the platform's OncePerRequestFilter: a Filter that runs the subclass's onDoFilter once per request.
package com.ralnoro.framework.webapp.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public abstract class OncePerRequestFilter implements Filter {

	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		String filteredAttr = getClass().getName() + ".FILTERED";
		if (request.getAttribute(filteredAttr) != null) {
			chain.doFilter(request, response);
			return;
		}
		request.setAttribute(filteredAttr, Boolean.TRUE);
		try {
			onDoFilter(request, response, chain);
		} finally {
			request.removeAttribute(filteredAttr);
		}
	}

	protected abstract void onDoFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws ServletException, IOException;

	public void destroy() {
	}
}
