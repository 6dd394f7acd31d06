package com.ralnoro.portlet.container.adapter.transform.rewriters;

import com.ralnoro.portlet.container.runtime.extensions.adapter.ClientState;

public class ScriptBodyTagRewriter extends BaseBodyTagRewriter
{

   public ScriptBodyTagRewriter()
   {
      super();
   }

   public String getTagName()
   {
      return "SCRIPT";
   }

   public boolean needsBodyRewrite(String body)
   {
      boolean retval = false;
      // The check uses "> 0", so a match at index 0 does not count. Single-quoted and
      // double-quoted literals are both accepted.
      if ((body.indexOf("'"+_transformTags.getRemoteContextName()) > 0) || (body.indexOf("\""+_transformTags.getRemoteContextName()) > 0))
      {
         retval = true;
      }
      return retval;
   }

   public String rewriteBody(String body)
   {
      String retval = null;
      String s = "'"+_transformTags.getPortletProxyUrl();
      String s2 = null;
      if (body.indexOf("'"+_transformTags.getRemoteContextName()) > 0)
      {
         // The replacement starts with the literal's own quote, so a double-quoted literal keeps
         // its double quotes. replaceFirst also reads both arguments as regex and replacement
         // patterns.
         s2 = body.replaceFirst("'"+_transformTags.getRemoteContextName(), s);
      }
      else if (body.indexOf("\""+_transformTags.getRemoteContextName()) > 0)
      {
         s2 = body.replaceFirst("\""+_transformTags.getRemoteContextName(), "\""+_transformTags.getPortletProxyUrl());
      }
      // need to add & instead of ? for last url param
      // so look for the legacy url param and then
      // replace next ?
      int startPos = s2.indexOf(ClientState.PARAM_LEGACY_URL);
      int pos = s2.indexOf("?",startPos);
      if (pos > -1)
      {
         // For example, "...legacy=x?a=1" becomes "...legacy=x&a=1"; only the first '?' after the
         // param is replaced.
         retval = new StringBuffer().append(s2.substring(0,pos)).append("&").append(s2.substring(pos+1)).toString();
      }
      else
      {
         retval = s2;
      }
      return retval;
   }

}
