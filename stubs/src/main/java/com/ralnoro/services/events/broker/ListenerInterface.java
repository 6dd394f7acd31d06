// Stand-in for the event broker's ListenerInterface: a (remote) receiver of broker events.
package com.ralnoro.services.events.broker;

import com.ralnoro.services.events.broker.flowengine.ResponseHandlerInterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ListenerInterface extends Remote {

	void handleEvent(MessageInterface message, ResponseHandlerInterface handler) throws RemoteException;
}
