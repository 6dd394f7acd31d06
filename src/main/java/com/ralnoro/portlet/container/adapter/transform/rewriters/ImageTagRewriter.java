/*
 * Rewrites relative IMG src values through TransformTags.transformRelativePath, and every other
 * attribute passes through unchanged.
 */
package com.ralnoro.portlet.container.adapter.transform.rewriters;

import org.apache.xerces.xni.XMLAttributes;

public class ImageTagRewriter extends BaseTagRewriter
{

   public String getTagName()
   {
      return "IMG";
   }

   public boolean needsRewrite(XMLAttributes attrs)
   {
      boolean retval = false;
      int index = attrs.getIndex("src");
      if (index > -1)
      {
         String value = attrs.getValue(index);
         // IMG tags without a src, or with a src that TransformTags does not treat as relative,
         // are not rewritten.
         if (_transformTags.isRelativePath(value))
         {
            retval = true;
         }
      }
      return retval;
   }

   public String rewrite(String name, String value)
   {
      String retval = value;
      if (name.equals("src"))
      {
         // Unlike frames, images go through transformRelativePath rather than a proxy URL.
         retval = _transformTags.transformRelativePath(value);
      }
      return retval;
   }

}
