package com.ralnoro.portlet.container.adapter.transform.rewriters;

import com.ralnoro.portlet.container.runtime.extensions.adapter.ClientState;

/**
 * For SCRIPT bodies that already carry a proxied URL: the first '?' after the "&" legacy-URL
 * parameter becomes '&', merging the legacy query into the proxy URL's query.
 */
public class ScriptLegacyUrlQueryRewriter extends BaseBodyTagRewriter
{

   public ScriptLegacyUrlQueryRewriter()
   {
      super();
   }

   public String getTagName()
   {
      // Shares the SCRIPT key with ScriptBodyTagRewriter, so TagFactory applies only whichever
      // matching one was registered first.
      return "SCRIPT";
   }

   public boolean needsBodyRewrite(String body)
   {
      boolean retval = false;
      // A rewrite is needed only when a '?' appears after the "&" legacy-URL param; rewriteBody
      // depends on both positions existing.
      int pos1 = body.indexOf("&"+ClientState.PARAM_LEGACY_URL);
      if (pos1 > -1)
      {
         int pos2 = body.indexOf("?", pos1);
         if (pos2 > -1)
         {
            retval = true;
         }
      }
      return retval;
   }

   public String rewriteBody(String body)
   {
      StringBuffer retval = new StringBuffer();
      // find param legacy url
      int pos1 = body.indexOf("&"+ClientState.PARAM_LEGACY_URL);
      // find the ? right after this param
      int pos2 = body.indexOf("?", pos1);
      // get text up to but not including the pos2 index
      String head = body.substring(0, pos2);
      // get the rest of the string after the index
      // this is the remainder
      String remainder = body.substring(pos2 + 1);
      // Only this one '?' is replaced with '&'; everything else in the body is kept as it is.
      retval.append(head).append("&").append(remainder);

      return retval.toString();
   }

}
