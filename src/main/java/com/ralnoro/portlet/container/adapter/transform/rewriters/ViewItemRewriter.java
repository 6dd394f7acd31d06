/*
 * Turns links to the remote viewItem.do or syndication.do actions into the view-item URL from
 * TransformTags, and keeps the original query parameters.
 */
package com.ralnoro.portlet.container.adapter.transform.rewriters;

import org.apache.xerces.xni.XMLAttributes;

public class ViewItemRewriter extends BaseTagRewriter
{

   public ViewItemRewriter()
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
         if (isViewItem(value))
         {
            retval = true;
         }
      }
      return retval;
   }

   private boolean isViewItem(String value)
   {
      boolean retval = false;
      // This is a case-sensitive prefix match on the context name plus either action, so any other
      // href is not rewritten.
      if (value.startsWith(_transformTags.getRemoteContextName() + "viewItem.do") || value.startsWith(_transformTags.getRemoteContextName() + "syndication.do"))
      {
         retval = true;
      }
      return retval;
   }

   public String rewrite(String name, String value)
   {
      String retval = value;
      if (name.equals("href"))
      {
         String relativePath = _transformTags.getRemoteContextName();
         // Each replaceFirst swaps the action plus ? for the view-item URL plus &, so the query
         // follows as more parameters, e.g. context + "viewItem.do?id=4" becomes view-item URL +
         // "&id=4"; a link with no ? is left unchanged by both.
         retval = value.replaceFirst(relativePath+"viewItem.do\\?", _transformTags.getViewItemUrl()+"&");
         retval = retval.replaceFirst(relativePath+"syndication.do\\?", _transformTags.getViewItemUrl()+"&");
      }
      return retval;
   }

}
