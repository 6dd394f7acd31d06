// Stand-in for the platform's mail service: names the mail server of the site configuration; it sends no mail.
package com.ralnoro.svcs.mail.client;

import java.io.IOException;
import java.util.Properties;

import org.springframework.core.io.support.PropertiesLoaderUtils;

public class LocalMailService implements MailServiceInterface {

	private final String _server;

	/** Settings keys config.Email.Host and config.Email.Port. */
	public LocalMailService() throws IOException {
		Properties settings = PropertiesLoaderUtils.loadAllProperties("portal-content.properties");
		_server = settings.getProperty("config.Email.Host") + ":" + settings.getProperty("config.Email.Port");
	}

	/** "smtp://host:port" */
	@Override
	public String toString() {
		return "smtp://" + _server;
	}
}
