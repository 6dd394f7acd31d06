/*
 * Flags A tags whose href starts with the remote context name followed by one of three portlet
 * actions, so they can be omitted; the empty rewrite comes from BaseTagOmitter.
 */
package com.ralnoro.portlet.container.adapter.transform.omitters;

import com.ralnoro.portlet.container.adapter.transform.TransformTags;

import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;

public class PortletIconHrefOmitter extends BaseTagOmitter
{

   public PortletIconHrefOmitter()
   {
      super();
   }

   public String getTagName()
   {
      return "A";
   }

   public boolean omit(QName qname, XMLAttributes attrs, TransformTags transformTags)
   {
      boolean retval = false;
      // An A tag without an href is never omitted.
      int index = attrs.getIndex("href");
      if (index > -1)
      {
         String value = attrs.getValue(index);
         if (isIconHref(value, transformTags))
         {
            retval = true;
         }
      }
      return retval;
   }

   private boolean isIconHref(String value, TransformTags transformTags)
   {
      boolean retval = false;
      // Each check is a case-sensitive prefix match on the raw href, so an absolute URL does not
      // match; with a context of "/app/", "/app/displayRemovePortlet.do?id=1" is flagged.
      if (value.startsWith(transformTags.getRemoteContextName() + "prepareEditPortletProperties.do")
            || value.startsWith(transformTags.getRemoteContextName() + "editPortlet/start.wiz")
            || value.startsWith(transformTags.getRemoteContextName() + "displayRemovePortlet.do"))
      {
         retval = true;
      }
      return retval;
   }

}
