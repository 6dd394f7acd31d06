/*
 * Builds a map of portlet capabilities from the portlet descriptor. Each portlet element starts a
 * new CustomPortletCapabilities. Its portlet-name text gives the map key, its
 * message-listener-class text gives the listener class, and the end of the portlet stores the
 * object under that key. Element text is buffered between events and emptied at every start and
 * end tag. The DTD comes from the classpath, and validation errors are rethrown so that the parse
 * stops.
 */
package com.ralnoro.portlet.container.common;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for /WEB-INF/sas-portlet.xml, for example:
 * <pre>
 * &lt;!DOCTYPE sas-portlet-app PUBLIC "-//Ralnoro//DTD SAS Portlet Application 1.0//EN" "sas-portlet.dtd"&gt;
 * &lt;sas-portlet-app&gt;
 *   &lt;portlet&gt;
 *     &lt;portlet-name&gt;Hello&lt;/portlet-name&gt;
 *     &lt;message-listener-class&gt;com.example.HelloListener&lt;/message-listener-class&gt;
 *   &lt;/portlet&gt;
 * &lt;/sas-portlet-app&gt;
 * </pre>
 * The DTD is served from this package. Validation errors fail the parse.
 */
public class CapabilityParser extends DefaultHandler {

	public static final String PUBLIC_ID = "-//Ralnoro//DTD SAS Portlet Application 1.0//EN";

	private static final String DTD = "sas-portlet.dtd";

	private Map<String, CustomPortletCapabilities> _capabilities = new HashMap<String, CustomPortletCapabilities>();
	private StringBuilder _text = new StringBuilder();
	private String _portletName;
	private CustomPortletCapabilities _current;

	public CapabilityParser() {
	}

	/** The parsed capabilities, by portlet name. */
	public Map<String, CustomPortletCapabilities> getParsedCapabilities() {
		return _capabilities;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// Matches on the public ID or on any system ID ending in sas-portlet.dtd; returning null
		// lets the parser resolve other entities itself.
		if (PUBLIC_ID.equals(publicId) || (systemId != null && systemId.endsWith(DTD))) {
			InputStream dtd = CapabilityParser.class.getResourceAsStream(DTD);
			InputSource source = new InputSource(dtd);
			source.setPublicId(publicId);
			source.setSystemId(systemId);
			return source;
		}
		return null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("portlet")) {
			_portletName = null;
			_current = new CustomPortletCapabilities();
		}
		_text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		_text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("portlet-name")) {
			_portletName = _text.toString().trim();
		} else if (qName.equals("message-listener-class")) {
			_current.setMessageListenerClass(_text.toString().trim());
		} else if (qName.equals("portlet")) {
			// A portlet without a portlet-name is stored under a null key, and a repeated name
			// replaces the earlier entry.
			_capabilities.put(_portletName, _current);
		}
		_text.setLength(0);
	}

	@Override
	public void error(SAXParseException e) throws SAXException {
		// DefaultHandler ignores recoverable errors; rethrowing here makes a validation error end
		// the parse.
		throw e;
	}
}
