// Stand-in for the event service's EventFactory: creates named events.
package com.ralnoro.services.events;

public class EventFactory {

	public EventInterface newEvent(String name) {
		return new Event(name);
	}
}
