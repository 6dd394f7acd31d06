/*
 * Parses portlet.xml text with a namespace-aware DOM parser and walks it from the top down.
 * getPortletAppType takes each portlet child of the root element, and readPortlet dispatches on
 * the local name of each child. Smaller readers build the init-param, supports, portlet-info and
 * preferences beans. Every reader shares the children, text and lang helpers. No state is kept
 * between calls, so one handler can parse many documents. Any exception while parsing or
 * converting throws away everything read so far and gives an empty application.
 */
package com.ralnoro.portlet.container.oxm.handler;

import com.ralnoro.portlet.container.oxm.DescriptionType;
import com.ralnoro.portlet.container.oxm.DisplayNameType;
import com.ralnoro.portlet.container.oxm.ExpirationCacheType;
import com.ralnoro.portlet.container.oxm.InitParamType;
import com.ralnoro.portlet.container.oxm.KeywordsType;
import com.ralnoro.portlet.container.oxm.MimeTypeType;
import com.ralnoro.portlet.container.oxm.NameType;
import com.ralnoro.portlet.container.oxm.PortletAppType;
import com.ralnoro.portlet.container.oxm.PortletInfoType;
import com.ralnoro.portlet.container.oxm.PortletModeType;
import com.ralnoro.portlet.container.oxm.PortletNameType;
import com.ralnoro.portlet.container.oxm.PortletPreferencesType;
import com.ralnoro.portlet.container.oxm.PortletType;
import com.ralnoro.portlet.container.oxm.PreferenceType;
import com.ralnoro.portlet.container.oxm.ReadOnlyType;
import com.ralnoro.portlet.container.oxm.ResourceBundleType;
import com.ralnoro.portlet.container.oxm.ShortTitleType;
import com.ralnoro.portlet.container.oxm.SupportedLocaleType;
import com.ralnoro.portlet.container.oxm.SupportsType;
import com.ralnoro.portlet.container.oxm.TitleType;
import com.ralnoro.portlet.container.oxm.ValueType;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the text of a portlet.xml into the oxm beans. Elements are matched by local name, so the
 * JSR-168 and JSR-286 namespaces and no namespace all parse; text is trimmed. Elements the
 * container does not use are skipped.
 */
public class PortletXmlHandler {

	private static final Logger _logger = Logger.getLogger(PortletXmlHandler.class.getName());

	public PortletXmlHandler() {
	}

	/**
	 * Never returns null: null or unparsable text is logged and gives an application with no
	 * portlets.
	 */
	public PortletAppType getPortletAppType(String xmlText) {
		PortletAppType retval = new PortletAppType();

		if (xmlText == null) {
			_logger.warning("No portlet.xml text to parse.");
			return retval;
		}

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Needed because every match below compares getLocalName, which returns null for
			// elements built by a parser that is not namespace-aware.
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			// Keeps entity references as nodes in the tree instead of replacing them with their
			// text.
			factory.setExpandEntityReferences(false);
			// No schema or DTD is fetched.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The text is read through a StringReader as characters, so any encoding named in the
			// XML declaration plays no part in decoding it.
			Document document = builder.parse(new InputSource(new StringReader(xmlText)));

			// Only direct portlet children of the root are read. The root's own name is never
			// checked, so any root element that has portlet children gives them.
			for (Element portlet : children(document.getDocumentElement(), "portlet")) {
				retval.getPortlet().add(readPortlet(portlet));
			}
		} catch (Exception e) {
			// Catches every exception, including a NumberFormatException from expiration-cache, so
			// one bad value empties the whole result.
			_logger.log(Level.SEVERE, "Could not parse portlet.xml.", e);
			// A fresh object drops the portlets that were added before the failure.
			retval = new PortletAppType();
		}

		return retval;
	}

	private PortletType readPortlet(Element portlet) {
		PortletType retval = new PortletType();

		// Each child is tested against the known names in turn. A name that matches none falls
		// through every branch and is ignored.
		for (Element child : children(portlet, null)) {
			String name = child.getLocalName();

			if ("description".equals(name)) {
				DescriptionType description = new DescriptionType();
				description.setValue(text(child));
				description.setLang(lang(child));
				retval.getDescription().add(description);
			} else if ("portlet-name".equals(name)) {
				PortletNameType portletName = new PortletNameType();
				portletName.setValue(text(child));
				retval.setPortletName(portletName);
			} else if ("display-name".equals(name)) {
				DisplayNameType displayName = new DisplayNameType();
				displayName.setValue(text(child));
				displayName.setLang(lang(child));
				retval.getDisplayName().add(displayName);
			} else if ("init-param".equals(name)) {
				retval.getInitParam().add(readInitParam(child));
			} else if ("expiration-cache".equals(name)) {
				ExpirationCacheType expirationCache = new ExpirationCacheType();
				// Integer.parseInt gets the trimmed text, so " -1 " gives -1. Empty or non-numeric
				// text throws, and the parse ends in getPortletAppType's catch.
				expirationCache.setValue(Integer.parseInt(text(child)));
				retval.setExpirationCache(expirationCache);
			} else if ("supports".equals(name)) {
				retval.getSupports().add(readSupports(child));
			} else if ("supported-locale".equals(name)) {
				SupportedLocaleType supportedLocale = new SupportedLocaleType();
				supportedLocale.setValue(text(child));
				retval.getSupportedLocale().add(supportedLocale);
			} else if ("resource-bundle".equals(name)) {
				ResourceBundleType resourceBundle = new ResourceBundleType();
				resourceBundle.setValue(text(child));
				retval.setResourceBundle(resourceBundle);
			} else if ("portlet-info".equals(name)) {
				// A second portlet-info or portlet-preferences element replaces the first; the two
				// are not merged.
				retval.setPortletInfo(readPortletInfo(child));
			} else if ("portlet-preferences".equals(name)) {
				retval.setPortletPreferences(readPortletPreferences(child));
			}
		}

		return retval;
	}

	/**
	 * A later name or value child overwrites an earlier one, and a missing one leaves its field
	 * null.
	 */
	private InitParamType readInitParam(Element initParam) {
		InitParamType retval = new InitParamType();

		for (Element child : children(initParam, null)) {
			if ("name".equals(child.getLocalName())) {
				NameType name = new NameType();
				name.setValue(text(child));
				retval.setName(name);
			} else if ("value".equals(child.getLocalName())) {
				ValueType value = new ValueType();
				value.setValue(text(child));
				retval.setValue(value);
			}
		}

		return retval;
	}

	/**
	 * mime-type is kept once, with the last one winning, while portlet-mode adds up: view, edit
	 * and help give a list of three.
	 */
	private SupportsType readSupports(Element supports) {
		SupportsType retval = new SupportsType();

		for (Element child : children(supports, null)) {
			if ("mime-type".equals(child.getLocalName())) {
				MimeTypeType mimeType = new MimeTypeType();
				mimeType.setValue(text(child));
				retval.setMimeType(mimeType);
			} else if ("portlet-mode".equals(child.getLocalName())) {
				PortletModeType portletMode = new PortletModeType();
				portletMode.setValue(text(child));
				retval.getPortletMode().add(portletMode);
			}
		}

		return retval;
	}

	private PortletInfoType readPortletInfo(Element portletInfo) {
		PortletInfoType retval = new PortletInfoType();

		for (Element child : children(portletInfo, null)) {
			if ("title".equals(child.getLocalName())) {
				TitleType title = new TitleType();
				title.setValue(text(child));
				retval.setTitle(title);
			} else if ("short-title".equals(child.getLocalName())) {
				ShortTitleType shortTitle = new ShortTitleType();
				shortTitle.setValue(text(child));
				retval.setShortTitle(shortTitle);
			} else if ("keywords".equals(child.getLocalName())) {
				KeywordsType keywords = new KeywordsType();
				keywords.setValue(text(child));
				retval.setKeywords(keywords);
			}
		}

		return retval;
	}

	private PortletPreferencesType readPortletPreferences(Element portletPreferences) {
		PortletPreferencesType retval = new PortletPreferencesType();

		// Checked first because getAttribute returns an empty string, not null, when the attribute
		// is missing; this keeps the id null in that case.
		if (portletPreferences.hasAttribute("id")) {
			retval.setId(portletPreferences.getAttribute("id"));
		}

		for (Element child : children(portletPreferences, null)) {
			if ("preference".equals(child.getLocalName())) {
				retval.getPreference().add(readPreference(child));
			} else if ("preferences-validator".equals(child.getLocalName())) {
				// The validator is kept as plain trimmed text rather than as a bean.
				retval.setPreferencesValidator(text(child));
			}
		}

		return retval;
	}

	private PreferenceType readPreference(Element preference) {
		PreferenceType retval = new PreferenceType();

		for (Element child : children(preference, null)) {
			if ("name".equals(child.getLocalName())) {
				NameType name = new NameType();
				name.setValue(text(child));
				retval.setName(name);
			} else if ("value".equals(child.getLocalName())) {
				ValueType value = new ValueType();
				value.setValue(text(child));
				retval.getValue().add(value);
			} else if ("read-only".equals(child.getLocalName())) {
				// Only the text true, in any case, gives TRUE; false, empty or any other text
				// gives FALSE. An absent element leaves read-only null.
				retval.setReadOnly("true".equalsIgnoreCase(text(child)) ? ReadOnlyType.TRUE : ReadOnlyType.FALSE);
			}
		}

		return retval;
	}

	/**
	 * The child elements of parent with the given local name, or all of them when name is null.
	 */
	private static List<Element> children(Element parent, String name) {
		List<Element> retval = new ArrayList<Element>();

		// Walks direct children only, not deeper descendants, so a nested element of the same name
		// is not picked up. Text, comment and other non-element nodes are skipped.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& (name == null || name.equals(node.getLocalName()))) {
				retval.add((Element) node);
			}
		}

		return retval;
	}

	private static String text(Element element) {
		// getTextContent joins the text of all descendants, so mixed content is flattened into one
		// string before it is trimmed.
		return element.getTextContent().trim();
	}

	/**
	 * The xml:lang attribute, or null when absent.
	 */
	private static String lang(Element element) {
		// getAttributeNS returns an empty string when the attribute is missing, and this turns it
		// into null. An xml:lang that is set but empty also becomes null.
		String retval = element.getAttributeNS(XMLConstants.XML_NS_URI, "lang");
		return retval.length() == 0 ? null : retval;
	}
}
