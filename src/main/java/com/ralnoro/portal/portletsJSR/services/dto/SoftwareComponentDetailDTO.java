package com.ralnoro.portal.portletsJSR.services.dto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The details the diagnostics service shows about one software component: [name, value] rows by section, sections
 * and rows in the order added.
 */
public class SoftwareComponentDetailDTO {

	private final String softwareComponentName;

	/**
	 * LinkedHashMap keeps sections in the order they were first added.
	 */
	private final Map<String, List<String[]>> sections = new LinkedHashMap<String, List<String[]>>();

	public SoftwareComponentDetailDTO(String softwareComponentName) {
		this.softwareComponentName = softwareComponentName;
	}

	public String getSoftwareComponentName() {
		return softwareComponentName;
	}

	public String[] getSoftwareComponentSections() {
		// A new array on each call, and empty when no details were added.
		return sections.keySet().toArray(new String[sections.size()]);
	}

	/** The rows of the section, or null if the component has no such section. */
	public String[][] getLowestDetail(String section) {
		List<String[]> rows = sections.get(section);
		return rows == null ? null : rows.toArray(new String[rows.size()][]);
	}

	/**
	 * The first detail of a section creates it. Repeated names are kept as separate rows.
	 */
	public void addDetails(String section, String name, String value) {
		List<String[]> rows = sections.get(section);
		if (rows == null) {
			rows = new ArrayList<String[]>();
			sections.put(section, rows);
		}
		rows.add(new String[] { name, value });
	}
}
