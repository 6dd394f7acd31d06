/*
 * Exposes two HTTP endpoints that tie a servlet session to the caller's Spring Security
 * authentication. /authenticate copies the current authentication, a session context from the
 * injected UserSessionFactory, and that context's user context into the HTTP session, then answers
 * 'OK'; later calls in the same session just answer 'OK'. /logoff invalidates the session.
 */
package com.ralnoro.portal.portletsJSR.services.security;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class PortletSecurityController {
	@Autowired 
	private UserSessionFactory _userSessionFactory;
	
	@RequestMapping(value = "/authenticate")
	public void authenticate(HttpSession session, HttpServletResponse response) {
		
		// The AUTH attribute marks a session that is already set up, so repeat calls skip the
		// factory and only write OK.
		if(session.getAttribute("PortletSecutiryController.AUTH") != null) {
			try {
				printOk(response);
			} catch (Exception e) {
				e.printStackTrace();
				response.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
			}
			return;
		}
		
	
		final SecurityContext securityContext = SecurityContextHolder.getContext();
		final Authentication authentication = securityContext.getAuthentication();

		// With no authentication in the security context, the session is left unchanged and the
		// status is 401.
		if (authentication != null) {
					
			SessionContextInterface sessionContext = _userSessionFactory.getLocalSession();   
			
			session.setAttribute("PortletSecutiryController.AUTH", authentication);
			session.setAttribute("com.ralnoro.services.session.SessionContextInterface",sessionContext);

			try {
				session.setAttribute("sasUserContext_s", sessionContext.getUserContext());
				printOk(response);
				
			} catch (Exception e) {
				e.printStackTrace();
				// A failure while fetching the user context or writing the body gives status 412.
				response.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
			} 
		}
		else {
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		}
	}

	/**
	 * Sets status 200 and writes the two-character body 'OK'. Callers catch its IOException and
	 * answer 412 instead.
	 */
	private void printOk(HttpServletResponse response) throws IOException {
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
        out.print("OK");
	}

	@RequestMapping(value = "/logoff")
	public void logout(final HttpServletRequest request, final HttpServletResponse response) throws IOException {

		response.setStatus(HttpServletResponse.SC_OK);
		// getSession() creates a session if none exists, so this invalidates either the current
		// session or a fresh one.
		request.getSession().invalidate();
	}
	
}
