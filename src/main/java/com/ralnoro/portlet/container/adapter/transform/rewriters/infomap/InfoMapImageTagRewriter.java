/*
 * Rewrites image tags whose src points at the StreamContentServlet, so the src is routed through
 * the proxy URL. The servlet can sit under either the legacy base URL or the remote context name.
 * The class reads the base class's _transformTags directly and keeps no state of its own.
 */
package com.ralnoro.portlet.container.adapter.transform.rewriters.infomap;

import com.ralnoro.portlet.container.adapter.transform.rewriters.BaseTagRewriter;

import org.apache.xerces.xni.XMLAttributes;

public class InfoMapImageTagRewriter extends BaseTagRewriter
{

  public InfoMapImageTagRewriter()
  {
    super();
  }

  public String getTagName()
  {
    return "IMG";
  }


  public boolean needsRewrite(XMLAttributes attrs)
  {
    boolean retval = false;

    int index = attrs.getIndex("src");

    if (index > -1)
    {
      String value = attrs.getValue(index);

      // Both prefixes are plain concatenations, e.g. "/app/" + "StreamContentServlet", so any
      // separator must already end the base URL or the context name.
      if (value.startsWith(_transformTags.getLegacyBaseUrl() + "StreamContentServlet")
          || value.startsWith(_transformTags.getRemoteContextName() + "StreamContentServlet"))
      {
        retval = true;
      }
    }

    return retval;
  }

  public String rewrite(String name, String value)
  {
    StringBuffer retval = new StringBuffer();

    // Any attribute other than src comes back with its original value.
    if (name.equals("src"))
    {
      retval.append(_transformTags.getProxyUrl(value));
    }
    else
    {
      retval.append(value);
    }

    return retval.toString();
  }

}
