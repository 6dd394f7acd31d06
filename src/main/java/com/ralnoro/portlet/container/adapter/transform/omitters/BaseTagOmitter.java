/*
 * Gives every omitter a shared rewrite step that pushes an empty UTF-8 input source onto the HTML
 * parser, so no markup is inserted for the tag.
 */
package com.ralnoro.portlet.container.adapter.transform.omitters;

import java.io.StringReader;

import org.apache.xerces.xni.parser.XMLInputSource;
import org.cyberneko.html.HTMLConfiguration;

public abstract class BaseTagOmitter implements TagOmitter
{

   public void rewrite(String systemId, HTMLConfiguration parser)
   {
      XMLInputSource rewrittenSource = new XMLInputSource(null, systemId, null, new StringReader(""), "UTF-8");
      parser.pushInputSource(rewrittenSource);
   }

}
