/*
 * Contract for tag omitters: getTagName names the tag handled, omit decides from that tag's
 * attributes, and rewrite pushes the replacement input onto the parser.
 */
package com.ralnoro.portlet.container.adapter.transform.omitters;

import com.ralnoro.portlet.container.adapter.transform.TransformTags;

import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.cyberneko.html.HTMLConfiguration;

public interface TagOmitter
{

   public String getTagName();

   public boolean omit(QName qname, XMLAttributes attrs, TransformTags transformTags);

   public void rewrite(String systemId, HTMLConfiguration parser);

}
