// Stand-in for the event broker's ResponseHandlerInterface: where a listener may send a reply to an event.
package com.ralnoro.services.events.broker.flowengine;

public interface ResponseHandlerInterface {
}
