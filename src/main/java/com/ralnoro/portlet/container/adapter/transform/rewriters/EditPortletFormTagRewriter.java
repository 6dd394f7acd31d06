/*
 * Rewrites FORM actions that target renderPortlet.do and carry a url parameter so they post to
 * navigate instead, and it adds the refresh-cache parameter.
 */
package com.ralnoro.portlet.container.adapter.transform.rewriters;

import com.ralnoro.portlet.container.runtime.extensions.adapter.AdapterPortletInfo;

import org.apache.xerces.xni.XMLAttributes;

public class EditPortletFormTagRewriter extends BaseTagRewriter
{

   public EditPortletFormTagRewriter()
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
         // Both substrings may appear anywhere in the action, e.g. "/a/renderPortlet.do?x=1&url=y"
         // matches.
         if (value.indexOf("&url=") > -1 && value.indexOf("renderPortlet.do") > -1)
         {
            retval = true;
         }
      }
      return retval;
   }

   public String rewrite(String name, String value)
   {
      String retval = null;
      if (name.equals("action"))
      {
         // replaceFirst changes only the first renderPortlet; the refresh-cache parameter then
         // follows an &, e.g. ".../renderPortlet.do?x=1" becomes ".../navigate.do?x=1&" plus the
         // parameter.
         retval = value.replaceFirst("renderPortlet", "navigate");
         retval = retval + "&" + AdapterPortletInfo.REFRESH_CACHE_PARM;
      }
      else
      {
         retval = value;
      }
      return retval;
   }

}
