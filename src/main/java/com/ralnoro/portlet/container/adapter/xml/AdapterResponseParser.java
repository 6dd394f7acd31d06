/*
 * Reads XML responses from the adapter back end into Java objects. getPageListToDo streams its
 * input through a SAX reader whose content and error handler is a PageListHandler, then returns
 * the list that handler gathered. getPortletList and getViewerInfo each build a JDOM document from
 * a string and copy child element text into AdapterPortletInfo or AdapterViewerInfo objects. Every
 * parser created here has external general and parameter entities turned off. The class has no
 * fields, so calls share no state.
 */
package com.ralnoro.portlet.container.adapter.xml;

import com.ralnoro.portlet.container.runtime.extensions.adapter.AdapterPortletInfo;
import com.ralnoro.portlet.container.runtime.extensions.adapter.AdapterViewerInfo;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class AdapterResponseParser
{
  public AdapterResponseParser()
  {
  }

  /**
   * Gets the list of pages for this drill operation. This method will not
   * initiate the actual drill, it only parse the stream to get the list of
   * pages for the drill.
   * 
   */
  public List<Object> getPageListToDo(InputStream xmlIn, String baseUrl) throws Exception
  {
    PageListHandler handler = new PageListHandler();
    XMLReader xr = createXMLReader(handler);
    // The list is read only after parse returns, once the handler has seen the whole document.
    xr.parse(new InputSource(xmlIn));

    return handler.getPageList();
  }

  private XMLReader createXMLReader(DefaultHandler handler)
      throws SAXException
  {
    // Create a new XMLReader via the SAX XMLReaderFactory.
    XMLReader retval = XMLReaderFactory.createXMLReader();
    // With both features off, the parser does not resolve external general or parameter entities,
    // so their content is not loaded into the parse.
    retval.setFeature("http://xml.org/sax/features/external-general-entities", false);
    retval.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    retval.setContentHandler(handler);
    // Parse warnings and errors go to the same handler that receives content events.
    retval.setErrorHandler(handler);

    return retval;
  }

  /*
   * Reads the "portlet" entries of the "PortletList" child of the root
   * element.
   */
  public List<AdapterPortletInfo> getPortletList(String xmlString) throws Exception
  {
    List<AdapterPortletInfo> retval = new ArrayList<AdapterPortletInfo>();

    SAXBuilder builder = new SAXBuilder();
    // These are the same entity settings as in createXMLReader, applied to the SAX parser that
    // JDOM uses.
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Document doc = builder.build(new StringReader(xmlString));
    Element rootElement = doc.getRootElement();

    // Expects root > PortletList > portlet elements, each with name, portletEntityKey and
    // pageEntityKey children.
    Element portletListElement = rootElement.getChild("PortletList");
    List<Element> portletElements = portletListElement.getChildren("portlet");
    // Portlets are added in document order, so the returned list keeps the order of the portlet
    // elements.
    for (int i = 0; i < portletElements.size(); i++)
    {
      Element portletElement = portletElements.get(i);
      Element portletNameElement = portletElement.getChild("name");
      String portletName = portletNameElement.getTextTrim();

      Element portletEntityKeyElement = portletElement.getChild("portletEntityKey");
      Element pageEntityKeyElement = portletElement.getChild("pageEntityKey");

      String portletEntityKey = portletEntityKeyElement.getTextTrim();
      String pageEntityKey = pageEntityKeyElement.getTextTrim();

      // Only add the portlet if it has a non-blank portletName
      if (portletName != null && portletName.trim().length() > 0)
      {
        AdapterPortletInfo adapterPortletInfo = new AdapterPortletInfo();

        adapterPortletInfo.setPortletName(portletName);
        adapterPortletInfo.setPortletEntityKey(portletEntityKey);
        adapterPortletInfo.setPageEntityKey(pageEntityKey);

        retval.add(adapterPortletInfo);
      }
    }

    return retval;
  }

  /*
   * Reads the "Viewer" child of the root element.
   */
  public AdapterViewerInfo getViewerInfo(String xmlString) throws Exception
  {
    AdapterViewerInfo retval = new AdapterViewerInfo();

    SAXBuilder builder = new SAXBuilder();
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Document doc = builder.build(new StringReader(xmlString));
    Element rootElement = doc.getRootElement();

    // Expects root > Viewer with isExternal, fullUrl, baseUrl, mimeType and openNewWindow
    // children.
    Element viewerElement = rootElement.getChild("Viewer");
    Element isExternalElement = viewerElement.getChild("isExternal");
    Element fullUrlElement = viewerElement.getChild("fullUrl");
    Element baseUrlElement = viewerElement.getChild("baseUrl");
    Element mimeTypeElement = viewerElement.getChild("mimeType");
    Element openNewWindowElement = viewerElement.getChild("openNewWindow");

    // getText keeps surrounding whitespace, and Boolean gives true only for the text "true" in any
    // letter case; e.g. "TRUE" gives true, while " true " or "yes" gives false.
    String isExternalString = isExternalElement.getText();
    boolean isExternal = new Boolean(isExternalString).booleanValue();

    String fullUrlString = fullUrlElement.getText();

    String baseUrlString = baseUrlElement.getText();

    String mimeTypeString = mimeTypeElement.getText();

    String openNewWindowString = openNewWindowElement.getText();

    // For internal viewers the first '?' becomes '&' so that the combined
    // URL contains only one '?'
    if (isExternal == false)
    {
      // E.g. "viewer?doc=5&page=2" becomes "viewer&doc=5&page=2"; only the first '?' changes, and
      // a URL without one is left as it is.
      fullUrlString = fullUrlString.replaceFirst("\\?", "&");
    }

    retval.setFullUrl(fullUrlString);
    retval.setBaseUrl(baseUrlString);
    retval.setIsExternal(isExternal);
    // openNewWindow follows the same Boolean rule as isExternal.
    retval.setOpenNewWindow(new Boolean(openNewWindowString).booleanValue());
    retval.setMimeType(mimeTypeString);

    return retval;
  }

}
