/*
 * Keeps, per element name, ordered lists of tag rewriters and tag omitters, and hands each parsed
 * start tag or text body to them. Rewriters get the shared TransformTags when added, and omitters
 * get it on every omit call. omit asks every omitter registered for the element name. rewrite and
 * rewriteBody stop at the first rewriter that claims the tag or body. A false result leaves the
 * caller to pass the event on itself.
 */
package com.ralnoro.portlet.container.adapter.transform;

import com.ralnoro.portlet.container.adapter.transform.omitters.TagOmitter;
import com.ralnoro.portlet.container.adapter.transform.rewriters.TagRewriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLString;
import org.cyberneko.html.HTMLConfiguration;

public class TagFactory {
	/**
	 * Keys are tag names upper-cased at registration. Each list keeps registration order, and that
	 * order decides which rewriter wins in rewrite and rewriteBody.
	 */
	private Map<String, List<TagRewriter>> _rewriters = new HashMap<String, List<TagRewriter>>();
	private Map<String, List<TagOmitter>> _omitters = new HashMap<String, List<TagOmitter>>();
	private TransformTags _transformTags;

	public TagFactory(TransformTags transformTags) {
		_transformTags = transformTags;
	}

	public boolean addRewriter(TagRewriter tr) {
		boolean retval = true;
		String tagName = tr.getTagName();
		// A rewriter with a null tag name is neither initialised nor stored, and false is
		// returned. Adding the same instance twice appends it twice.
		if(tagName != null) {
			// Each rewriter receives the shared TransformTags before rewrite or rewriteBody can
			// reach it.
			tr.init(_transformTags);
			List<TagRewriter> rewriters = _rewriters.get(tagName.toUpperCase());
			if(rewriters == null) {
				rewriters = new ArrayList<TagRewriter>();
				_rewriters.put(tagName.toUpperCase(), rewriters);
			}
			rewriters.add(tr);
		} else {
			retval = false;
		}
		return retval;
	}

	public boolean addOmitter(TagOmitter omitter) {
		boolean retval = true;
		String tagName = omitter.getTagName();
		if(tagName != null) {
			List<TagOmitter> omitters = _omitters.get(tagName.toUpperCase());
			if(omitters == null) {
				omitters = new ArrayList<TagOmitter>();
				_omitters.put(tagName.toUpperCase(), omitters);
			}
			omitters.add(omitter);
		} else {
			retval = false;
		}
		return retval;
	}

	/**
	 * Lets the first rewriter that needs to rewrite the tag do so.
	 * 
	 * @return true if the tag was rewritten
	 */
	public boolean rewrite(String systemId, QName qname, XMLAttributes attrs, Augmentations augs, HTMLConfiguration parser) {
		boolean retval = false;
		
		// The lookup uses localpart exactly as the parser reports it, while keys were stored
		// upper-cased, so only upper-case names find rewriters.
		List<TagRewriter> rewriters = _rewriters.get(qname.localpart);
		if( rewriters != null && rewriters.size() > 0 ) {
			Iterator<TagRewriter> iter = rewriters.iterator();
			TagRewriter tr = null;
			// The loop stops at the first rewriter whose needsRewrite accepts the attributes;
			// later ones are never asked. With no list, or an empty one, false is returned.
			while( ! retval && iter.hasNext() ) {
				tr = iter.next();
				retval = tr.needsRewrite(attrs);
				if(retval) {
					tr.rewrite(systemId, qname, attrs, parser);
				}
			}
		}
		return retval;
	}

	/**
	 * Lets the first rewriter that needs to rewrite the body do so.
	 * 
	 * @return true if the body was rewritten
	 */
	public boolean rewriteBody(String systemId, QName qname, XMLString body, HTMLConfiguration parser) {
		boolean retval = false;
		List<TagRewriter> rewriters = _rewriters.get(qname.localpart);
		if( rewriters != null && rewriters.size() > 0 ) {
			Iterator<TagRewriter> iter = rewriters.iterator();
			TagRewriter tr = null;
			while( ! retval && iter.hasNext() ) {
				tr = iter.next();
				// The body is tested as a String, but the rewriter is handed the original
				// XMLString.
				retval = tr.needsBodyRewrite(body.toString());
				if(retval) {
					tr.rewriteBody(systemId, qname, body, parser);
				}
			}
		}

		return retval;
	}
	
	/**
	 * returns true if the tag is to be omitted.
	 */
	public boolean omit(String systemId, QName qname, XMLAttributes attrs, HTMLConfiguration parser) {
		boolean retval = false;
		
		List<TagOmitter> omitters = _omitters.get(qname.localpart);
		if( omitters != null && omitters.size() > 0 ) {
			Iterator<TagOmitter> iter = omitters.iterator();
			// Unlike rewrite, every omitter is consulted and each one that matches has its rewrite
			// called, so two matching omitters both run. The result is true if any one matched.
			while(iter.hasNext()) {
				TagOmitter omitter = iter.next();
				boolean omit = omitter.omit(qname, attrs, _transformTags);
				if(omit) {
					omitter.rewrite(systemId, parser);
					retval = true;
				}
			}
		}
		return retval;
	}
	
	public TransformTags getTransformTags() {
		return _transformTags;
	}	
}
