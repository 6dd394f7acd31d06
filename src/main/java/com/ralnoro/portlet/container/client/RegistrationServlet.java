/*
 * Reads /WEB-INF/portlet.xml when the servlet starts and registers it with the PortletXmlRegistry
 * singleton under the context init parameter "servlet-context-name". On destroy, it unregisters
 * the same XML under the same name. Both steps run on daemon threads, so init and destroy return
 * without waiting for the registry. Registration retries until the registry exists. On success it
 * prints each portlet name parsed from the XML to standard output; on failure it logs to the
 * servlet context. The XML and the context name are static fields that init writes and the worker
 * threads read.
 */
package com.ralnoro.portlet.container.client;

import com.ralnoro.portlet.container.client.res.RB;
import com.ralnoro.portlet.container.oxm.PortletAppType;
import com.ralnoro.portlet.container.oxm.PortletType;
import com.ralnoro.portlet.container.oxm.handler.PortletXmlHandler;
import com.ralnoro.portlet.container.runtime.extensions.PortletXmlRegistry;
import com.ralnoro.portlet.container.runtime.extensions.PortletXmlRegistryImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class RegistrationServlet extends HttpServlet 
{
	private static final long serialVersionUID = -1L;
	/**
	 * Static, so every instance of this servlet class shares it; each init call overwrites it and
	 * both workers read it. It is null when portlet.xml is missing or unreadable.
	 */
	private static String _portletXml;
	/**
	 * Null when the context has no "servlet-context-name" init parameter.
	 */
	private static String _servletContextName;
	private static final int ACTION_REGISTER =0;
	private static final int ACTION_UNREGISTER =1;
	private ServletContext _servletContext;
	
	/**
	 * Registration is handed to a daemon thread so container startup is not blocked while the
	 * registry is unavailable, and the thread does not keep the JVM alive.
	 */
	public void init(ServletConfig config) throws javax.servlet.ServletException
	{
		_servletContext = config.getServletContext();
		// Must follow the assignment of _servletContext, because readFile reads through it.
		_portletXml = readFile("/WEB-INF/portlet.xml");
		_servletContextName = _servletContext.getInitParameter("servlet-context-name");
		
	  Thread t = new Thread(new RegistrationWorker(ACTION_REGISTER));
	  t.setDaemon(true);
	  t.start();
	}
	
	   public void destroy()
	   {
        // Unregistering is fired off without a join, so destroy may return before
        // unregisterPortletXml runs.
        Thread t = new Thread(new RegistrationWorker(ACTION_UNREGISTER));
        t.setDaemon(true);
        t.start();
	   }
	

	/**
	 * Parses _portletXml again to list its portlets, then prints one formatted line per portlet
	 * followed by the timestamped success message.
	 */
	private void registrationSucceeded()
	{	
		Date d = new Date(System.currentTimeMillis());
		
		String succeeded = RB.getStringResource("portlet.registration.succeeded.atwhattime.fmt.txt");
		String succeededFmt = MessageFormat.format(succeeded, d.toString());
		
		StringBuffer portletsBuf = new StringBuffer();
		
		PortletXmlHandler portletXmlHandler = new PortletXmlHandler();
		PortletAppType portletAppType = portletXmlHandler.getPortletAppType(_portletXml);
		List<PortletType> portletTypes = portletAppType.getPortlet();
		for(PortletType portletType: portletTypes)
		{
			 String registeredPortlet = RB.getStringResource("registered.portlet.fmt.txt");
			 String registeredPortletFmt = MessageFormat.format(registeredPortlet, portletType.getPortletName().getValue());
			 portletsBuf.append(registeredPortletFmt).append("\n");
		}
		
		System.out.println(portletsBuf.toString());
		System.out.println(succeededFmt);
	}
	
	/**
	 * Writes a timestamped failure message, with the cause's stack trace, to the servlet context
	 * log.
	 */
	public void registrationFailed(Throwable reason)
	{	
		Date d = new Date();
		
		String failed = RB.getStringResource("portlet.registration.failed.atwhattime.fmt.txt");
		String failedFmt = MessageFormat.format(failed, d.toString());
		
		_servletContext.log(failedFmt, reason);
	}
	
	/**
	 * Inner class rather than static so it can use the servlet's _servletContext and its
	 * registrationSucceeded and registrationFailed methods.
	 */
	class RegistrationWorker implements Runnable
	{
		private int _action = ACTION_REGISTER;
		
		public RegistrationWorker(int action)
		{
		  _action = action;
		}
	
		public void run()
		{
		  // Any action value other than the two constants makes run do nothing.
		  switch(_action)
      {
        case ACTION_REGISTER:
          register();
          break;
        case ACTION_UNREGISTER:
          unregister();
          break;
      }
		}
  
      /**
       * Does nothing when the registry is not available, and discards any Throwable from
       * unregisterPortletXml without logging it.
       */
      private void unregister()
      {
        PortletXmlRegistry portletXmlRegistry = PortletXmlRegistryImpl.getInstance();
        if (portletXmlRegistry != null)
        {
          try
          {
            portletXmlRegistry.unregisterPortletXml(_servletContextName, _portletXml);
            return;
          }
          catch (Throwable t) {}
        }
      }
	
		/**
		 * Retries while getInstance throws or returns null, sleeping 5s, 6s, 7s and so on, adding
		 * a second each time, and reports a failure after the 51st.
		 */
		private void register()
		{
		  PortletXmlRegistry portletXmlRegistry = null;
		  // Grows by 1000 before each sleep, so the waits run from 5000 ms to 54000 ms. Across the
		  // 50 sleeps that is 1,475,000 ms, about 24.6 minutes, before giving up.
		  int waitAmount = 4000;
		  int count = 0;
      while (null == portletXmlRegistry)
      {
          count++;
          try
          {
              portletXmlRegistry = PortletXmlRegistryImpl.getInstance();
              if (null == portletXmlRegistry)
              {
                throw new Exception("portletXmlRegistry is null");
              }
          } 
          catch (Exception e)
          {                            
              if(count > 50)
              {
        		_servletContext.log(e.getMessage(), e);
                registrationFailed(e);
                return;
              }
              try
              {
              	waitAmount = waitAmount + 1000;
                // An interrupt only cuts the current sleep short and is ignored; the loop keeps
                // retrying.
                Thread.sleep(waitAmount);
              }
              catch (InterruptedException ie)
              {     
              }
          }
      }        
      if (null == portletXmlRegistry)
      {
      	registrationFailed(new Exception("portletXmlRegistry is null"));
      }         
      else
      {
      	try
        {	         	
          // Uses the JVM default locale. registrationSucceeded runs only if this call does not
          // throw. An exception here is logged and printed but does not reach registrationFailed.
          portletXmlRegistry.registerPortletXml(_servletContextName, _portletXml, java.util.Locale.getDefault());
          registrationSucceeded();
        } 
        catch (Exception e)
        {
          _servletContext.log(e.getMessage(), e);
          e.printStackTrace();
        }
      }
		}
	}
	
	
	/**
	 * Returns the resource's bytes decoded with the platform default charset. It returns null if
	 * the resource does not exist or an IOException occurs. The stream is closed in finally, and
	 * errors from close are ignored.
	 */
	private String readFile(String fileName)
	{
		InputStream fileIn = _servletContext.getResourceAsStream(fileName);
		String retval = null;
		
		try
    {
      if (null != fileIn)
      {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int readsize = -1;
        // Reads 8 KB chunks until read returns -1 at end of stream.
        while ((readsize = fileIn.read(buf)) > -1)
        {
            byteOut.write(buf, 0, readsize);
        }
        retval = new String(byteOut.toByteArray());
      }
    } catch (IOException ioe)
    {
    	ioe.printStackTrace();
    } finally
    {
      if (null != fileIn)
      {
        try
        {
          fileIn.close();
        } catch (IOException ioe)
        {
        }
      }
    }
		return retval;
	}
	}
