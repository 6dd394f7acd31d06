// Stand-in for the event broker's MessageInterface: an event as delivered to a listener.
package com.ralnoro.services.events.broker;

import java.io.Serializable;
import java.util.Map;

public interface MessageInterface extends Serializable {

	String getEventName();

	Map<String, String> getProperties();

	String getBodyAsString();
}
