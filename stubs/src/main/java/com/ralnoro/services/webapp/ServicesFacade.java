// Stand-in for the platform's ServicesFacade: hands out the platform services, here the in-JVM event broker.
package com.ralnoro.services.webapp;

import com.ralnoro.services.events.broker.EventBrokerServiceInterface;
import com.ralnoro.services.events.broker.LocalEventBroker;

public final class ServicesFacade {

	private static final EventBrokerServiceInterface EVENT_BROKER = new LocalEventBroker();

	private ServicesFacade() {
	}

	public static EventBrokerServiceInterface getRemoteEventBrokerService() {
		return EVENT_BROKER;
	}
}
