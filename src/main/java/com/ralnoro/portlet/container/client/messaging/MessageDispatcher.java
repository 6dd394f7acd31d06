/*
 * Receives broker events over RMI and passes inter-portlet messages to per-portlet listener
 * objects. loadListeners reads /WEB-INF/sas-portlet.xml, creates each declared listener class
 * through the thread's context class loader and stores it in a map keyed by portlet name.
 * handleEvent later filters each incoming event by event name and target application, looks up the
 * portlet context and session from servlet context attributes, and hands the message body to that
 * portlet's listener. loadListeners must run before events arrive; otherwise handleEvent finds no
 * listener and drops every message.
 */
package com.ralnoro.portlet.container.client.messaging;

import com.ralnoro.portlet.container.common.CapabilityParser;
import com.ralnoro.portlet.container.common.CustomPortletCapabilities;
import com.ralnoro.portlet.container.runtime.extensions.SessionFactory;
import com.ralnoro.services.events.broker.ListenerInterface;
import com.ralnoro.services.events.broker.MessageInterface;
import com.ralnoro.services.events.broker.flowengine.ResponseHandlerInterface;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.portlet.PortletContext;
import javax.portlet.PortletSession;
import javax.servlet.ServletContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * MessageDispatcher
 *
 * Implementation of the message broker listener interface, this is used to
 * propogate some events (messages) from external sources into specific portlet
 * client instances.
 */
public class MessageDispatcher extends UnicastRemoteObject implements ListenerInterface
{
    private static final long serialVersionUID = 2162877375199702444L;

    /**
     * Supplies the resource file, the session factory, the portlet context attributes, and the log
     * for every failure this class swallows.
     */
    private ServletContext _context;
    /**
     * Maps portlet name to listener; only loadListener fills it and handleEvent reads it. One
     * listener instance serves the messages for every session of its portlet.
     */
    private Map<String, PortletMessageListener> _listeners;

    /**
     * 1-Arg constructor
     *
     * @param context ServletContext
     *
     * @throws RemoteException
     */
    public MessageDispatcher(ServletContext context) throws RemoteException
    {
        // Exports this object on an anonymous port so the broker can call handleEvent remotely.
        super();
        this._listeners = new HashMap<String, PortletMessageListener>();
        this._context = context;
    }

    /**
     * 2-Arg constructor
     *
     * @param context ServletContext
     * @param port Client port
     *
     * @throws RemoteException
     */
    public MessageDispatcher(ServletContext context, int port) throws RemoteException
    {
        // Exports on the given port; a port of 0 lets the RMI runtime choose one.
        super(port);
        this._listeners = new HashMap<String, PortletMessageListener>();
        this._context = context;
    }

    /**
     * 4-Arg constructor
     *
     * @param context ServletContext
     * @param port port
     * @param csf RMIClientSocketFactory
     * @param ssf RMIServerSocketFactory
     *
     * @throws RemoteException
     */
    public MessageDispatcher(ServletContext context, int port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf)
        throws RemoteException
    {
        super(port, csf, ssf);
        this._listeners = new HashMap<String, PortletMessageListener>();
        this._context = context;
    }

    /**
     * @see ListenerInterface#handleEvent(MessageInterface, ResponseHandlerInterface)
     */
    public void handleEvent(MessageInterface message, ResponseHandlerInterface handler) throws RemoteException
    {

        String eventName = message.getEventName();

        // Only inter-portlet messages are handled; any other event name returns at once.
        if (!eventName.equals("javax.portlet.to.portlet.message"))
        {
            return;
        }

        SessionFactory sessionFactory = (SessionFactory) _context.getAttribute("javax.portlet.session.factory");
        Map<String, String> envelope = message.getProperties();
        String appName = envelope.get("appName");

        // A message is delivered only when its appName equals this servlet context's name, e.g.
        // appName "shop" in a context named "shop"; messages for other applications are ignored.
        if ((appName == null) || (!_context.getServletContextName().equals(appName)))
        {
            return;
        }

        String clientId = envelope.get("clientId");
        // A missing or non-numeric targetWindow drops the message, like the checks below.
        Long windowId = null;
        try
        {
            windowId = new Long(envelope.get("targetWindow"));
        }
        catch (NumberFormatException e)
        {
            return;
        }
        String portletName = envelope.get("portletName");
        String portletContextKey = null;
        PortletContext portletContext = null;
        PortletSession portletSession = null;

        // The client id, portlet name and session factory are all needed for the lookups below; if
        // any one is missing, the message is dropped.
        if ((clientId == null) || (portletName == null) || (sessionFactory == null))
        {
            return;
        }

        // For example, appName "shop" and portletName "cart" give the key
        // "javax.portlet.context.shop.cart".
        portletContextKey = "javax.portlet.context." + appName + "." + portletName;
        portletContext = (PortletContext) _context.getAttribute(portletContextKey);

        if (portletContext == null)
        {
            return;
        }

        // The session is looked up by client id and numeric window id, so a message with
        // targetWindow "42" reaches window 42 of that client.
        portletSession = sessionFactory.getSession(clientId, windowId.longValue(), portletContext, null, true);

        if (portletSession == null)
        {
            return;
        }

        // If no listener was loaded for this portlet, the message is dropped after the session
        // lookup.
        PortletMessageListener listener = this._listeners.get(portletName);

        if (listener != null)
        {
            try
            {
                // Listener exceptions are logged and not rethrown, so a failing listener does not
                // surface to the broker as a RemoteException.
                listener.receiveMessage(message.getBodyAsString(), portletSession);
            }
            catch (Exception ex)
            {
                _context.log(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Load all of the listeners defined in the sas-portlet.xml file
     *
     * @return true if at least one listener class is declared
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public boolean loadListeners() throws IOException, ParserConfigurationException, SAXException
    {
        InputStream stream = null;
        // Starts true and is cleared on each path that finds no listener: a missing file, no
        // parsed capabilities, or no portlet that declares a listener class.
        boolean retval = true;

        try
        {
            stream = this._context.getResourceAsStream("/WEB-INF/sas-portlet.xml");

            if (stream != null)
            {
                CapabilityParser capsParser = new CapabilityParser();
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();

                // With validation on, the parser checks the file against the DTD it declares.
                parserFactory.setValidating(true);

                SAXParser parser = parserFactory.newSAXParser();

                // CapabilityParser acts as the SAX handler; its map, keyed by portlet name, is
                // read only after parsing completes.
                parser.parse(stream, capsParser);

                Map<String, CustomPortletCapabilities> caps = capsParser.getParsedCapabilities();

                if ((caps != null) && (caps.size() > 0))
                {
                    boolean deployedListener = false;
                    Iterator<String> iter = caps.keySet().iterator();

                    while (iter.hasNext())
                    {
                        String portletName = iter.next();
                        CustomPortletCapabilities cap = caps.get(portletName);

                        // deployedListener is set as soon as a class name is declared, before
                        // loading. A class that fails to load is logged in loadListener and still
                        // counts, so a true result means a listener was declared, not that it was
                        // loaded.
                        if (cap.getMessageListenerClass() != null)
                        {
                            deployedListener = true;
                            loadListener(portletName, cap.getMessageListenerClass());
                        }
                    }

                    if (!deployedListener)
                    {
                        retval = false;
                    }
                }
                else
                {
                    retval = false;
                }
            }
            else
            {
                retval = false;
            }
        }
        finally
        {
            // Closing in finally releases the stream even when parsing throws; a close failure is
            // only logged, so it does not replace the parse exception or the result.
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException ex)
                {
                    this._context.log(ex.getMessage(), ex);
                }
            }
        }

        return retval;
    }

    /**
     * Load a single listiner
     *
     * @param portletName name of the portlet
     * @param listenerClass name of the listener class
     */
    private void loadListener(String portletName, String listenerClass)
    {
        Class<PortletMessageListener> klass = null;
        PortletMessageListener listener = null;

        try
        {
            // The thread's context class loader is used so that classes packaged in the web
            // application can be found.
            klass = (Class<PortletMessageListener>) Thread.currentThread().getContextClassLoader().loadClass(listenerClass);

            // newInstance needs an accessible no-arg constructor; otherwise the exception is
            // logged and the portlet gets no listener.
            listener = klass.newInstance();
            this._listeners.put(portletName, listener);
        }
        catch (ClassNotFoundException ex)
        {
            this._context.log(ex.getMessage(), ex);
        }
        catch (InstantiationException ex)
        {
            this._context.log(ex.getMessage(), ex);
        }
        catch (IllegalAccessException ex)
        {
            this._context.log(ex.getMessage(), ex);
        }
    }
}
