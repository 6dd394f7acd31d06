// Stand-in for the event service's EventInterface: an event being built for the event broker.
package com.ralnoro.services.events;

import java.util.Map;

public interface EventInterface {

	void setProperties(Map<String, String> properties);

	void setBody(String body);

	/** Returns the event in the text form the broker's send methods take. */
	Object serialize(int version);
}
