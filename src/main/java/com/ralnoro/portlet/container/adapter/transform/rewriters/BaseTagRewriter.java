/*
 * Base for attribute rewriters: rewrite rebuilds the start tag as text, passes each attribute
 * value through the subclass's rewrite(name, value), escapes it, and pushes the result onto the
 * HTML parser as new input. For FORM tags it first pushes the hidden field held by TransformTags.
 * init must be called before rewrite so _transformTags is set.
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
 * NOTE: This type has basic tag rewriting capabilities.
 * 
 */
public abstract class BaseTagRewriter implements TagRewriter
{

   protected TransformTags _transformTags;

   public void init(TransformTags transformTags)
   {
      _transformTags = transformTags;
   }

   /**
    * Returns the value to emit for one attribute; subclasses return the value unchanged for names
    * they do not handle.
    */
   public abstract String rewrite(String name, String value);

   public void rewrite(String systemId, QName qname, XMLAttributes attrs, HTMLConfiguration parser)
   {
      // Only FORM tags get the hidden field, and the tag name is matched case-insensitively.
      if (qname.localpart.equalsIgnoreCase("FORM"))
      {
         insertFormHiddenField(systemId, parser);
      }
      StringBuffer buf = new StringBuffer();
      // Attributes are rebuilt in parser order, each as name="value" followed by a space, e.g.
      // <FORM action="/x" method="post" >.
      buf.append('<').append(qname.localpart).append(' ');
      int size = attrs.getLength();
      for (int x = 0; x < size; x++)
      {
         String name = attrs.getLocalName(x);
         String value = attrs.getValue(x);
         value = rewrite(name, value);

         buf.append(name).append("=\"").append(escapeAttribute(value)).append("\" ");
      }
      buf.append('>');

      XMLInputSource rewrittenSource = new XMLInputSource(null, systemId, null, new StringReader(buf.toString()), "UTF-8");
      parser.pushInputSource(rewrittenSource);
   }

   // the parser hands out decoded values, so encode them again before re-emitting markup
   private static String escapeAttribute(String value)
   {
      // A null value is returned unchanged, and StringBuffer.append then writes the text null.
      if (value == null)
      {
         return value;
      }
      // Ampersands are replaced first so the entities added for quotes are not encoded twice. For
      // example, a&"b becomes a&amp;&quot;b.
      return value.replace("&", "&amp;").replace("\"", "&quot;");
   }

   private void insertFormHiddenField(String systemId, HTMLConfiguration parser)
   {
      String hiddenField = _transformTags.getFormHiddenField();
      // When no hidden field is set, nothing is pushed; after a push the field is reset through
      // TransformTags.
      if (hiddenField != null)
      {
         XMLInputSource rewrittenSource = new XMLInputSource(null, systemId, null, new StringReader(hiddenField), "UTF-8");
         parser.pushInputSource(rewrittenSource);
         _transformTags.resetFormHiddenField();
      }
   }

   /**
    * Always false, because these rewriters change attributes only, which is why rewriteBody below
    * is empty.
    */
   public boolean needsBodyRewrite(String body)
   {
      return false;
   }

   public void rewriteBody(String systemId, QName qname, XMLString body, HTMLConfiguration parser)
   {
      // empty impl
   }

}
