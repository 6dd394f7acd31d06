/*
 * Node of a page tree that MessageBus methods take and return. Each node has a type string fixed
 * at construction, such as ENTITY_TYPE_PAGE or ENTITY_TYPE_PORTLET, plus a name, an application
 * name, an id and child nodes.
 */
package com.ralnoro.portlet.container.runtime.extensions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class VisibleEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final String ENTITY_TYPE_PAGE = "page";
	public static final String ENTITY_TYPE_PORTLET = "portlet";
	
	private String _appName;
	private String _name;
	private long _id;
	private String _type;
	
	/**
	 * Starts empty and is never null; addChild keeps children in insertion order.
	 */
	private List<VisibleEntity> _children = new ArrayList<VisibleEntity>();
	
	
	public VisibleEntity(String type) {
		this._type = type;
	}
	
	public String getType() {
		return _type;
	}
	
	public void setAppName(String appName) {
		_appName = appName;
	}
	
	public String getAppName() {
		return _appName;
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public String getName() {
		return _name;
	}
	
	public void setId(long id) {
		_id = id;
	}
	
	public long getId() {
		return _id;
	}
	
	public void addChild(VisibleEntity child) {
		_children.add(child);
	}
	
	public void clearChildren() {
		_children.clear();
	}
	
	/**
	 * Returns the live list, not a copy, so a caller's changes alter this node's children.
	 */
	public List<VisibleEntity> getChildren() {
		return _children;
	}
}
