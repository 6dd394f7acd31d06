package com.ralnoro.portlet.container.components.invocation.impl;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

/**
 * A class that is called when an SSL handshake is complete.
 * It flips a switch to indicate that this has happened.
 */
public class SSLHandshakeCompletedListener implements HandshakeCompletedListener 
{

	/**
	 * Reports whether handshakeCompleted has been called at least once; the value never goes back
	 * to false.
	 */
	public boolean isComplete ()
	{
		return _isComplete;
	} // end isComplete

	/**
	 * Not volatile or synchronized, so another thread may not see the update right away.
	 */
	private boolean _isComplete = false;
	
	/* (non-Javadoc)
	 * @see javax.net.ssl.HandshakeCompletedListener#handshakeCompleted(javax.net.ssl.HandshakeCompletedEvent)
	 */
	public void handshakeCompleted ( HandshakeCompletedEvent event )
	{
		_isComplete = true;
	}

}
