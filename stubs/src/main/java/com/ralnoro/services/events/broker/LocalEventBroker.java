// Stand-in for the event broker service: an in-JVM broker holding its registered listeners.
package com.ralnoro.services.events.broker;

import com.ralnoro.services.events.Event;
import com.ralnoro.services.events.broker.flowengine.ResponseHandlerInterface;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocalEventBroker implements EventBrokerServiceInterface {

	private static final Logger LOG = Logger.getLogger(LocalEventBroker.class.getName());

	private final List<ListenerInterface> listeners = new CopyOnWriteArrayList<ListenerInterface>();

	/** Asynchronous events are delivered one at a time, in the order they were sent. */
	private final ExecutorService async = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "LocalEventBroker");
		thread.setDaemon(true);
		return thread;
	});

	/** Every listener gets the event; the first listener failure is thrown once all have had it. */
	public void sendSyncEvent(String serializedEvent) throws RemoteException {
		deliver(read(serializedEvent), null);
	}

	/** The event is read before returning; listener failures are logged. */
	public void sendAsyncEvent(String serializedEvent, ResponseHandlerInterface handler) throws RemoteException {
		MessageInterface message = read(serializedEvent);
		async.execute(() -> {
			try {
				deliver(message, handler);
			} catch (RemoteException | RuntimeException e) {
				LOG.log(Level.WARNING, "Event " + message.getEventName() + " not delivered", e);
			}
		});
	}

	public void registerListener(ListenerInterface listener) {
		listeners.add(listener);
	}

	private void deliver(MessageInterface message, ResponseHandlerInterface handler) throws RemoteException {
		RemoteException failure = null;
		for (ListenerInterface listener : listeners) {
			try {
				listener.handleEvent(message, handler);
			} catch (RemoteException e) {
				if (failure == null) {
					failure = e;
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	private static MessageInterface read(String serializedEvent) throws RemoteException {
		try {
			return Event.deserialize(serializedEvent);
		} catch (IOException e) {
			throw new RemoteException("Cannot read event", e);
		}
	}
}
