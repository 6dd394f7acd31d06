// Stand-in for the portlet toolkit's PortletRfsSession: a picker over the repository objects listed in the settings file.
package com.ralnoro.portal.portlet.toolkit.rfs;

import com.ralnoro.portal.PortalContent;
import com.ralnoro.portal.portlet.toolkit.preferences.PortletPreferencesManager;
import com.ralnoro.portal.portlet.toolkit.preferences.PreferencesException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

public final class PortletRfsSession {

	/** Session attribute and preference holding the folder of the chosen item. */
	public static final String SELECTED_FOLDER = "SELECTED_FOLDER";

	/** Session attribute, preference and render parameter holding the chosen item's path, e.g. "/Shared Data/Sales(Transformation)". */
	public static final String SELECTED_FOLDER_ITEM = "SELECTED_FOLDER_ITEM";

	/** Request attribute with the paths (a List of String) the edit page offers. */
	public static final String ITEMS = "rfsItems";

	private PortletRfsSession() {
	}

	/**
	 * Takes the item chosen through render parameter SELECTED_FOLDER_ITEM into the session and lists the items whose
	 * type is in the filter (and, if rootFolder is given, whose path starts with it) for the edit page. When neither
	 * the parameter nor the session holds a choice (no item and no folder; clearing a choice keeps its folder), the
	 * session takes the saved SELECTED_FOLDER_ITEM and SELECTED_FOLDER preferences. A chosen item without a folder
	 * gets the item's folder.
	 */
	public static void execute(RenderRequest request, RenderResponse response, String[] typeFilter,
			String rootFolder) throws IOException {
		PortletSession ps = request.getPortletSession();
		String chosen = request.getParameter(SELECTED_FOLDER_ITEM);
		String folder = null;
		if (chosen == null) {
			chosen = (String) ps.getAttribute(SELECTED_FOLDER_ITEM);
			folder = (String) ps.getAttribute(SELECTED_FOLDER);
			if (chosen == null && folder == null) {
				chosen = request.getPreferences().getValue(SELECTED_FOLDER_ITEM, null);
				folder = request.getPreferences().getValue(SELECTED_FOLDER, null);
			}
		}
		if (chosen != null) {
			ps.setAttribute(SELECTED_FOLDER_ITEM, chosen);
			ps.setAttribute(SELECTED_FOLDER, folder != null ? folder : chosen.substring(0, Math.max(chosen.lastIndexOf('/'), 0)));
		}

		// Objects are listed as "<folder>/<name>(<public type>)"; the picker shows the metadata type where it differs.
		Properties settings = PortalContent.get();
		List<String> types = Arrays.asList(typeFilter);
		List<String> items = new ArrayList<String>();
		for (String path : PortalContent.list("repository.objects")) {
			int open = path.lastIndexOf('(');
			if (open < 0 || !path.endsWith(")")) {
				continue;
			}
			String type = path.substring(open + 1, path.length() - 1);
			if (types.contains(type) && (rootFolder == null || path.startsWith(rootFolder))) {
				items.add(path.substring(0, open) + "(" + settings.getProperty("repository.metadataType." + type, type) + ")");
			}
		}
		request.setAttribute(ITEMS, items);
	}

	/** Saves the chosen folder and item from the session into the preferences of the same names. */
	public static void storeFolderPreference(PortletRequest request) throws PreferencesException {
		PortletSession ps = request.getPortletSession();
		PortletPreferencesManager prefs = new PortletPreferencesManager();
		prefs.setValue(request, SELECTED_FOLDER, (String) ps.getAttribute(SELECTED_FOLDER));
		prefs.setValue(request, SELECTED_FOLDER_ITEM, (String) ps.getAttribute(SELECTED_FOLDER_ITEM));
	}
}
