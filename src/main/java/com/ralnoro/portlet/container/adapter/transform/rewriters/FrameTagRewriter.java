/*
 * Routes relative FRAME src values through the proxy URL built by TransformTags, and keeps every
 * other attribute as it is.
 */
package com.ralnoro.portlet.container.adapter.transform.rewriters;

import org.apache.xerces.xni.XMLAttributes;

public class FrameTagRewriter extends BaseTagRewriter
{

   public FrameTagRewriter()
   {
   }

   public String getTagName()
   {
      return "FRAME";
   }

   public boolean needsRewrite(XMLAttributes attrs)
   {
      boolean retval = false;
      int index = attrs.getIndex("src");
      if (index > -1)
      {
         String value = attrs.getValue(index);
         // Only values that TransformTags.isRelativePath accepts are rewritten; a FRAME without
         // src is left alone.
         if (_transformTags.isRelativePath(value))
         {
            retval = true;
         }
      }
      return retval;
   }

   public String rewrite(String name, String value)
   {
      String retval = null;
      if (name.equals("src"))
      {
         // The whole src value is handed to getProxyUrl.
         retval = _transformTags.getProxyUrl(value);
      }
      else
      {
         retval = value;
      }
      return retval;
   }

}
