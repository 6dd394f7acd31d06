package com.ralnoro.portlet.container.adapter.transform;

import com.ralnoro.portlet.container.adapter.transform.omitters.PortletDecorationsOmitter;
import com.ralnoro.portlet.container.adapter.transform.omitters.PortletIconHrefOmitter;
import com.ralnoro.portlet.container.adapter.transform.omitters.PortletIconImgOmitter;
import com.ralnoro.portlet.container.adapter.transform.rewriters.EditPortletFormTagRewriter;
import com.ralnoro.portlet.container.adapter.transform.rewriters.FormTagRewriter;
import com.ralnoro.portlet.container.adapter.transform.rewriters.FrameTagRewriter;
import com.ralnoro.portlet.container.adapter.transform.rewriters.ImageTagRewriter;
import com.ralnoro.portlet.container.adapter.transform.rewriters.NavigateFormTagRewriter;
import com.ralnoro.portlet.container.adapter.transform.rewriters.NavigateRewriter;
import com.ralnoro.portlet.container.adapter.transform.rewriters.RfsSelectTagRewriter;
import com.ralnoro.portlet.container.adapter.transform.rewriters.ScriptBodyTagRewriter;
import com.ralnoro.portlet.container.adapter.transform.rewriters.ScriptLegacyUrlQueryRewriter;
import com.ralnoro.portlet.container.adapter.transform.rewriters.SyndicateATagRewriter;
import com.ralnoro.portlet.container.adapter.transform.rewriters.ViewItemFromNavRewriter;
import com.ralnoro.portlet.container.adapter.transform.rewriters.ViewItemRewriter;
import com.ralnoro.portlet.container.adapter.transform.rewriters.infomap.InfoMapATagRewriter;
import com.ralnoro.portlet.container.adapter.transform.rewriters.infomap.InfoMapImageTagRewriter;
import com.ralnoro.portlet.container.adapter.transform.rewriters.infomap.InfoMapTDTagRewriter;
import com.ralnoro.portlet.container.adapter.transform.rewriters.infomap.InfoMapTableTagRewriter;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;
import org.cyberneko.html.HTMLConfiguration;
import org.cyberneko.html.HTMLElements;
import org.cyberneko.html.filters.DefaultFilter;

/**
 * Streaming HTML filter that routes each start, empty and body event through the TagFactory, which
 * may drop it, rewrite it, or let it pass through unchanged.
 */
public class PortletResourcesFilter 
extends DefaultFilter {
	private HTMLConfiguration _config;
	private String _systemId;
	private TagFactory _tagFactory;
	private QName _activeTag;
	// The omitted element and how many of its name are open; while one is, every event is dropped.
	private String _omittedTag;
	private int _omitDepth;
	
	public PortletResourcesFilter(HTMLConfiguration config, TagFactory tagFactory) {
		super();
		_config = config;
		_tagFactory = tagFactory;
		// Rewriters registered for the same tag are tried in this order and only the first that
		// claims a tag acts, so moving a line changes which rewriter wins.
		_tagFactory.addRewriter(new InfoMapImageTagRewriter());
		_tagFactory.addRewriter(new ImageTagRewriter());
		_tagFactory.addRewriter(new ViewItemRewriter());
		_tagFactory.addRewriter(new NavigateRewriter());
		_tagFactory.addRewriter(new ViewItemFromNavRewriter()); 
		_tagFactory.addRewriter(new FrameTagRewriter());
		_tagFactory.addRewriter(new InfoMapATagRewriter());
		_tagFactory.addRewriter(new FormTagRewriter());
		_tagFactory.addRewriter(new EditPortletFormTagRewriter());
		_tagFactory.addRewriter(new NavigateFormTagRewriter());
		_tagFactory.addRewriter(new InfoMapTDTagRewriter());
		_tagFactory.addRewriter(new InfoMapTableTagRewriter());
		_tagFactory.addRewriter(new RfsSelectTagRewriter());
		_tagFactory.addRewriter(new SyndicateATagRewriter());
		_tagFactory.addRewriter(new ScriptBodyTagRewriter());
		_tagFactory.addRewriter(new ScriptLegacyUrlQueryRewriter());
		_tagFactory.addOmitter(new PortletDecorationsOmitter());
		_tagFactory.addOmitter(new PortletIconHrefOmitter());
		_tagFactory.addOmitter(new PortletIconImgOmitter());

	}
	@Override
	public void startDocument(XMLLocator locator, String encoding, Augmentations augs)
			throws XNIException {
		// Without a locator the system id stays null and null is what rewriters and omitters
		// receive.
		if( null != locator )
			_systemId = locator.getLiteralSystemId();
		super.startDocument(locator, encoding, augs);
	}
	@Override
	public void startElement(QName qname, XMLAttributes attrs, Augmentations augs)
			throws XNIException {
		if( _omitDepth > 0 ) {
			if( qname.rawname.equalsIgnoreCase(_omittedTag) )
				_omitDepth++;
			return;
		}
		// Set before the omit check, so body text of an omitted or rewritten element is still
		// matched against this tag.
		_activeTag = qname;  // may skip elements that don't need to be transformed, but that seems okay.
		// An omitted tag is not forwarded at all, nor anything up to its end tag if HTML gives it
		// one; a rewritten tag is not forwarded here either, since the rewriter takes over its output.
		if( false == _tagFactory.omit(_systemId, qname, attrs, _config)) {
			if( false == _tagFactory.rewrite(_systemId, qname, attrs, augs, _config) ) {
				super.startElement(qname, attrs, augs);
			}
		} else if( false == HTMLElements.getElement(qname.rawname).isEmpty() ) {
			_omittedTag = qname.rawname;
			_omitDepth = 1;
		}
	}
	@Override
	public void endElement(QName qname, Augmentations augs) throws XNIException {
		// Cleared on any end tag, including a nested one, so text after a child closes inside the
		// same parent is passed on without a body rewrite.
		_activeTag = null;
		if( _omitDepth > 0 ) {
			if( qname.rawname.equalsIgnoreCase(_omittedTag) )
				_omitDepth--;
			return;
		}
		super.endElement(qname, augs);
	}
	@Override
	public void emptyElement(QName qname, XMLAttributes attrs, Augmentations augs)
			throws XNIException {
		_activeTag = null;
		if( _omitDepth == 0 && false == _tagFactory.omit(_systemId, qname, attrs, _config)) {
			if( false == _tagFactory.rewrite(_systemId, qname, attrs, augs, _config)) {
				super.emptyElement(qname, attrs, augs);
			}
		}
	}
	/**
	 * Text arriving while no tag is active is passed downstream unchanged.
	 */
	@Override
	public void characters(XMLString body, Augmentations augs)
			throws XNIException {
		// Forwarded unchanged when no tag is active or no rewriter claims the body.
		if( _omitDepth > 0 ) {
			return;
		}
		if( _activeTag == null || false == _tagFactory.rewriteBody(_systemId, _activeTag, body, _config) ) {
			super.characters(body, augs);
		}
	}
}
