/*
 * Turns links to the remote viewItemFromNavPortlet.do action into the view-item URL from
 * TransformTags and marks them with the nav-portlet parameter set to true.
 */
package com.ralnoro.portlet.container.adapter.transform.rewriters;

import com.ralnoro.portlet.container.runtime.extensions.adapter.ClientState;

import org.apache.xerces.xni.XMLAttributes;

public class ViewItemFromNavRewriter extends BaseTagRewriter
{

   public ViewItemFromNavRewriter()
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
         // The match is a case-sensitive prefix of the context name plus
         // viewItemFromNavPortlet.do; A tags without an href are kept.
         if (value.startsWith(_transformTags.getRemoteContextName() + "viewItemFromNavPortlet.do"))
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
         StringBuffer sb = new StringBuffer();
         sb.append(_transformTags.getViewItemUrl()).append("&").append( ClientState.PARAM_NAV_PORTLET ).append("=true");

         // Only the first context-plus-viewItemFromNavPortlet.do? is replaced, by the view-item
         // URL, &, the nav-portlet parameter and =true; the pattern is read as a regex, with the ?
         // escaped.
         retval = value.replaceFirst(_transformTags.getRemoteContextName() + "viewItemFromNavPortlet.do\\?", sb.toString());
      }
      return retval;
   }

}
