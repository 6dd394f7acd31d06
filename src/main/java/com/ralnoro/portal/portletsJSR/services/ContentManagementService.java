package com.ralnoro.portal.portletsJSR.services;

import com.ralnoro.portal.portletsJSR.services.dto.MetadataDTO;
import com.ralnoro.portal.portletsJSR.services.dto.WebLinkDTO;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Remote service through which a Flex client creates web content and finds where the user may share it.
 */
public interface ContentManagementService extends Serializable {

	/** Creates a link, content channel or web application (WebLinkDTO.getType()) and returns it. */
	MetadataDTO createWebLink(WebLinkDTO content) throws RemoteException;

	/** The groups the user may share content with, sorted. */
	List<String> getShareGroups() throws RemoteException;
}
