/*
 * Routes FORM actions aimed at the legacy navigate.do action through the proxy post-forward URL
 * from TransformTags.
 */
package com.ralnoro.portlet.container.adapter.transform.rewriters;

import org.apache.xerces.xni.XMLAttributes;

public class NavigateFormTagRewriter extends BaseTagRewriter
{

   public NavigateFormTagRewriter()
   {
   }

   public String getTagName()
   {
      return "FORM";
   }

   public boolean needsRewrite(XMLAttributes attrs)
   {
      boolean retval = false;
      int index = attrs.getIndex("action");
      if (index > -1)
      {
         String value = attrs.getValue(index);
         // The match is a case-sensitive prefix made of the legacy base URL plus navigate.do, so a
         // relative or differently cased action is not caught.
         if (value.startsWith(_transformTags.getLegacyBaseUrl()+"navigate.do"))
         {
            retval = true;
         }
      }
      return retval;
   }

   public String rewrite(String name, String value)
   {
      StringBuffer retval = new StringBuffer();
      if (name.equals("action"))
      {
         // The complete original action is handed to getProxyPostForwardUrl, and other attributes
         // are appended as they are.
         retval.append(_transformTags.getProxyPostForwardUrl(value));
      }
      else
      {
         retval.append(value);
      }
      return retval.toString();
   }

}
