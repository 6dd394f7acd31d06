/*
 * Sends FORM actions that do not already point at the proxy through the proxy post URL, first
 * prefixing the remote context name where needed.
 */
package com.ralnoro.portlet.container.adapter.transform.rewriters;

import org.apache.xerces.xni.XMLAttributes;

public class FormTagRewriter extends BaseTagRewriter
{

   public FormTagRewriter()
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
         // Actions that already start with either proxy base URL are left alone, so a form is not
         // proxied twice.
         if (!value.startsWith(_transformTags.getProxyBaseUrl()) && !value.startsWith(_transformTags.getPortletProxyForwardBaseUrl()))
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
         String relativePath = _transformTags.getRemoteContextName();
         // An action that starts with neither the context name nor the legacy base URL gets the
         // context name prepended, e.g. "save.do" becomes context plus "save.do", before
         // TransformTags builds the post URL.
         if (!value.startsWith(relativePath) && !value.startsWith(_transformTags.getLegacyBaseUrl()))
         {
            value = relativePath + value;
         }
         retval = _transformTags.getProxyPostUrl(value);
      }
      else
      {
         retval = value;
      }
      return retval;
   }

}
