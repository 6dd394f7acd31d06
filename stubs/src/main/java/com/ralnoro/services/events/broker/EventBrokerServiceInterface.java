// Stand-in for the event broker service: delivers serialized events to the registered listeners.
package com.ralnoro.services.events.broker;

import com.ralnoro.services.events.broker.flowengine.ResponseHandlerInterface;

import java.rmi.RemoteException;

public interface EventBrokerServiceInterface {

	/** Delivers the event to every registered listener before returning. */
	void sendSyncEvent(String serializedEvent) throws RemoteException;

	/** Delivers the event to every registered listener in the background. */
	void sendAsyncEvent(String serializedEvent, ResponseHandlerInterface handler) throws RemoteException;

	/** Adds a listener; it receives every event sent from then on. */
	void registerListener(ListenerInterface listener) throws RemoteException;
}
