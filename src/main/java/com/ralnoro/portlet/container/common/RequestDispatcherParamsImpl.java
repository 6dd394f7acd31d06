package com.ralnoro.portlet.container.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Merges the query-string parameters of a portlet request dispatcher path with the request's own.
 */
public final class RequestDispatcherParamsImpl {

	private RequestDispatcherParamsImpl() {
	}

	/**
	 * The values of the parameter: those from the dispatcher path first, then the request's.
	 */
	public static String[] getValues(String name, Map<String, List<String>> includeParams, String[] requestValues) {
		List<String> included = includeParams.get(name);
		// With no path values, the request's own array is returned as it is, null included.
		if (included == null || included.isEmpty()) {
			return requestValues;
		}
		List<String> values = new ArrayList<String>(included);
		if (requestValues != null) {
			// For example, path a=[x] and request a=[y] give [x, y].
			values.addAll(Arrays.asList(requestValues));
		}
		return values.toArray(new String[values.size()]);
	}
}
