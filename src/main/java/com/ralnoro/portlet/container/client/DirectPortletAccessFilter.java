/*
 * Guards direct browser requests to the portlet application: a request passes only when its HTTP
 * session carries a portlet container client id, or when its servlet path is on a fixed list of
 * static and login paths, and anything else gets 403. A client id sent as a request parameter goes
 * to PortletHttpSessionAssociator first. The associator can link this session to the one the
 * container opened and copy that session's attributes, client id included, so the session check
 * below then passes.
 */
package com.ralnoro.portlet.container.client;

import com.ralnoro.framework.webapp.servlet.OncePerRequestFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DirectPortletAccessFilter extends OncePerRequestFilter 
{
  
  protected void onDoFilter(ServletRequest request,
                                ServletResponse response,
                                FilterChain chain) 
     throws ServletException, IOException 
  {
    HttpServletRequest httpRequest = (HttpServletRequest) request;
    
    String pscClientId = request.getParameter("sas.portlet.container.client.id");
    
    HttpSession session = httpRequest.getSession();
    
    if(pscClientId != null) {
      PortletHttpSessionAssociator.processDirectRequest(session, pscClientId);
    } 

    String sessionClientId = (String) session.getAttribute("sas.portlet.container.client.id");
 
    // For example "/scripts/app.js" or "/view.jsp" passes without a client id, while
    // "/portal/view" is rejected.
    if(sessionClientId == null && !allowed(httpRequest)) { 
      ((HttpServletResponse) response).sendError(HttpServletResponse.SC_FORBIDDEN);
      return;
    }
  
    chain.doFilter(request, response);  
  }
  
  private boolean allowed(HttpServletRequest request) {
  
    boolean retval = false;
    
    String servletPath = request.getServletPath();
    
    if(servletPath != null && 
       (servletPath.startsWith("/images/") ||
        servletPath.startsWith("/scripts/") ||
        servletPath.startsWith("/templates/") ||
        servletPath.startsWith("/auth") ||
        servletPath.endsWith(".swf") ||
        servletPath.endsWith(".jsp") ||
        servletPath.startsWith("/j_spring_cas_security_check"))) {
          
        retval = true;
    } 
    
    return retval;
  }
}
