// Stand-in for the prompts framework's AJAX controller: sets a prompt value on a prompt panel kept in the HTTP session.
package com.ralnoro.prompts.components.webapp;

import com.ralnoro.prompts.components.webapp.visuals.PromptPropertiesPanel;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * POST parameters: panel (the session attribute holding the PromptPropertiesPanel), prompt (a prompt
 * name) and value (text in the user's locale). Answers 204 when the value is set, 404 when there is
 * no such panel and 400, with the reason as text, when the value is refused.
 */
public class MethodInvocationServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("UTF-8");
		String key = request.getParameter("panel");
		HttpSession session = request.getSession(false);
		Object panel = key == null || session == null ? null : session.getAttribute(key);
		if (!(panel instanceof PromptPropertiesPanel)) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		try {
			((PromptPropertiesPanel) panel).setValueText(request.getParameter("prompt"), request.getParameter("value"));
			response.setStatus(HttpServletResponse.SC_NO_CONTENT);
		} catch (IllegalArgumentException e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			response.setContentType("text/plain;charset=UTF-8");
			response.getWriter().write(e.getMessage());
		}
	}
}
