/*
 * Creates a link, content channel or web application in the metadata store for the current user,
 * and lists the locations the user may share to. Each public method times itself with a
 * MethodTimer stopped in finally, and maps ServiceException, IllegalStateException and MdException
 * to RemoteException. createWebLink checks the URL and keywords, normalizes the share location,
 * splits keywords, picks a creator method by the DTO's type string and converts the created item
 * back to a DTO.
 */
package com.ralnoro.portal.portletsJSR.services.flex;

import com.ralnoro.apps.portal.util.ParseQuery;
import com.ralnoro.common.util.MethodTimer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.portal.metadata.PortalProfileInterface;
import com.ralnoro.portal.metadata.omr.PortalMetadataFactory;
import com.ralnoro.portal.metadataOperations.AuthenticationMetadataFacade;
import com.ralnoro.portal.metadataOperations.OMRContentCreatorUtility;
import com.ralnoro.portal.portletsJSR.flex.util.FlexSessionHelper;
import com.ralnoro.portal.portletsJSR.flex.util.MetadataDTOConverter;
import com.ralnoro.portal.portletsJSR.services.ContentManagementService;
import com.ralnoro.portal.portletsJSR.services.dto.MetadataDTO;
import com.ralnoro.portal.portletsJSR.services.dto.WebLinkDTO;
import com.ralnoro.portal.util.PortalContentUtil;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;

public class ContentManagementServiceFlex implements ContentManagementService
{
	private static final long serialVersionUID = 1L;

	public ContentManagementServiceFlex()
	{
	}

	@Override
	public MetadataDTO createWebLink(WebLinkDTO content)
		throws RemoteException
	{
		UserContextInterface userContext = getUserContext();
		String methodName = "CollectionPortletService.createWebLink";
		MethodTimer methodTimer = new MethodTimer(methodName,userContext) ;

		try
		{
			// The profile is fetched before any validation, so a profile lookup failure is
			// reported ahead of an invalid URL.
			PortalProfileInterface profile = getPortalProfile();
			String label = content.getLabel();
			String description = content.getDescription();
			String keywords = content.getKeywords();
			String url = content.getUrl();
			String location = content.getShareGroup();

            // URL validity is checked before keywords, so input with both wrong reports only the
            // URL.
            if (!PortalContentUtil.checkIfValidURL(url)) 
            {
                throw new RemoteException("Invalid URL specified.");
            }
            
            if (!PortalContentUtil.checkIfValidKeywords(keywords)) 
            {
            	throw new RemoteException("Invalid keywords specified.");            
            }

            // An empty location, or one equal to the user's own name ignoring case, becomes null
            // before it reaches the creator; for example, the user's name typed in upper case
            // gives null.
            if (location == null || location.length() == 0 || location.equalsIgnoreCase(profile.getUserName()))
            {
               location = null;
            }

            ParseQuery parseKeywords = new ParseQuery();
            // The raw keyword string is split into an array by ParseQuery before it is passed to
            // the creator.
            String[] parsedKeywords = parseKeywords.parseQuery (keywords);
            MetadataInterface mdi = null;

            // Type names match exactly and case-sensitively; "link" or any other value ends in
            // RemoteException, and a null type throws NullPointerException, which none of the
            // catch clauses handle.
            if ( content.getType().equals("Link"))
            {
            	mdi = OMRContentCreatorUtility.newLink(   profile, label, description, url, parsedKeywords, location );
            }
            else if ( content.getType().equals("ContentChannel"))
            {
            	mdi = OMRContentCreatorUtility.newSyndicationChannel( profile, label, description, url, parsedKeywords, location);

            }
            else if ( content.getType().equals("WebApplication"))
            {
            	mdi = OMRContentCreatorUtility.newWebApplication( profile, label, description, url, parsedKeywords, location);
            }
            else
            	throw new RemoteException("Invalid type specified in createWebLink");

    		return getDTOConverter().convertItem(mdi);
		}
        catch(ServiceException e) 
        {
           // The RemoteExceptions thrown for validation or type are not caught by these clauses
           // and reach the caller unchanged; the three listed types are wrapped with their message
           // and cause.
           throw new RemoteException(e.getMessage(), e);
        }
        catch(IllegalStateException e) 
        {
           throw new RemoteException(e.getMessage(), e);
        }
        catch(MdException e) 
        {
           throw new RemoteException(e.getMessage(), e);
        }
		finally
		{
			methodTimer.stopTimer();
		}	
	}

	@Override
	public List<String> getShareGroups()
		throws RemoteException
	{
		UserContextInterface userContext = getUserContext();
		String methodName = "CollectionPortletService.getShareGroups";
		MethodTimer methodTimer = new MethodTimer(methodName,userContext) ;

		try
		{
			 List<String> retval = PortalMetadataFactory.shareToLocationList(getPortalProfile());
			 // Sorts the returned list in place by natural String order, which is case-sensitive,
			 // so upper-case names come before lower-case ones.
			 Collections.sort(retval);
			return retval;
		}
		catch(MdException e) 
		{
			throw new RemoteException(e.getMessage(), e);           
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
		return getFlexSessionHelper().getUserContext();
	}

	/**
     * Returns portal profile
     */
	private PortalProfileInterface getPortalProfile() throws RemoteException
	{
		// Resolves the profile from the current Flex session's user context on every call.
		return AuthenticationMetadataFacade.getPortalProfileForUser(getUserContext());
	}

}
