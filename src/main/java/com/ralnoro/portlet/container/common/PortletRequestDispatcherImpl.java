package com.ralnoro.portlet.container.common;

import java.io.IOException;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Portlet request dispatcher over a servlet one. The portlet request and response objects are
 * passed on themselves. For a path dispatcher, the path's parts are put on the request under
 * javax.portlet.include.* while the target runs: request_uri, servlet_path, and, when the path has
 * a query, query_string and parameter_map (a HashMap of name to value list).
 */
public class PortletRequestDispatcherImpl implements PortletRequestDispatcher {

	private static final String REQUEST_URI = "javax.portlet.include.request_uri";
	private static final String SERVLET_PATH = "javax.portlet.include.servlet_path";
	private static final String QUERY_STRING = "javax.portlet.include.query_string";
	private static final String PARAMETER_MAP = "javax.portlet.include.parameter_map";

	private RequestDispatcher _dispatcher;
	private String _path;

	/**
	 * @param path the path the dispatcher was obtained for, or null for a named dispatcher
	 */
	public PortletRequestDispatcherImpl(RequestDispatcher dispatcher, String path) {
		_dispatcher = dispatcher;
		_path = path;
	}

	public void include(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		dispatch(request, response, false);
	}

	public void include(PortletRequest request, PortletResponse response) throws PortletException, IOException {
		dispatch(request, response, false);
	}

	public void forward(PortletRequest request, PortletResponse response) throws PortletException, IOException {
		dispatch(request, response, true);
	}

	private void dispatch(PortletRequest request, PortletResponse response, boolean forward)
		throws PortletException, IOException {
		// Only a path dispatcher sets the attributes; a named one leaves the request as it is.
		if (_path != null) {
			setPathAttributes(request);
		}
		try {
			if (forward) {
				// The casts require the portlet request and response to also implement the servlet
				// interfaces, or a ClassCastException is thrown.
				_dispatcher.forward((ServletRequest) request, (ServletResponse) response);
			} else {
				_dispatcher.include((ServletRequest) request, (ServletResponse) response);
			}
		} catch (ServletException e) {
			// Only ServletException is wrapped; an IOException from the target passes through.
			throw new PortletException(e);
		} finally {
			// All four attributes are removed even when the path had no query or the target threw,
			// so they exist only while the target runs.
			if (_path != null) {
				request.removeAttribute(REQUEST_URI);
				request.removeAttribute(SERVLET_PATH);
				request.removeAttribute(QUERY_STRING);
				request.removeAttribute(PARAMETER_MAP);
			}
		}
	}

	private void setPathAttributes(PortletRequest request) {
		// For example, path "/view.jsp?a=1&a=2" in context "/app" gives request_uri
		// "/app/view.jsp", servlet_path "/view.jsp", query_string "a=1&a=2" and parameter_map
		// {a=[1, 2]}.
		int question = _path.indexOf('?');
		String servletPath = question < 0 ? _path : _path.substring(0, question);
		request.setAttribute(REQUEST_URI, request.getContextPath() + servletPath);
		request.setAttribute(SERVLET_PATH, servletPath);
		if (question >= 0) {
			String query = _path.substring(question + 1);
			request.setAttribute(QUERY_STRING, query);
			request.setAttribute(PARAMETER_MAP, UrlParser.parseQuery(query));
		}
	}
}
