package com.ralnoro.portal.portletsJSR.services;

import com.ralnoro.portal.portletsJSR.services.dto.MetadataDTO;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Remote service that gives a Flex collection portlet its items.
 */
public interface CollectionPortletService extends Serializable {

	/** The objects at the given SBIP paths that the user may read, in the same order. */
	List<MetadataDTO> getCollectionList(String[] sbips) throws RemoteException;

	/** The packages published to the channel with the entity key, in the sort order. */
	List<MetadataDTO> getChannelContents(String entityKey, String packageSortOrder) throws RemoteException;
}
