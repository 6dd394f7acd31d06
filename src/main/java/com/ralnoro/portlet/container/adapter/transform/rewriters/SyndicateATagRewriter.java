/*
 * Routes A links that point at the legacy syndication.do action through the proxy forward URL from
 * TransformTags.
 */
package com.ralnoro.portlet.container.adapter.transform.rewriters;

import org.apache.xerces.xni.XMLAttributes;

public class SyndicateATagRewriter extends BaseTagRewriter
{

   public SyndicateATagRewriter()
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
         // The match is a case-sensitive prefix of the legacy base URL plus syndication.do; other
         // links are kept.
         if (value.startsWith(_transformTags.getLegacyBaseUrl()+"syndication.do"))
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
         String forwardUrl = _transformTags.getProxyForwardUrl(value);
         // Where the forward URL contains the legacy link, its first syndication.do? becomes
         // syndication.do&, so ...syndication.do?id=7 turns into ...syndication.do&id=7.
         retval = forwardUrl.replaceFirst(_transformTags.getLegacyBaseUrl() +"syndication.do\\?", _transformTags.getLegacyBaseUrl() +"syndication.do&");
      }
      return retval;
   }

}
