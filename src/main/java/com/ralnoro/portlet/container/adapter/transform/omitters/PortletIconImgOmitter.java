/*
 * Flags IMG tags whose src contains one of the portlet icon image file names so the tag can be
 * omitted, using the shared empty rewrite from BaseTagOmitter.
 */
package com.ralnoro.portlet.container.adapter.transform.omitters;

import com.ralnoro.portlet.container.adapter.transform.TransformTags;

import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;

public class PortletIconImgOmitter extends BaseTagOmitter
{

   public PortletIconImgOmitter()
   {
   }

   public String getTagName()
   {
      return "IMG";
   }

   public boolean omit(QName qname, XMLAttributes attrs, TransformTags transformTags)
   {
      boolean retval = false;
      // An IMG without a src attribute is kept.
      int index = attrs.getIndex("src");
      if (index > -1)
      {
         String value = attrs.getValue(index);
         if (isIconImg(value))
         {
            retval = true;
         }
      }
      return retval;
   }

   private boolean isIconImg(String value)
   {
      boolean retval = false;
      // Each later lookup runs only while no earlier name has matched, so index ends at the first
      // match position or -1; the search is case-sensitive and looks anywhere in src, so
      // "/img/PortletClose.gif?v=2" matches.
      int index = value.indexOf("PortletProp.gif");
      if (index == -1)
      {
         index = value.indexOf("PortletPipe.gif");
      }
      if (index == -1)
      {
         index = value.indexOf("PortletNote.gif");
      }
      if (index == -1)
      {
         index = value.indexOf("PortletPipe.gif");
      }
      if (index == -1)
      {
         index = value.indexOf("PortletClose.gif");
      }
      if (index > -1)
      {
         retval = true;
      }
      return retval;
   }

}
