/*
 * Rewrites table tags the same way as table cells. An InfoMapTagHelper built in init decides
 * whether the onclick or onenter script needs rewriting, and it rewrites onclick values.
 */
package com.ralnoro.portlet.container.adapter.transform.rewriters.infomap;

import com.ralnoro.portlet.container.adapter.transform.TransformTags;
import com.ralnoro.portlet.container.adapter.transform.rewriters.BaseTagRewriter;

import org.apache.xerces.xni.XMLAttributes;

public class InfoMapTableTagRewriter extends BaseTagRewriter
{

  private InfoMapTagHelper _infoMapTagHelper;

  public void init(TransformTags transformTags)
  {
    super.init(transformTags);

    _infoMapTagHelper = new InfoMapTagHelper(transformTags);
  }

  

  public String getTagName()
  {
    return "TABLE";
  }

  public boolean needsRewrite(XMLAttributes attrs)
  {
    return _infoMapTagHelper.needsJsRewrite(attrs);
  }

  public String rewrite(String name, String value)
  {
    String retval = null;

    // Putting the literal first sends a null name to the else branch instead of throwing; onenter
    // values are returned unchanged.
    if ("onclick".equals(name))
    {
      retval = _infoMapTagHelper.rewriteJs(name, value).toString();
    }
    else
    {
      retval = value;
    }

    return retval;
  }


}
