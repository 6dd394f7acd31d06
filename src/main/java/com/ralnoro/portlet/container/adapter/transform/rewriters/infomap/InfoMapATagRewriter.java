/*
 * Rewrites anchor tags so that links and scripts pointing at the information map viewer or the
 * selector servlet go through the proxy. An href qualifies when it points at the viewer servlet,
 * and an onclick or onenter script qualifies when it refers to either servlet. init builds an
 * InfoMapTagHelper from the TransformTags, and both needsRewrite and rewrite use it, so init must
 * run before either.
 */
package com.ralnoro.portlet.container.adapter.transform.rewriters.infomap;

import com.ralnoro.portlet.container.adapter.transform.TransformTags;
import com.ralnoro.portlet.container.adapter.transform.rewriters.BaseTagRewriter;

import org.apache.xerces.xni.XMLAttributes;

public class InfoMapATagRewriter extends BaseTagRewriter
{

  private InfoMapTagHelper _infoMapTagHelper;

  public void init(TransformTags transformTags)
  {
    super.init(transformTags);

    _infoMapTagHelper = new InfoMapTagHelper(transformTags);
  }

  public String getTagName()
  {
    return "A";
  }

  public boolean needsRewrite(XMLAttributes attrs)
  {
    boolean retval = false;

    int index = attrs.getIndex("href");
    if (index > -1)
    {
      String value = attrs.getValue(index);

      // The match is by prefix, so the remote context name plus "InformationMapViewerServlet"
      // followed by any query string qualifies.
      if (value.startsWith(_infoMapTagHelper.getInfoMapRelativePath()))
      {
        retval = true;
      }
    }

    // The script check runs only when the href did not match; if both onclick and onenter exist,
    // only onclick is tested.
    if (retval == false)
    {
      retval = _infoMapTagHelper.needsJsRewrite(attrs);
    }

    return retval;
  }

  public String rewrite(String name, String value)
  {
    StringBuffer retval = new StringBuffer();

    if (name.equals("href") && value.startsWith(
        _infoMapTagHelper.getInfoMapRelativePath()))
    {
      retval = rewriteHref(name, value);
    }
    else if (name.equals("onclick") || name.equals("onenter"))
    {
      retval = _infoMapTagHelper.rewriteJs(name, value);
    }
    else
    {
      retval.append(value);
    }

    return retval.toString();
  }

  private StringBuffer rewriteHref(String name, String value)
  {
    StringBuffer retval = new StringBuffer();

    // _transformTags is set by the base class init, and the whole href, query included, goes to
    // getProxyUrl.
    retval.append(_transformTags.getProxyUrl(value));

    return retval;
  }

}
