// Stand-in for the platform's mail service: names the mail server of the site configuration; it sends no mail.
package com.ralnoro.svcs.mail.client;

import com.ralnoro.portal.PortalContent;

import java.util.Properties;

public class LocalMailService implements MailServiceInterface {

	private final String _server;

	/** Settings keys config.Email.Host and config.Email.Port. */
	public LocalMailService() {
		Properties settings = PortalContent.get();
		_server = settings.getProperty("config.Email.Host") + ":" + settings.getProperty("config.Email.Port");
	}

	/** "smtp://host:port" */
	@Override
	public String toString() {
		return "smtp://" + _server;
	}
}
