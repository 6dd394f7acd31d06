/*
 * Lets a portlet send a text message to other portlets on the current view: to all, to pages or
 * portlets by name, or to a given entity, each either synchronously or asynchronously. The view is
 * a request attribute holding a list of page entities whose children are portlet entities. The
 * public send methods only choose a sync flag. Private helpers walk the tree and narrow it down to
 * single portlets, and dispatchMessage wraps the text in an event addressed by client id, window
 * id, application and portlet name. That event goes to the remote event broker. The query methods
 * read names from the same tree and return them as sorted sets.
 */
package com.ralnoro.portlet.container.components.environment.extensions.impl;

import com.ralnoro.portlet.container.runtime.extensions.MessageBus;
import com.ralnoro.portlet.container.runtime.extensions.MessagingException;
import com.ralnoro.portlet.container.runtime.extensions.SessionFactory;
import com.ralnoro.portlet.container.runtime.extensions.VisibleEntity;
import com.ralnoro.services.events.EventFactory;
import com.ralnoro.services.events.EventInterface;
import com.ralnoro.services.events.broker.EventBrokerServiceInterface;
import com.ralnoro.services.webapp.ServicesFacade;
import com.ralnoro.webapp.components.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.portlet.PortletContext;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;

public class MessageBusImpl 
	implements MessageBus 
{
	/**
	 * The class name serves as the logging category for every debug call here, so all output of
	 * this bus can be switched on or off together.
	 */
	private static final String _loggingContext = MessageBusImpl.class.getName();
    private Logger _logger;
	/**
	 * One factory per bus instance; only dispatchMessage uses it, to build each outgoing event.
	 */
	private EventFactory _eventFactory = new EventFactory();

	public MessageBusImpl(Logger logger)
	{
		_logger = logger;
	}
	
	/**
	 * Returns the list that was stored on the request, without copying it, or null if the
	 * attribute was never set. Every caller iterates the result directly, so they all need the
	 * attribute to be present.
	 */
	public List<VisibleEntity> getVisiblePageEntities(PortletRequest request)
	{
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("getVisiblePageEntities START - " +
					"request: " + request, _loggingContext);

		// The cast is unchecked, so a list holding other element types only fails later, when an
		// element is read as a VisibleEntity.
		List<VisibleEntity> retval = (List<VisibleEntity>)request.getAttribute("sas.portlet.container.visible.entities");
		
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("getVisiblePageEntities END - " +
					"retval: " + retval, _loggingContext);
		return retval;
	}

	public Set<String> getPortletNamesByPage(VisibleEntity visiblePageEntity)
	{
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("getPortletNamesByPage START - " +
					"visiblePageEntity: " + visiblePageEntity, _loggingContext);

		Set<String> retval = new HashSet<String>();

		// A non-page argument yields an empty set. For a page, only children whose type is portlet
		// are counted, so a page with portlets "b" and "a" plus one child of another type gives
		// {"a", "b"}.
		if(VisibleEntity.ENTITY_TYPE_PAGE.equals(visiblePageEntity.getType())){
		
			List<VisibleEntity> visibleEntities = visiblePageEntity.getChildren();
			for(Iterator<VisibleEntity> it = visibleEntities.iterator(); it.hasNext();){
				VisibleEntity visiblePortletEntity = it.next();
				if(VisibleEntity.ENTITY_TYPE_PORTLET.equals(visiblePortletEntity.getType())){
					retval.add(visiblePortletEntity.getName());
				}
			}
		}
		else{
			_logger.debug_UseGeneric("visiblePageEntity Type(" + visiblePageEntity.getType() + ") is not a page",
					_loggingContext);
		}		
		// Copying into a TreeSet makes the result iterate in natural string order. For example,
		// children "news", "alerts" and "news" come back as [alerts, news].
		retval = new TreeSet<String>(retval);
		
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("getPortletNamesByPage END - " +
					"retval: " + retval, _loggingContext);
		return retval;
	}
	
	/**
	 * Unlike getPortletNamesByPage, this applies no type check: the name of every child of every
	 * visible page is collected, whatever its type.
	 */
	public Set<String> getAllPortletNames(PortletRequest request)
	{
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("getAllPortletNames START - " +
					"request: " + request, _loggingContext);

		Set<String> retval = new HashSet<String>();
		
		List<VisibleEntity> visiblePageEntities = this.getVisiblePageEntities(request);
		for(Iterator<VisibleEntity> it = visiblePageEntities.iterator(); it.hasNext();){
			VisibleEntity visiblePageEntity = it.next();

			List<VisibleEntity> visiblePortletEntities = visiblePageEntity.getChildren(); 
			for(Iterator<VisibleEntity> it2 = visiblePortletEntities.iterator(); it2.hasNext();){
				VisibleEntity visiblePortletEntity = it2.next();
				retval.add(visiblePortletEntity.getName());
			}
		}
		// Names from different pages merge, so a portlet name that appears on two pages is listed
		// once, in sorted order.
		retval = new TreeSet<String>(retval);
		
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("getAllPortletNames END - " +
					"retval: " + retval, _loggingContext);
		return retval;
	}

	/**
	 * Only the top-level entries of the visible list are read. Their children are ignored, and
	 * repeated page names collapse into one.
	 */
	public Set<String> getAllPageNames(PortletRequest request)
	{
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("getAllPageNames START - " +
					"request: " + request, _loggingContext);

		Set<String> retval = new HashSet<String>();
		
		List<VisibleEntity> visiblePageEntities = this.getVisiblePageEntities(request);
		for(Iterator<VisibleEntity> it = visiblePageEntities.iterator(); it.hasNext();){
			VisibleEntity visiblePageEntity = it.next();
			retval.add(visiblePageEntity.getName());
		}
		retval = new TreeSet<String>(retval);
		
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("getAllPageNames END - " +
					"retval: " + retval, _loggingContext);
		return retval;
	}
	
	/**
	 * This and the following five send methods differ only in how the target is chosen and in the
	 * flag they pass: true for sync, false for async. A MessagingException from the helper reaches
	 * the caller unchanged.
	 */
	public void sendSyncMessageToAll(PortletRequest request, String message)
			throws MessagingException
	{
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("sendSyncMessageToAll START - " +
					"request: " + request +
					" message: " + message, _loggingContext);
	
			sendMessageToAll(request, message, true);
		
		_logger.debug_UseGeneric("sendSyncMessageToAll END", _loggingContext);
	}

	public void sendAsyncMessageToAll(PortletRequest request,
			String message) throws MessagingException
	{
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("sendAsyncMessageToAll START - " +
					"request: " + request +
					" message: " + message, _loggingContext);
	
			sendMessageToAll(request, message, false);
		
		_logger.debug_UseGeneric("sendAsyncMessageToAll END", _loggingContext);
	}

	public void sendSyncMessageToPage(PortletRequest request,
			String pageName, String message)
			throws MessagingException
	{
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("sendSyncMessageToPage START - " +
					"request: " + request +
					" pageName: " + pageName +
					" message: " + message, _loggingContext);
	
			sendMessageToPage(request, pageName, message, true);
		
		_logger.debug_UseGeneric("sendSyncMessageToPage END", _loggingContext);
	}
	
	public void sendAsyncMessageToPage(PortletRequest request,
			String pageName, String message)
			throws MessagingException
	{
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("sendAsyncMessageToPage START - " +
					"request: " + request +
					" pageName: " + pageName +
					" message: " + message, _loggingContext);
	
			sendMessageToPage(request, pageName, message, false);
		
		_logger.debug_UseGeneric("sendAsyncMessageToPage END", _loggingContext);
	}
	
	public void sendSyncMessageToPortlet(PortletRequest request,
			String portletName, String message)
			throws MessagingException
	{
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("sendSyncMessageToPortlet START - " +
					"request: " + request +
					" portletName: " + portletName +
					" message: " + message, _loggingContext);
	
			sendMessageToPortlet(request, portletName, message, true);
		
		_logger.debug_UseGeneric("sendSyncMessageToPortlet END", _loggingContext);
		
	}
	
	public void sendAsyncMessageToPortlet(PortletRequest request,
			String portletName, String message)
			throws MessagingException
	{
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("sendAsyncMessageToPortlet START - " +
					"request: " + request +
					" portletName: " + portletName +
					" message: " + message, _loggingContext);
	
			sendMessageToPortlet(request, portletName, message, false);
		
		_logger.debug_UseGeneric("sendAsyncMessageToPortlet END", _loggingContext);
	}
	
	/**
	 * The target is used as given and is not looked up in the request's visible tree. Only its
	 * type and children decide where the message goes.
	 */
	public void sendSyncMessageToVisibleEntity(PortletRequest request,
			VisibleEntity target, String message) throws MessagingException
	{
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("sendSyncMessageToVisibleEntity START - " +
					"request: " + request +
					" target: " + target +
					" message: " + message, _loggingContext);

		sendMessageToVisibleEntity(request, target, message, true);
		_logger.debug_UseGeneric("sendSyncMessageToVisibleEntity END", _loggingContext);
	}

	public void sendAsyncMessageToVisibleEntity(PortletRequest request,
			VisibleEntity target, String message) throws MessagingException
	{
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("sendAsyncMessageToVisibleEntity START - " +
					"request: " + request +
					" target: " + target +
					" message: " + message, _loggingContext);

		sendMessageToVisibleEntity(request, target, message, false);
		_logger.debug_UseGeneric("sendAsyncMessageToVisibleEntity END", _loggingContext);
	}

	/**
	 * A portlet gets one dispatch. A page with children gets one dispatch per child, and the child
	 * types are not checked. A page without children, or any other type, gets nothing, and only a
	 * debug line records this.
	 */
	private void sendMessageToVisibleEntity(PortletRequest request,
			VisibleEntity target, String message, boolean sendSync) 
		throws MessagingException
	{
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("sendMessageToVisibleEntity START - " +
					"request: " + request +
					" target: " + target +
					" message: " + message +
					" sendSync: " + sendSync, _loggingContext);

		// getType() must not return null, because equals is called on it.
		if(target.getType().equals(VisibleEntity.ENTITY_TYPE_PORTLET)){
			_logger.debug_UseGeneric("target is a portlet in sendMessageToVisibleEntity",
				_loggingContext);
			dispatchMessage(request, target, message, sendSync);
		}
		else if(target.getType().equals(VisibleEntity.ENTITY_TYPE_PAGE) &&
				target.getChildren().size() > 0){
			_logger.debug_UseGeneric("target is a page with at least 1 portlet in " +
					"sendMessageToVisibleEntity", _loggingContext);


			// Children are dispatched in list order. A MessagingException from one child stops the
			// loop, so the children after it receive nothing.
			Iterator<VisibleEntity> iter = target.getChildren().iterator();
			while (iter.hasNext()){
				VisibleEntity childTarget = iter.next();
			  	dispatchMessage(request, childTarget, message, sendSync);
			}
		}
		else{
			_logger.debug_UseGeneric("Message not sent in sendMessageToVisibleEntity",
			_loggingContext);
		}
		_logger.debug_UseGeneric("sendMessageToVisibleEntity END",
		_loggingContext);
	}

	/**
	 * Matches by name across every visible page, so a portlet placed on two pages receives the
	 * message once on each. No match means nothing is sent and no error is raised.
	 */
	private void sendMessageToPortlet(PortletRequest request,
			String portletName, String message, boolean sendSync)
			throws MessagingException
	{
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("sendMessageToPortlet START - " +
					"request: " + request +
					" portletName: " + portletName +
					" message: " + message +
					" sendSync: " + sendSync, _loggingContext);
	
		
			List<VisibleEntity> visiblePageEntities = this.getVisiblePageEntities(request);
			for(Iterator<VisibleEntity> it = visiblePageEntities.iterator(); it.hasNext();){
				VisibleEntity visiblePageEntity = it.next();
	
				List<VisibleEntity> visiblePortletEntities = visiblePageEntity.getChildren(); 
				for(Iterator<VisibleEntity> it2 = visiblePortletEntities.iterator(); it2.hasNext();){
					VisibleEntity visiblePortletEntity = it2.next();
					// Each child's name must not be null. Matching is exact and case-sensitive.
					if(visiblePortletEntity.getName().equals(portletName)){
						sendMessageToVisibleEntity(request, visiblePortletEntity, message, sendSync);
					}
				}
			}
		
		_logger.debug_UseGeneric("sendMessageToPortlet END", _loggingContext);
	}
	
	/**
	 * Every page goes through sendMessageToVisibleEntity, so pages with no children are skipped
	 * and each portlet child of the others gets one dispatch.
	 */
	private void sendMessageToAll(PortletRequest request,
			String message, boolean sendSync) 
		throws MessagingException
	{
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("sendMessageToAll START - " +
					"request: " + request +
					" message: " + message +
					" sendSync: " + sendSync, _loggingContext);

		// send the message to all visible entities in the system.
		List<VisibleEntity> targets = getVisiblePageEntities(request);
		for(Iterator<VisibleEntity> it = targets.iterator(); it.hasNext();){
			VisibleEntity visibleEntity = it.next();
			sendMessageToVisibleEntity(request, visibleEntity, message, sendSync);
		}
		
		_logger.debug_UseGeneric("sendMessageToAll END", _loggingContext);
	}

	private void sendMessageToPage(PortletRequest request,
			String pageName, String message, boolean sendSync) 
		throws MessagingException
	{
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("sendMessageToPage START - " +
					"request: " + request +
					" pageName: " + pageName +
					" message: " + message +
					" sendSync: " + sendSync, _loggingContext);

		// send the message to all visible pages with page name.
		List<VisibleEntity> targets = getVisiblePageEntities(request);
		for(Iterator<VisibleEntity> it = targets.iterator(); it.hasNext();){
			VisibleEntity visibleEntity = it.next();
			// Every page carrying this name is a target, so repeated page names each receive the
			// message.
			if (visibleEntity.getName().equals(pageName)) {
				sendMessageToVisibleEntity(request, visibleEntity, message, sendSync);
			}
		}
		
		_logger.debug_UseGeneric("sendMessageToPage END", _loggingContext);
	}

	/**
	 * Builds and sends one event for a single target. If the request has no client id, nothing is
	 * sent and no exception is thrown; only a debug line records it.
	 */
	private void dispatchMessage(PortletRequest request,
			VisibleEntity target, String message, boolean sendSync)
			throws MessagingException
	{
		if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("dispatchMessage START - " +
					"request: " + request +
					" target: " + target +
					" message: " + message +
					" sendSync: " + sendSync, _loggingContext);

		String clientId = (String)request.getAttribute("sas.portlet.container.client.id");

		// submit the message to the event broker
		if(clientId != null){
			EventInterface event = _eventFactory.newEvent("javax.portlet.to.portlet.message");
			Map<String, String> envelope = new HashMap<String, String>();
			envelope.put("clientId", clientId);
			// Concatenating with "" turns the id into its decimal string, whatever its numeric
			// type.
			envelope.put("targetWindow", "" + target.getId());
			envelope.put("appName", target.getAppName());
			envelope.put("portletName", target.getName());
			
			event.setProperties(envelope);
			event.setBody(message);
			
			_logger.debug_UseGeneric("envelope: " + envelope + 
					" in dispatchMessage", _loggingContext);
			
			try
			{
				// The broker is looked up on every dispatch rather than being held in a field.
				EventBrokerServiceInterface eventBroker = ServicesFacade.getRemoteEventBrokerService();
				
				// send the sync or async message, depending on which version of this method was invoked.
				if(sendSync) {
					// The sync path sends the event serialized to a string and then restores the
					// sender's session. The async path passes null as its second argument and
					// leaves the session alone.
					eventBroker.sendSyncEvent(event.serialize(0).toString());
					// Delivery asked the session factory for the receiver's session on this thread,
					// which points the client's portlet session at the receiver's window; point it
					// back at the sender's (that delivery has just created it if it was missing).
					PortletSession session = request.getPortletSession(false);
					// getPortletSession(false) never creates a session, so when none exists the
					// restore step is skipped.
					if(session != null) {
						PortletContext context = session.getPortletContext();
						SessionFactory sessionFactory = (SessionFactory)context.getAttribute("javax.portlet.session.factory");
						// The session factory attribute must be set on the portlet context, and
						// the window-id request attribute must be a decimal string. For example,
						// "42" becomes 42L, while a missing or non-numeric value throws.
						sessionFactory.getSession(clientId, Long.parseLong((String)request.getAttribute("sas.psc.windowid")),
								context, null, true);
					}
				}
				else
					eventBroker.sendAsyncEvent(event.serialize(0).toString(), null);
			}
			catch (Exception e){
				// Any failure here, including NumberFormatException, ClassCastException or
				// NullPointerException from the restore step, reaches callers as a
				// MessagingException.
				throw new MessagingException(e);
			}
		}
		else{
			_logger.debug_UseGeneric("clientId == null in dispatchMessage", _loggingContext);
		}
		_logger.debug_UseGeneric("dispatchMessage END", _loggingContext);
	}
}
