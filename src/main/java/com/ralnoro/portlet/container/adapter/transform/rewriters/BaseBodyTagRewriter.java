/*
 * Base for rewriters that change a tag's body text rather than its attributes: subclasses compute
 * the new text in rewriteBody(String), and the four-argument rewriteBody pushes it onto the parser
 * as UTF-8 input. init must run first so _transformTags is set.
 */
package com.ralnoro.portlet.container.adapter.transform.rewriters;

import com.ralnoro.portlet.container.adapter.transform.TransformTags;

import java.io.StringReader;

import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.cyberneko.html.HTMLConfiguration;

/**
 * NOTE: This type has basic body rewriting capabilities.
 * 
 */
public abstract class BaseBodyTagRewriter implements TagRewriter
{

   protected TransformTags _transformTags;

   public void init(TransformTags transformTags)
   {
      _transformTags = transformTags;
   }

   public abstract String rewriteBody(String body);

   public void rewriteBody(String systemId, QName qname, XMLString body, HTMLConfiguration parser)
   {
      String value = rewriteBody(body.toString());
      // The incoming systemId is reused, so the pushed text carries the same source identifier as
      // the page being parsed.
      XMLInputSource rewrittenSource = new XMLInputSource(null, systemId, null, new StringReader(value), "UTF-8");
      parser.pushInputSource(rewrittenSource);
   }

   public void rewrite(String systemId, QName qname, XMLAttributes attrs, HTMLConfiguration parser)
   {
      // do nothing by default
   }

   /**
    * Always false, because body rewriters do not ask for attribute rewrites, and their attribute
    * rewrite above does nothing.
    */
   public boolean needsRewrite(XMLAttributes attrs)
   {
      return false;
   }

}
