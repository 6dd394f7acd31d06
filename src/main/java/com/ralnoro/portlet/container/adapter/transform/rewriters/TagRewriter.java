/*
 * Contract for tag rewriters: init supplies TransformTags, getTagName names the tag, needsRewrite
 * and needsBodyRewrite test the attributes or the body text, and the two rewrite methods push
 * replacement input onto the HTML parser.
 */
package com.ralnoro.portlet.container.adapter.transform.rewriters;

import com.ralnoro.portlet.container.adapter.transform.TransformTags;

import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLString;
import org.cyberneko.html.HTMLConfiguration;

public interface TagRewriter
{

   public String getTagName();

   public void init(TransformTags transformTags);

   public boolean needsRewrite(XMLAttributes attrs);

   public boolean needsBodyRewrite(String body);

   public void rewrite(String systemId, QName qname, XMLAttributes attrs, HTMLConfiguration parser);

   public void rewriteBody(String systemId, QName qname, XMLString body, HTMLConfiguration parser);

}
