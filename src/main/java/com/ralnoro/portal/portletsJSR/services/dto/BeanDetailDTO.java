package com.ralnoro.portal.portletsJSR.services.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The details the diagnostics service shows about one Spring bean: [name, value] pairs in the order added.
 */
public class BeanDetailDTO {

	private final String beanName;

	private final List<String[]> properties = new ArrayList<String[]>();

	public BeanDetailDTO(String beanName) {
		this.beanName = beanName;
	}

	public String getBeanName() {
		return beanName;
	}

	/**
	 * Duplicate names are kept as separate pairs.
	 */
	public void addProperty(String name, String value) {
		properties.add(new String[] { name, value });
	}

	/**
	 * The live list, so a change made through it shows here.
	 */
	public List<String[]> getProperties() {
		return properties;
	}
}
