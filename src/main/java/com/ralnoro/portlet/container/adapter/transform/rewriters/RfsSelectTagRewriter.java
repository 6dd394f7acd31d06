/*
 * Rewrites the onchange handler of SELECT elements that call the remote file selector with a
 * legacy URL, so navigate.do calls go through the proxy forward URL. init builds the match prefix
 * and must run before needsRewrite.
 */
package com.ralnoro.portlet.container.adapter.transform.rewriters;

import com.ralnoro.portlet.container.adapter.transform.TransformTags;

import org.apache.xerces.xni.XMLAttributes;

public class RfsSelectTagRewriter extends BaseTagRewriter
{

   private static String BEGIN_MATCH_TAG = "sas_RemoteFileSelector_processLocationSelection('";

   private String _matchTag;

   public void init(TransformTags transformTags)
   {
      super.init(transformTags);

      // The prefix joins the script call and the legacy base URL, so only handlers that begin with
      // that call on a legacy URL match.
      _matchTag = BEGIN_MATCH_TAG + _transformTags.getLegacyBaseUrl();
   }

   public RfsSelectTagRewriter()
   {
   }

   public String getTagName()
   {
      return "SELECT";
   }

   public boolean needsRewrite(XMLAttributes attrs)
   {
      boolean retval = false;
      int index = attrs.getIndex("onchange");
      if (index > -1)
      {
         String value = attrs.getValue(index);
         if (value.startsWith(_matchTag))
         {
            retval = true;
         }
      }
      return retval;
   }

   public String rewrite(String name, String value)
   {
      String retval = null;
      if (name.equals("onchange"))
      {
         // replaceAll reads pattern as a regex, and the escaped ? matches a literal question mark;
         // every legacy navigate.do? becomes the forward URL plus navigate.do&, e.g. legacy +
         // "navigate.do?id=3" becomes forward + "navigate.do&id=3".
         String pattern = _transformTags.getLegacyBaseUrl()+"navigate.do\\?";
         String replacement = _transformTags.getProxyForwardUrl() + "navigate.do&";
         retval = value.replaceAll( pattern, replacement );
      }
      else
      {
         retval = value;
      }
      return retval;
   }

}
