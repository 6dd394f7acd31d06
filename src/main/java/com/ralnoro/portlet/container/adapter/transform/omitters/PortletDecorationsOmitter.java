package com.ralnoro.portlet.container.adapter.transform.omitters;

import com.ralnoro.portlet.container.adapter.transform.TransformTags;

import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;

/**
 * Removes the portlet header row.
 * 
 * 
 */
public class PortletDecorationsOmitter extends BaseTagOmitter
{

   public String getTagName()
   {
      return "TR";
   }

   public boolean omit(QName qname, XMLAttributes attrs, TransformTags transformTags)
   {
      boolean retval = false;
      // Only an exact, case-sensitive class value matches; a row carrying several classes such as
      // "portletTableHeader x" is kept.
      int index = attrs.getIndex("class");
      if (index > -1)
      {
         String value = attrs.getValue(index);
         // Omitting the TR drops the whole header row: the filter passes nothing on up to its end
         // tag.
         if ( "portletTableHeader".equals( value ) )
         {
            retval = true;
         }
      }

      return retval;
   }
}
