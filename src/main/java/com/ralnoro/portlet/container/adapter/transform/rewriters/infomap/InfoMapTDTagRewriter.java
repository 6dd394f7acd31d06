/*
 * Rewrites table cell tags whose onclick or onenter script references the information map viewer
 * or the selector servlet. Both the check and the script rewrite are delegated to the
 * InfoMapTagHelper that init creates.
 */
package com.ralnoro.portlet.container.adapter.transform.rewriters.infomap;

import com.ralnoro.portlet.container.adapter.transform.TransformTags;
import com.ralnoro.portlet.container.adapter.transform.rewriters.BaseTagRewriter;

import org.apache.xerces.xni.XMLAttributes;

public class InfoMapTDTagRewriter extends BaseTagRewriter
{

  private InfoMapTagHelper _infoMapTagHelper;

  public void init(TransformTags transformTags)
  {
    super.init(transformTags);

    _infoMapTagHelper = new InfoMapTagHelper(transformTags);
  }

  public String getTagName()
  {
    return "TD";
  }

  public boolean needsRewrite(XMLAttributes attrs)
  {
    return _infoMapTagHelper.needsJsRewrite(attrs);
  }

  public String rewrite(String name, String value)
  {
    StringBuffer retval = new StringBuffer();

    // Only onclick is rewritten; an onenter value that made needsRewrite true comes back
    // unchanged.
    if (name.equals("onclick"))
    {
      retval = _infoMapTagHelper.rewriteJs(name, value);
    }
    else
    {
      retval.append(value);
    }

    return retval.toString();
  }

}
