/*
 * Keeps string key/value pairs for a Flex client in the current FlexSession, one map per
 * persistence namespace, stored as a session attribute named by that namespace. put, get and
 * remove go through getSessionMap, which creates and stores an empty HashMap the first time a
 * namespace is used. clearAttributeMap drops a whole namespace, and getAttributeMap returns the
 * stored map without creating one.
 */
package com.ralnoro.portal.portletsJSR.services.flex;

import com.ralnoro.portal.portletsJSR.services.PortletSessionService;

import flex.messaging.FlexContext;
import flex.messaging.FlexSession;
import flex.messaging.MessageException;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

public class PortletSessionServiceFlex implements PortletSessionService
{
	private static final long serialVersionUID = 1L;

	@Override
	public void putAttribute(String persistenceNamespace, String key, String value)
	{
		try
		{
			Map<String,String> sessionMap = getSessionMap(persistenceNamespace);
			sessionMap.put(key, value);
		}
		catch (RemoteException e)
		{
			MessageException me = new MessageException(e.getMessage(), e);
			// Write failures use code ERROR, while the read and remove paths below use WARNING.
			me.setCode("ERROR");
			throw me;
		}
	}

	@Override
	public String getAttribute(String persistenceNamespace, String key)
	{
		try
		{
			Map<String,String> sessionMap = getSessionMap(persistenceNamespace);
			// Reading from a namespace that does not exist yet still stores an empty map in the
			// session, then returns null.
			return sessionMap.get(key);
		}
		catch (RemoteException e)
		{
			MessageException me = new MessageException(e.getMessage(), e);
			me.setCode("WARNING");
			throw me;
		}
	}

	@Override
	public void removeAttribute(String persistenceNamespace, String key)
	{
		try
		{
			Map<String,String> sessionMap = getSessionMap(persistenceNamespace);
			sessionMap.remove(key);
		}
		catch (RemoteException e)
		{
			MessageException me = new MessageException(e.getMessage(), e);
			me.setCode("WARNING");
			throw me;
		}
	}

	@Override
	public void clearAttributeMap(String persistenceNamespace) {
		FlexSession flexSession = FlexContext.getFlexSession();
		// Removing the attribute discards every key in the namespace; the next put starts a new
		// empty map.
		flexSession.removeAttribute(persistenceNamespace);
	}


	@Override
	public Map<String,String> getAttributeMap(String persistenceNamespace)
	{

		FlexSession flexSession = FlexContext.getFlexSession();
		@SuppressWarnings("unchecked")
		Map<String,String> sessionMap = (Map<String,String>) flexSession.getAttribute(persistenceNamespace);
		return sessionMap;
    }

	private Map<String,String> getSessionMap(String persistenceNamespace)
	throws RemoteException
	{
		FlexSession flexSession = FlexContext.getFlexSession();
		@SuppressWarnings("unchecked")
		Map<String,String> sessionMap = (Map<String,String>) flexSession.getAttribute(persistenceNamespace);
		if ( sessionMap == null )
		{
			sessionMap = new HashMap<String,String>();
			// The new map is stored before it is returned, so later calls in the same session find
			// and reuse it.
			flexSession.setAttribute(persistenceNamespace, sessionMap);
		}

		return sessionMap;
	}
}
