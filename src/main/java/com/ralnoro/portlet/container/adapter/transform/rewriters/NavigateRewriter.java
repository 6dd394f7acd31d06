/*
 * Routes A links that point at the legacy navigate.do action through the proxy forward URL from
 * TransformTags, as NavigateFormTagRewriter does for form actions.
 */
package com.ralnoro.portlet.container.adapter.transform.rewriters;

import org.apache.xerces.xni.XMLAttributes;

public class NavigateRewriter extends BaseTagRewriter
{
   public NavigateRewriter()
   {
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
         // Links without an href, or not starting with the legacy base URL plus navigate.do, are
         // kept.
         if (value.startsWith(_transformTags.getLegacyBaseUrl()+"navigate.do"))
         {
            retval = true;
         }
      }
      return retval;
   }

   public String rewrite(String name, String value)
   {
      String retval = value;
      if (name.equals("href"))
      {
         // The complete href, query included, is passed to getProxyForwardUrl.
         retval = _transformTags.getProxyForwardUrl(value);
      }
      return retval;
   }

}
