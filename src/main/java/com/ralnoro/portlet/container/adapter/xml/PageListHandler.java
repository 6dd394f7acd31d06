/*
 * Turns a page-list reply into a list of maps, one per page element, each mapping a child
 * element's name to its trimmed text. startElement opens a new map at each page and empties the
 * text buffer. characters appends text to the buffer. endElement stores the buffered text under
 * the child's name, or adds the finished map to the list when the page closes.
 */
package com.ralnoro.portlet.container.adapter.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the "page" elements of an adapter page-list reply. Each page becomes a map from its
 * child element names to their trimmed text, in document order.
 */
public class PageListHandler
  extends DefaultHandler
{
  private List<Object> _pageList = new ArrayList<Object>();
  private Map<String, String> _page;
  private StringBuilder _text = new StringBuilder();

  public PageListHandler()
  {
  }

  public List<Object> getPageList()
  {
    return _pageList;
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes)
  {
    if ("page".equals(name(localName, qName))) {
      _page = new LinkedHashMap<String, String>();
    }
    _text.setLength(0);
  }

  @Override
  public void characters(char[] ch, int start, int length)
  {
    _text.append(ch, start, length);
  }

  @Override
  public void endElement(String uri, String localName, String qName)
  {
    String name = name(localName, qName);
    if ("page".equals(name)) {
      _pageList.add(_page);
      _page = null;
    }
    else if (_page != null) {
      // Elements outside any page are skipped, and a repeated child name keeps only its last
      // value.
      _page.put(name, _text.toString().trim());
    }
    _text.setLength(0);
  }

  private static String name(String localName, String qName)
  {
    // Falls back to qName when the parser is not namespace-aware and gives an empty localName.
    return (localName == null || localName.length() == 0) ? qName : localName;
  }
}
