/*
 * Runs one javax.portlet Portlet inside a plain servlet. At init it instantiates the class named
 * by the javax.portlet.impl init parameter and builds the portlet's context and a config from the
 * matching /WEB-INF/portlet.xml entry. It then starts a background thread that installs the web
 * application's session factory and message dispatcher once, and initializes the portlet. Each
 * request must arrive with a portlet request and response already set as request attributes.
 * service records the client id and session associator, restores the authentication stored in the
 * session, and calls processAction or render. An UnavailableException destroys the portlet, after
 * which requests return without output.
 */
package com.ralnoro.portlet.container.client;

import com.ralnoro.framework.commons.holders.SessionHolder;
import com.ralnoro.portlet.container.client.impl.PortletConfigImpl;
import com.ralnoro.portlet.container.client.impl.PortletContextImpl;
import com.ralnoro.portlet.container.client.impl.PortletResourceBundle;
import com.ralnoro.portlet.container.client.impl.ResourceBundleResolverImpl;
import com.ralnoro.portlet.container.client.impl.SessionFactoryImpl;
import com.ralnoro.portlet.container.client.invocation.PortletInvocationException;
import com.ralnoro.portlet.container.client.messaging.MessageDispatcher;
import com.ralnoro.portlet.container.client.messaging.PortletMessageListener;
import com.ralnoro.portlet.container.oxm.InitParamType;
import com.ralnoro.portlet.container.oxm.PortletAppType;
import com.ralnoro.portlet.container.oxm.PortletInfoType;
import com.ralnoro.portlet.container.oxm.PortletType;
import com.ralnoro.portlet.container.oxm.ResourceBundleType;
import com.ralnoro.portlet.container.oxm.handler.PortletXmlHandler;
import com.ralnoro.portlet.container.runtime.extensions.InternalRequest;
import com.ralnoro.portlet.container.runtime.extensions.InternalResponse;
import com.ralnoro.services.webapp.ServicesFacade;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.UnavailableException;
import javax.portlet.ValidatorException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public class PortletWrapperServlet extends HttpServlet
{
  private static final long serialVersionUID = 1L;
  
  /**
   * A static lock shared by every wrapper servlet of this class loader, so the environment
   * initializers of several portlets in one web application run one at a time and only the first
   * installs the session factory.
   */
  private static final byte[] GLOBAL_LOCK = new byte[0];

  private PortletContext _portletContext;
  private PortletConfig _portletConfig;
  private Portlet _portlet;
  
  @Override
  public void init(ServletConfig config) throws ServletException
  {
    super.init(config);
    
    String className = config.getInitParameter("javax.portlet.impl");
    try
    {
      // Any failure, including a missing or misspelled class name, is rethrown as a
      // ServletException, so the servlet is not put into service.
      loadPortlet(className);
    }
    catch (Throwable t1)
    {
      throw new ServletException(t1);
    }
    
    ServletContext servletContext = getServletContext();
    
    servletContext.setAttribute("javax.portlet.expired.sessions", 
                     Collections.synchronizedList(new ArrayList<String>()));
    
    _portletContext = new PortletContextImpl(servletContext);

    String portletName = config.getInitParameter("javax.portlet.name");
    
    if(_portlet instanceof PortletMessageListener) {
      
      // Example: context name "reports" and portlet name "summary" give the key
      // "javax.portlet.context.reports.summary".
      String portletContextKey = "javax.portlet.context." + servletContext.getServletContextName() + "." + portletName;
      servletContext.setAttribute(portletContextKey, _portletContext);
      
    }

    // Must follow the context creation above, since the config is built with _portletContext.
    buildPortletConfig();
    
    String strictSessionScopingParm = config.getInitParameter("javax.portlet.strict.session.scope");
    
    boolean useStrictSessionScoping = false;
    
    if(strictSessionScopingParm != null) {
      // Boolean.valueOf is true only for "true" in any letter case; any other value leaves strict
      // scoping off.
      useStrictSessionScoping = Boolean.valueOf(strictSessionScopingParm);
    } 
    
    // The daemon thread lets init continue without waiting, so nothing here orders the session
    // factory's installation before the portlet's init call below.
    Thread t = new Thread(new EnvironmentInitializer(servletContext, GLOBAL_LOCK, useStrictSessionScoping,this));
    t.setDaemon(true);
    t.start();
    
    //Initialize portlet
    try
    {
      System.out.println("initializing " + portletName);
      _portlet.init(_portletConfig);
    }
    catch (Throwable t1)
    {
      throw new ServletException(t1);
    }
  }
  
  @Override
  public void destroy() {
    try
    {
      // _portlet is cleared only after the portlet's destroy returns normally; a throwing destroy
      // is printed and leaves the instance in place.
      _portlet.destroy();
      _portlet = null;
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
   
  }

  @Override
  protected void service(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    
    // Requests that did not come through the portlet container lack the request and response
    // attributes and are refused with an exception.
    if(!validRequest(request)) {
      throw new ServletException("Invalid Request");
    }

    // Null after destroy, including the destroy an UnavailableException triggers.
    if(_portlet == null) {
      return;
    }

    // Runs before the authentication lookup so the first request of a session records the client
    // id and binds the associator.
    checkSession(request);
    
    //Restore the authentication stored in the session.
    HttpSession session = request.getSession();
    
    // Authenticate
    // The attribute name must match exactly, misspelling included, the key under which the
    // security controller stores the authentication.
    Authentication auth = (Authentication) session.getAttribute("PortletSecutiryController.AUTH");
    
    if(auth == null) {
    
      throw new ServletException("Authentication is null in PortletWrapper");
    }
    
    SecurityContext sc = SecurityContextHolder.getContext();
    sc.setAuthentication(auth);

    String loginSessionId = null;
    
    if(auth instanceof CasAuthenticationToken) {
      
      CasAuthenticationToken casToken = (CasAuthenticationToken) auth;
      // The portal login session id comes from the CAS assertion's principal attributes; for any
      // other authentication type it stays null and SessionHolder is not set.
      loginSessionId = (String) casToken.getAssertion().getPrincipal().getAttributes().get("SAS_SESSION_IDENTIFIER");
    }

    PortletRequest portletRequest =  (PortletRequest) request.getAttribute("javax.portlet.request");
    
    //add the config to the request.
    if(portletRequest instanceof InternalRequest) {
      ((InternalRequest)portletRequest).prepareInvocation(request, _portletContext);
    }

    portletRequest.setAttribute("javax.portlet.config",_portletConfig);

    PortletResponse portletResponse = 
        (PortletResponse) request.getAttribute("javax.portlet.response");
    
    // Any request that is not an ActionRequest is treated as a render request and cast to
    // RenderRequest.
    if(portletRequest instanceof ActionRequest) {
  
      // Action
      portletRequest.setAttribute("javax.portlet.lifecycle_phase", "ACTION_PHASE");

      ActionRequest actionRequest = (ActionRequest) portletRequest;
      ActionResponse actionResponse = (ActionResponse) portletResponse;
      
      try
      {
        if(loginSessionId != null) {
          SessionHolder.set(loginSessionId);
        }
        // A ValidatorException is only logged and the action completes normally; an
        // UnavailableException also destroys the portlet; any other throwable is logged and
        // rethrown wrapped.
        _portlet.processAction(actionRequest, actionResponse);
      }
      catch (ValidatorException e)
      {
        // log
        getServletContext().log(e.getMessage(),e);
      } catch (UnavailableException e) {
        destroy();
        
        getServletContext().log(e.getMessage(),e);
        
        throw new PortletInvocationException(e);
        
      } catch (Throwable t1) {
        
         getServletContext().log(t1.getMessage(),t1);
        
        throw new PortletInvocationException(t1);
      } finally {
        // Cleared in finally so the id set above does not stay on the thread for a later request.
        SessionHolder.clear();
      }
     
    } else {
      // Render
      portletRequest.setAttribute("javax.portlet.lifecycle_phase", "RENDER_PHASE");
      
      RenderRequest renderRequest = (RenderRequest) portletRequest;
      RenderResponse renderResponse = (RenderResponse) portletResponse;
    
      try
      {   
        if(loginSessionId != null) {
          SessionHolder.set(loginSessionId);
        }
        _portlet.render(renderRequest, renderResponse);
   
        InternalResponse internalResponse = (InternalResponse) portletResponse;
   
        // Example: a portlet that sets no title, or sets exactly the bundle key constant, gets its
        // title from the resource bundle for the request locale.
        if(internalResponse.getTitle() == null ||
           internalResponse.getTitle().equals(PortletResourceBundle.TITLE)) { 

          ResourceBundle rb = _portletConfig.getResourceBundle(request.getLocale());
          renderResponse.setTitle(rb.getString(PortletResourceBundle.TITLE));

        }
      }
      catch(UnavailableException e) {
        destroy(); 
        getServletContext().log(e.getMessage(),e);
        throw new PortletInvocationException(e);
      }
      catch (Throwable t)
      {
        // The logged message is the throwable's own message, else its cause's. For example, a
        // wrapper with no message around a cause "timeout" logs "timeout". With neither, the
        // message stays empty and the cause's stack trace, if there is a cause, is printed.
        String msg = "";
        
        if(t.getMessage() != null) {
          msg = t.getMessage(); 
        } else if(t.getCause() != null && t.getCause().getMessage() != null) {
          msg = t.getCause().getMessage();
        } else if(t.getCause() != null) {
          t.getCause().printStackTrace();
        }
        
 
        System.err.println(msg);
        
        // log
        getServletContext().log(msg, t);
        
        throw new PortletInvocationException(t);
      } finally {
        SessionHolder.clear();
      }

    }
  
  }
  
  /**
   * Only the first portlet request in a session copies the client id from the portlet request into
   * the HTTP session and binds the associator. The attribute is set before init because binding
   * reads it. Later requests keep the stored id even if the request carries another.
   */
  private void checkSession(HttpServletRequest request) {
    
    PortletRequest portletRequest =  (PortletRequest) request.getAttribute("javax.portlet.request");
    HttpSession session = request.getSession();
    
    if(portletRequest != null) {
      String requestClientId = (String) portletRequest.getAttribute("sas.portlet.container.client.id");
      String sessionClientId = (String) session.getAttribute("sas.portlet.container.client.id");
      
      if(sessionClientId == null) {
        sessionClientId = requestClientId;
        
        session.setAttribute("sas.portlet.container.client.id", requestClientId);
       
        PortletHttpSessionAssociator.init(session);
      } 
    } 
  }

  private boolean validRequest(HttpServletRequest request) {
    boolean retval = false;

    if (request.getAttribute("javax.portlet.request") != null && 
        request.getAttribute("javax.portlet.response") != null) {
      
      retval = true;
    }
    
    return retval;
  }
  
  private void loadPortlet(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
     // newInstance needs an accessible no-argument constructor; a class that does not implement
     // Portlet fails the cast with ClassCastException.
     ClassLoader cl = Thread.currentThread().getContextClassLoader();

     @SuppressWarnings("rawtypes")
     Class klass = cl.loadClass(className);
     _portlet = (Portlet) klass.newInstance();
  }
  
  /**
   * Uses the portlet.xml entry whose name equals the javax.portlet.name init parameter; with no
   * name, or no matching entry, it returns early and _portletConfig is left unset.
   */
  private void buildPortletConfig() {
    String portletName = getServletConfig().getInitParameter("javax.portlet.name");
    
    if(portletName == null) {
      return;
    }

    String portletXml = readFile(getServletContext(), "/WEB-INF/portlet.xml");
   
    PortletXmlHandler portletXMLHandler = new PortletXmlHandler();
    PortletAppType portletAppType = portletXMLHandler.getPortletAppType(portletXml);
   
    List<PortletType> portletTypes = portletAppType.getPortlet();
    
    PortletType target = null;
    for(PortletType portletType : portletTypes) {
      if(portletType.getPortletName().getValue().equals(portletName)) {
          target = portletType;
          break;
      }
    }
    
    if(target == null) {
      return;
    }
    
    
    Map<String,String> initParams = buildInitParams(target.getInitParam());
    
    PortletInfoType targetPortletInfo = target.getPortletInfo();
    
    ResourceBundleType resourceBundleType = target.getResourceBundle();
    ResourceBundleResolver resolver = buildResourceBundleResolver(resourceBundleType);
    
    _portletConfig = new PortletConfigImpl(portletName,resolver,_portletContext, initParams, targetPortletInfo);
    
    
  }

  private ResourceBundleResolver buildResourceBundleResolver(
      ResourceBundleType resourceBundleType)
  {
    ResourceBundleResolver retval = new ResourceBundleResolverImpl();
   
    if(resourceBundleType != null) {
      // Dots become slashes to form a classpath path, e.g. "com.example.Messages" becomes
      // "com/example/Messages".
      String bundleName = resourceBundleType.getValue();
      //classpath style
      bundleName  = bundleName.replace('.', '/');
      retval.setBundleName(bundleName);
    }
    
    return retval;
  }

  /**
   * A null list gives an immutable empty map; with repeated names the later value wins, since
   * HashMap.put overwrites.
   */
  private Map<String,String> buildInitParams(List<InitParamType> initParamTypes) {
    
    Map<String,String> retval = null;
    
    if(initParamTypes != null) {

      retval = new HashMap<String,String>();
      
      for(InitParamType initParamType : initParamTypes) {
        retval.put(initParamType.getName().getValue(), initParamType.getValue().getValue());
      } 
    } else {
      retval = Collections.emptyMap();
    }
    
    return retval;
  }
  
  /**
   * Returns the whole resource as text, or null when it is missing or a read fails; the bytes are
   * decoded with the platform default charset.
   */
  private String readFile(ServletContext ctx,String fileName) {
    
    InputStream fileIn = ctx.getResourceAsStream(fileName);
    String retval = null;
    
    try
    {
      if(fileIn != null) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        
        byte[] buf = new byte[8192];
        int readsize = -1;
        
        while((readsize = fileIn.read(buf)) > -1) {
           byteOut.write(buf,0,readsize);
        } 
  
       retval = new String(byteOut.toByteArray());
      } 
    }
    catch (IOException e)
    {
      //just log and spit out.
      e.printStackTrace();
    } finally {
      if(fileIn != null) {
        try
        {
          fileIn.close();
        }
        catch(IOException e) {
          // do nothing
        }
      }
    }

    return retval;
  }
  
  /**
   * Installs per-web-application state off the init thread. The strict-scoping flag and the
   * session timeout read from web.xml configure the SessionFactoryImpl. The factory and dispatcher
   * are created only by the first initializer that finds no factory attribute.
   */
  class EnvironmentInitializer implements Runnable {

    private ServletContext _context;
    private byte[] _lock;
    private boolean _useStrictSessionScoping = false;
    
    public EnvironmentInitializer(ServletContext context, byte[] lock, PortletWrapperServlet originatingWrapper) {

      _context = context;
      _lock = lock;
    }

    public EnvironmentInitializer(ServletContext context, byte[] lock,boolean useStrictSessionScoping, PortletWrapperServlet originatingWrapper) {
      this(context, lock, originatingWrapper);
      _useStrictSessionScoping = useStrictSessionScoping;
    }
    
    @Override
    public void run() {
      
      synchronized(_lock) 
      {

        String attr = "javax.portlet.session.factory";
        
        // The check and the set both happen under the shared lock, so when several portlets start
        // together only one factory is stored and one dispatcher started.
        if(_context.getAttribute(attr) == null) {
          _context.setAttribute(attr, new SessionFactoryImpl(getSessionTimeout(),
                                                             _useStrictSessionScoping, 
                                                             getServletContext()));
          startMessageDispatcher();
        } 
      }
    }

    /**
     * One dispatcher per web application hands the broker's portlet messages to the listeners
     * named in /WEB-INF/sas-portlet.xml; without listeners it is not kept.
     */
    private void startMessageDispatcher() {
      try {
        MessageDispatcher dispatcher = new MessageDispatcher(_context);
        if(dispatcher.loadListeners()) {
          ServicesFacade.getRemoteEventBrokerService().registerListener(dispatcher);
        } else {
          // true forces the unexport even if calls to the object are in progress.
          UnicastRemoteObject.unexportObject(dispatcher, true);
        }
      } catch(Exception e) {
        _context.log(e.getMessage(), e);
      }
    }

    private int getSessionTimeout() {
     
      InputStream webXmlIn = null;
      StringWriter writer = new StringWriter();
      char[] buf = new char[2048];
      int readSize = -1;
      // Used when web.xml is missing, has no session-timeout element, or the value is not an
      // integer.
      //default to 1/2 hour.
      int retval = SessionFactoryImpl.DEFAULT_TIMEOUT;
      
      try
      {
        webXmlIn = _context.getResourceAsStream("/WEB-INF/web.xml");
        
        if(webXmlIn != null) {
          Reader reader = new InputStreamReader(webXmlIn);
          
          while((readSize = reader.read(buf)) > -1) {
             writer.write(buf,0,readSize);
          } 
        }
      }  catch(IOException e) {
         
         _context.log(e.getMessage(),e);
      }  finally {
          if(webXmlIn != null) {
            try
            {
              webXmlIn.close();
            }
            catch (IOException e)
            {
              // do nothing
            }
          }
        
      }
  
      String webXml = writer.toString();
      
      int start = -1;
      int end = -1;
      
      // A plain text search, so the first occurrence of the opening tag anywhere in the file is
      // used.
      start = webXml.indexOf("<session-timeout>");
      
      if(start > -1) {
        end = webXml.indexOf("</session-timeout>",start);
      } 
      
      if(start > -1 && end > -1) {
        // The substring starts right after the opening tag. For example
        // "<session-timeout> 30 </session-timeout>" gives "30" after trimming.
        String value = webXml.substring(start+"<session-timeout>".length(),end);
        
        value = value.trim();
        
        try {
          retval = Integer.parseInt(value);
          // web.xml gives minutes; multiplying yields seconds, e.g. 30 becomes 1800.
          retval *= 60;
        } catch(NumberFormatException e) {
          retval = SessionFactoryImpl.DEFAULT_TIMEOUT;
        }
        
      }
      
      return retval;
    }
   
  }
}
