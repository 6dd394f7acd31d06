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
      String rewritten = null;
      if (body.indexOf("'"+_transformTags.getRemoteContextName()) > 0)
      {
         // The replacement starts with the literal's own quote, so a double-quoted literal keeps
         // its double quotes. replaceFirst also reads both arguments as regex and replacement
         // patterns.
         rewritten = body.replaceFirst("'"+_transformTags.getRemoteContextName(), "'"+_transformTags.getPortletProxyUrl());
      }
      else if (body.indexOf("\""+_transformTags.getRemoteContextName()) > 0)
      {
         rewritten = body.replaceFirst("\""+_transformTags.getRemoteContextName(), "\""+_transformTags.getPortletProxyUrl());
      }
      // need to add & instead of ? for last url param
      // so look for the legacy url param and then
      // replace next ?
      int startPos = rewritten.indexOf(ClientState.PARAM_LEGACY_URL);
      int pos = rewritten.indexOf("?",startPos);
      if (pos > -1)
      {
         // For example, "...legacy=x?a=1" becomes "...legacy=x&a=1"; only the first '?' after the
         // param is replaced.
         retval = new StringBuffer().append(rewritten.substring(0,pos)).append("&").append(rewritten.substring(pos+1)).toString();
      }
      else
      {
         retval = rewritten;
      }
      return retval;
   }

}
