// Stand-in for the event service's event object: a named event with properties and a body, in a text wire form.
package com.ralnoro.services.events;

import com.ralnoro.services.events.broker.MessageInterface;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The wire form is java.util.Properties text: "event.name", "event.body" and "property.&lt;name&gt;" per
 * property. The broker reads it back with {@link #deserialize(String)} and hands it on as a message.
 */
public class Event implements EventInterface, MessageInterface {

	private static final long serialVersionUID = 1L;

	private static final String NAME = "event.name";
	private static final String BODY = "event.body";
	private static final String PROPERTY = "property.";

	private final String name;
	private Map<String, String> properties = new HashMap<String, String>();
	private String body;

	Event(String name) {
		this.name = name;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = new HashMap<String, String>(properties);
	}

	public void setBody(String body) {
		this.body = body;
	}

	/** There is one wire form; the version is not used. */
	public String serialize(int version) {
		Properties wire = new Properties();
		wire.setProperty(NAME, name);
		if (body != null) {
			wire.setProperty(BODY, body);
		}
		for (Map.Entry<String, String> property : properties.entrySet()) {
			if (property.getValue() != null) {
				wire.setProperty(PROPERTY + property.getKey(), property.getValue());
			}
		}
		StringWriter out = new StringWriter();
		try {
			wire.store(out, null);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toString();
	}

	/** Reads an event from its wire form. */
	public static Event deserialize(String serialized) throws IOException {
		Properties wire = new Properties();
		wire.load(new StringReader(serialized));
		if (wire.getProperty(NAME) == null) {
			throw new IOException("Not an event: no " + NAME);
		}
		Event event = new Event(wire.getProperty(NAME));
		event.body = wire.getProperty(BODY);
		for (String key : wire.stringPropertyNames()) {
			if (key.startsWith(PROPERTY)) {
				event.properties.put(key.substring(PROPERTY.length()), wire.getProperty(key));
			}
		}
		return event;
	}

	public String getEventName() {
		return name;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public String getBodyAsString() {
		return body;
	}
}
