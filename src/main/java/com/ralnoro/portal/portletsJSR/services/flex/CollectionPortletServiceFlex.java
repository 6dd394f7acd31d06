/*
 * Serves a Flex collection view by turning portal path URLs, or the packages of a publication
 * channel, into MetadataDTO objects. Both public methods read the user context and portlet session
 * facade of the current Flex session through FlexSessionHelper and time themselves with a
 * MethodTimer that is stopped in a finally block. getCollectionList caches permission trees per
 * path in the session facade, so later calls for the same path skip the permission lookup.
 */
package com.ralnoro.portal.portletsJSR.services.flex;

import com.ralnoro.common.util.MethodTimer;
import com.ralnoro.portal.data.model.metadata.util.PortalPathUrl;
import com.ralnoro.portal.plugins.viewers.treeview.PublicationChannelHelper;
import com.ralnoro.portal.portlet.toolkit.session.PortletSessionFacade;
import com.ralnoro.portal.portletsJSR.flex.util.FlexSessionHelper;
import com.ralnoro.portal.portletsJSR.flex.util.MetadataDTOConverter;
import com.ralnoro.portal.portletsJSR.services.CollectionPortletService;
import com.ralnoro.portal.portletsJSR.services.dto.MetadataDTO;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.publish.metadata.PackageInterface;
import com.ralnoro.services.user.UserContextInterface;

import flex.messaging.MessageException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class CollectionPortletServiceFlex
	implements CollectionPortletService
{
	private static final long serialVersionUID = 1L;

	/**
	 * Returns one DTO per resolvable entry, in input order; an empty array gives an empty list and
	 * a null array fails at the loop before any item is read.
	 */
	@Override
	public List<MetadataDTO> getCollectionList(String[] sbips)
		throws RemoteException
    {
		UserContextInterface userContext = getUserContext();
		String methodName = "CollectionPortletService.getCollectionList";
		MethodTimer methodTimer = new MethodTimer(methodName,userContext) ;

		try
		{
			List<MetadataDTO> retval = new ArrayList<MetadataDTO>();

			for ( String sbip : sbips )
			{
				try {
					PortalPathUrl pathUrl = new PortalPathUrl(sbip);
					String path = pathUrl.getPath();

					// The cache key is the parsed path rather than the whole string, so two inputs
					// with the same path share one cached tree.
					FolderInterface permTree = getPortletSessionFacade().getPermissionsTreeForSBIP(path);
					if (permTree == null )
					{
						// On a cache miss the tree is computed for the user and stored, so only
						// the first request for a path pays for the lookup.
						permTree = pathUrl.getPermTreeForLocation(userContext);
						getPortletSessionFacade().setPermissionsTreeForSBIP(path, permTree);
					}

					MetadataInterface mdi = pathUrl.getObjectByPath(userContext,permTree);
					// An entry whose object is not found is silently omitted, so the result can be
					// shorter than the input.
					if ( mdi != null )
					{
						MetadataDTO dto = getDTOConverter().convertItem(mdi);
						retval.add(dto);
					}
				} catch (Exception e)
				{
					// we just won't add this object to the collection, but don't let this fail the call
					continue;
				}
			}

    		return retval;
		}
		finally
		{
			methodTimer.stopTimer();
		}
    }

	/**
	 * Any failure, checked or not, is rethrown as a Flex MessageException with code ERROR whose
	 * message is the cause's toString.
	 */
	@Override
	public List<MetadataDTO> getChannelContents(String entityKey, String packageSortOrder)
		throws RemoteException, MessageException
    {
		UserContextInterface userContext = getUserContext();
		String methodName = "CollectionPortletService.getCollectionList";
		MethodTimer methodTimer = new MethodTimer(methodName,userContext) ;

		try
		{
			PublicationChannelHelper helper = PublicationChannelHelper.getInstance();

				List<PackageInterface> packages = helper.getPackagesForChannel(entityKey, getPortletSessionFacade(),packageSortOrder, null);
				// The packages are copied into a list of the wider metadata type because the
				// converter takes that element type.
				List<MetadataInterface> items = new ArrayList<MetadataInterface>();
				items.addAll(packages);
				return getDTOConverter().convertItems(items);
		}
		catch (Exception e)
		{
			MessageException me = new MessageException(e.toString(), e);
			me.setCode("ERROR");
			throw me;
		}
		finally
		{
			methodTimer.stopTimer();
		}
    }

	private MetadataDTOConverter getDTOConverter()
	{
		return MetadataDTOConverter.getInstance();
	}

	private FlexSessionHelper getFlexSessionHelper()
	{
		return FlexSessionHelper.getInstance();
	}

	private UserContextInterface getUserContext()
	{
		// User context and facade are fetched anew on each call from the Flex session helper
		// singleton, so nothing is held across requests in this object.
		return getFlexSessionHelper().getUserContext();
	}

	private PortletSessionFacade getPortletSessionFacade()
	{
		return getFlexSessionHelper().getPortletSessionFacade();
	}

}
