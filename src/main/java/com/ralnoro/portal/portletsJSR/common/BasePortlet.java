package com.ralnoro.portal.portletsJSR.common;

import com.ralnoro.portal.portlet.toolkit.preferences.PortletPreferencesManager;
import com.ralnoro.portal.portlet.toolkit.preferences.PreferencesException;
import com.ralnoro.portal.portlet.toolkit.session.PortletSessionFacade;
import com.ralnoro.portal.portlet.toolkit.session.impl.PortletSessionFacadeImpl;
import com.ralnoro.portal.portletsJSR.util.PortletHelper;
import com.ralnoro.preferences.SASProfileInterface;
import com.ralnoro.services.ServiceException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ResourceBundle;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * Base of the portlets that have an HTML and a Flex form of each page. doView and doEdit ask the
 * session facade which form the user gets, call the matching doXxxHTML or doXxxFlex hook, which
 * names its page in _forwardJsp, and include that page. The page paths come from the init
 * parameters viewHTMLPage, viewFlexPage, editHTMLPage, editFlexPage, iframePage and
 * iframeEditAction.
 */
public abstract class BasePortlet extends GenericPortlet {

	/** Preference, session attribute and form field holding the title the user gave the portlet. */
	public static final String PREF_PORTLET_TITLE = "PREF_PORTLET_TITLE";
	/** Preference, session attribute and form field holding the portlet height in pixels. */
	public static final String PREF_PORTLET_HEIGHT = "PREF_PORTLET_HEIGHT";

	/** Page the last hook chose; doView and doEdit include it. */
	protected String _forwardJsp = null;
	/**
	 * Page paths read from the init parameters in init; each is null when its parameter is not
	 * set.
	 */
	protected String _viewHTMLJsp = null;
	protected String _viewFlexJsp = null;
	protected String _editHTMLJsp = null;
	protected String _editFlexJsp = null;
	protected String _iframeJsp = null;
	protected String _iframeEditAction = null;
	/**
	 * Created once in init and shared by every request this portlet instance serves.
	 */
	protected PortletPreferencesManager _prefs = null;

	@Override
	public void init() throws PortletException {
		super.init();
		// GenericPortlet stores the config before it calls this no-argument init, so
		// getPortletConfig is usable here.
		PortletConfig config = getPortletConfig();
		_viewHTMLJsp = config.getInitParameter("viewHTMLPage");
		_viewFlexJsp = config.getInitParameter("viewFlexPage");
		_editHTMLJsp = config.getInitParameter("editHTMLPage");
		_editFlexJsp = config.getInitParameter("editFlexPage");
		_iframeJsp = config.getInitParameter("iframePage");
		_iframeEditAction = config.getInitParameter("iframeEditAction");
		_prefs = new PortletPreferencesManager();
	}

	/** Every page of these portlets writes the portal's markup type, so it is set before any output. */
	@Override
	protected void doDispatch(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		response.setContentType(request.getResponseContentType());
		super.doDispatch(request, response);
	}

	@Override
	protected void doView(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		// Cleared so that a page chosen on an earlier render is never included again. A hook that
		// names no page gets nothing included.
		_forwardJsp = null;
		if (useHtml(request, "view")) {
			doViewHTML(request, response);
		} else {
			doViewFlex(request, response);
		}
		// Runs after either hook, so both forms get the same title, and before the page is
		// included.
		setPortletTitle(request, response);
		forward(request, response);
	}

	@Override
	protected void doEdit(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		_forwardJsp = null;
		if (useHtml(request, "edit")) {
			doEditHTML(request, response);
		} else {
			doEditFlex(request, response);
		}
		setPortletTitle(request, response);
		forward(request, response);
	}

	/** Shows the help file named by bundle key portlet.help.file (see PortletHelper). */
	@Override
	protected void doHelp(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		new PortletHelper(getPortletContext(), getPortletConfig()).writeHelpOutput(request, response);
	}

	protected abstract void doViewHTML(RenderRequest request, RenderResponse response) throws PortletException, IOException;

	protected abstract void doViewFlex(RenderRequest request, RenderResponse response) throws PortletException, IOException;

	protected abstract void doEditHTML(RenderRequest request, RenderResponse response) throws PortletException, IOException;

	protected abstract void doEditFlex(RenderRequest request, RenderResponse response) throws PortletException, IOException;

	/** Writes the bundle's message for errorKey as the portlet's content. */
	public void doError(RenderRequest request, RenderResponse response, String errorKey) throws PortletException, IOException {
		// getString throws MissingResourceException when errorKey is not in the bundle.
		ResourceBundle rb = getPortletConfig().getResourceBundle(request.getLocale());
		response.getWriter().write(rb.getString(errorKey));
	}

	/**
	 * Tells whether the page for the mode ("view" or "edit") of this kind of portlet is HTML (true)
	 * or Flex (false), as the facade decides from the user's profile.
	 */
	protected boolean isUseHtml(PortletSessionFacade sf, String mode, String portletKind) throws ServiceException, RemoteException {
		// The profile stored under "SAS" must implement SASProfileInterface, or the cast throws
		// ClassCastException.
		SASProfileInterface profile = (SASProfileInterface) sf.getUserContext().getProfile().getProfile("SAS");
		return sf.useHTMLforPortletRendering(mode, portletKind, profile);
	}

	/**
	 * Puts the title into session attribute PREF_PORTLET_TITLE and onto the response: the title
	 * preference, or else the bundle's javax.portlet.title.
	 */
	protected void setPortletTitle(RenderRequest request, RenderResponse response) {
		ResourceBundle rb = getPortletConfig().getResourceBundle(request.getLocale());
		// This key must be in the bundle, or getString throws MissingResourceException before the
		// preference is read.
		String title = rb.getString("javax.portlet.title");
		try {
			// On a PreferencesException the bundle title stays in use, and the failure is only
			// printed.
			title = _prefs.getPortletTitle(request, title);
		} catch (PreferencesException e) {
			e.printStackTrace();
		}
		request.getPortletSession().setAttribute(PREF_PORTLET_TITLE, title);
		response.setTitle(title);
	}

	/** Puts the height preference, or else defaultHeight, into session attribute PREF_PORTLET_HEIGHT. */
	protected void setPortletHeight(RenderRequest request, RenderResponse response, String defaultHeight) {
		String height = null;
		try {
			height = _prefs.getValue(request, PREF_PORTLET_HEIGHT);
		} catch (PreferencesException e) {
			e.printStackTrace();
		}
		// A blank or whitespace-only preference counts as unset.
		if (height == null || height.trim().length() == 0) {
			height = defaultHeight;
		}
		request.getPortletSession().setAttribute(PREF_PORTLET_HEIGHT, height);
	}

	private boolean useHtml(RenderRequest request, String mode) throws PortletException, IOException {
		try {
			// The portlet name from the deployment is the portlet kind the facade decides by.
			return isUseHtml(PortletSessionFacadeImpl.getSessionFacade(request), mode, getPortletName());
		} catch (ServiceException e) {
			// RemoteException is an IOException and passes through unchanged; only
			// ServiceException is wrapped.
			throw new PortletException(e.getMessage(), e);
		}
	}

	private void forward(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		if (_forwardJsp != null) {
			// This is an include, so anything a hook already wrote stays ahead of the page's
			// output.
			getPortletContext().getRequestDispatcher(_forwardJsp).include(request, response);
		}
	}
}
