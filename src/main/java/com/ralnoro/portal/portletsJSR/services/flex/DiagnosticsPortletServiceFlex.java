/*
 * Gathers diagnostic data for a portal administration view and runs connectivity probes, returning
 * plain arrays, maps and strings that a remote or HTML client can show directly. Collaborators
 * come from the constructor arguments or, when those are null, from the FlexSessionHelper
 * singleton, and most methods fill the locale lazily from the user context before their first
 * resource lookup. Bean details and the software component map are built once per instance from
 * the Spring application context and metadata searches and then cached in fields, while session
 * lists, server status and software component details are queried fresh on every call. The
 * multicast probe shares result fields between the calling thread and a worker thread. Product
 * names whose URL lookup fails are remembered in a static list read by every instance.
 */
package com.ralnoro.portal.portletsJSR.services.flex;

import com.ralnoro.common.util.FullSearchFilter;
import com.ralnoro.common.util.MethodTimer;
import com.ralnoro.framework.themes.client.ThemeServiceInterface;
import com.ralnoro.metadata.remote.AccessControlEntry;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Permission;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.portal.metadata.omr.PortalMetadataFactory;
import com.ralnoro.portal.metadataOperations.MetadataCommonKeys;
import com.ralnoro.portal.metadataOperations.SearchMetadataFacade;
import com.ralnoro.portal.portlet.toolkit.services.PortletPlatformServices;
import com.ralnoro.portal.portlet.toolkit.session.PortletSessionFacade;
import com.ralnoro.portal.portletsJSR.diagnostics.res.RB;
import com.ralnoro.portal.portletsJSR.flex.util.FlexSessionHelper;
import com.ralnoro.portal.portletsJSR.services.DiagnosticsPortletService;
import com.ralnoro.portal.portletsJSR.services.DiagnosticsTestCreateLocalUserContextService;
import com.ralnoro.portal.portletsJSR.services.dto.BeanDetailDTO;
import com.ralnoro.portal.portletsJSR.services.dto.SoftwareComponentDetailDTO;
import com.ralnoro.preferences.SASFactory;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.Folder;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.Metadata;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.OMRProperty;
import com.ralnoro.services.information.metadata.OMRPropertySet;
import com.ralnoro.services.information.metadata.OMRServer;
import com.ralnoro.services.information.metadata.OMRTCPIPConnection;
import com.ralnoro.services.information.metadata.PersonInterface;
import com.ralnoro.services.information.metadata.SoftwareComponentInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.session.SummaryDataInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authorization.client.AuthorizationHelper;
import com.ralnoro.svcs.authorization.client.AuthorizationService;
import com.ralnoro.svcs.config.client.ApplicationNotFoundException;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.svcs.config.client.SiteConfiguration;
import com.ralnoro.svcs.config.client.UrlGeneratorInterface;
import com.ralnoro.svcs.directives.client.Directive;
import com.ralnoro.svcs.directives.client.DirectiveServiceInterface;
import com.ralnoro.svcs.mail.client.MailServiceInterface;
import com.ralnoro.svcs.server.client.DefinedServerInfo;
import com.ralnoro.svcs.server.client.LaunchedServerInfo;
import com.ralnoro.svcs.server.client.ServerInfo;
import com.ralnoro.svcs.server.client.ServerStatusServiceInterface;
import com.ralnoro.svcs.validation.client.SASProduct;
import com.ralnoro.svcs.validation.client.SASSite;
import com.ralnoro.svcs.validation.client.SystemValidationServiceInterface;
import com.ralnoro.svcs.verification.client.CapabilityVerificationInterface;
import com.ralnoro.text.NLFormats;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.net.ssl.SSLSocketFactory;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.params.HostParams;
import org.apache.commons.httpclient.params.HttpParams;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * <p>
 * Class that implements the interface required by the Diagnostics JSR portlet to retrieve
 * diagnostics data about the SAS System.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class DiagnosticsPortletServiceFlex
	implements DiagnosticsPortletService
{
	static private final long serialVersionUID = 1L;

	// Static, so it is shared by every instance in the class loader: product names whose root URL
	// lookup threw once. Later URL lookups skip them, and so do the license checks in
	// getBeanDetailsList, so one failure hides a product from both kinds of row for the life of
	// the class.
	static private List<String> urlGeneratorProblemNames = new ArrayList<String>();

	// Group name that makes isAdmin return true at once, without the slower permission-metadata
	// checks in amIAnAdmin.
	static final private String ADMINISTRATORS = "SASAdministrators";

	// Cache of software components keyed by product name, filled by getSoftwareComponentMap. An
	// empty map counts as not yet loaded, so a search that finds no qualifying component is
	// repeated on every call.
	private Map<String, SoftwareComponentInterface> _swComponentMap = new HashMap<String, SoftwareComponentInterface>();
	// Cache of bean details keyed by bean name; the TreeMap keeps names sorted for getBeanNames
	// and getAllBeanDetails. As with the component cache, an empty map triggers a full rebuild on
	// the next request.
	private SortedMap<String, BeanDetailDTO> _beanDetailsMap = new TreeMap<String, BeanDetailDTO>();

	// When null, getUserContext falls back to the FlexSessionHelper singleton, so the no-argument
	// constructor still works inside a session the helper can see.
	private UserContextInterface _userContext = null;
	// When null, getApplicationContext asks the FlexSessionHelper singleton instead.
	private ApplicationContext _applicationContext = null;

	private PortletSessionFacade _psf = null;

	// User ids treated as system accounts by isSystemUser. getUsers adds the platform's metadata,
	// secured and publish user ids here before classifying the session list.
	private List<String> systemUsers = new ArrayList<String>();

	// Null until a constructor or setLocale sets it. isAdmin-style queries such as getUsers,
	// getServerStatus, testMulticast and testCreatingLocalUserContexts fill it from the user
	// context on first use, and every resource-bundle lookup in this class reads it.
	private Locale _locale = null;

	//--- Strategy pattern publicly visible interface members -----------
	//
	public DiagnosticsPortletServiceFlex()
	{
	}

	// Supplies every collaborator explicitly, so while these arguments are non-null no method
	// needs the session-helper fallback and the request locale is used as given.
	public DiagnosticsPortletServiceFlex(UserContextInterface userContext,
										 ApplicationContext applicationContext,
										 PortletSessionFacade psf,
										 Locale requestLocale)
	{
		_userContext = userContext;
		_applicationContext = applicationContext;
		_psf = psf;
		_locale = requestLocale;
	}

	// Parses a locale string of the form language or language_country. The argument must be
	// non-null, since indexOf is called on it directly.
	public void setLocale(String incomingLocale)
	{
		Locale locale = null;
		// indexOf greater than zero means an underscore after at least one character: "en_US"
		// gives language en and country US, while "en" or "_US" take the single-argument branch as
		// a whole. Everything after the first underscore becomes the country, so "de_CH_x" gives
		// country CH_x.
		if (incomingLocale.indexOf("_")>0) {
			String firstPart = incomingLocale.substring(0, incomingLocale.indexOf("_"));
			String secondPart = incomingLocale.substring(incomingLocale.indexOf("_")+1);
			locale = new Locale(firstPart, secondPart);
		}
		else {
			locale = new Locale(incomingLocale);
		}
		_locale = locale;
	}

	//--- public constructor for service locator pattern -------------------------
	//
	public DiagnosticsPortletServiceFlex(HttpServletRequest request)
	{
		// Reads the user context and session facade from fixed session attribute names. The locale
		// stays null here and is filled lazily by the methods that need it.
		// getRequiredWebApplicationContext throws IllegalStateException when no root web
		// application context is registered for the servlet context.
		_userContext = (UserContextInterface) request.getSession().getAttribute("sasUserContext_s");
		_applicationContext = WebApplicationContextUtils.getRequiredWebApplicationContext(request.getSession().getServletContext());
		_psf = (PortletSessionFacade) request.getSession().getAttribute("PORTLET_SESSION_FACADE");
	}


	// Interface methods
	//
	public boolean isAdmin()
		throws RemoteException
	{
		// The group check is cheap and runs first; only when no group equals ADMINISTRATORS does
		// amIAnAdmin run the permission-metadata checks.
		boolean hasAdministrators = false;
		UserContextInterface userContext = getUserContext();

		try
		{
			List<String> groups = userContext.getGroups();
			for (Iterator<String> it = groups.iterator(); it.hasNext(); )
			{
				String name = it.next();
				if (ADMINISTRATORS.equals(name))
				{
					hasAdministrators = true;
					break;
				}
			}
			if (!hasAdministrators)
			{
				// Check for Portal Administrator or Content Administrator
				if (amIAnAdmin(userContext))
				{
					hasAdministrators = true;
				}
			}
			return hasAdministrators;
		}
		catch (ServiceException se)
		{
			// A ServiceException from the group lookup is rethrown as RemoteException so callers
			// handle one exception type; amIAnAdmin catches its own failures and simply answers
			// false.
			throw new RemoteException(se.getMessage(), se);
		}
		
	}

	public Object[] getUsers()
		throws RemoteException
	{
		// Same as getUsers(false): plain newline separators in the group column and no HTML
		// placeholders.
		return getUsers(false);
	}
	
	public Object[] getUsers(boolean isViewedThroughHTML)
		throws RemoteException
	{
		// Result holds two String[][] tables of five columns each: index 0 lists ordinary user
		// sessions and index 1 system sessions, both built by makeTable.
		Object[] retval = new Object[2];

		try
		{
			if (_locale == null)
			{
				_locale = getUserContext().getLocale();
			}

			PortletPlatformServices platformServices = getPlatformServices();
			// Each null check guards a platform account that may not be configured; only accounts
			// that are present add their unique id to the systemUsers field consulted by
			// isSystemUser.
			if (platformServices.getMetadataUser() != null)
			{
				this.systemUsers.add(platformServices.getMetadataUser().getUniqueId());
			}
			if (platformServices.getSecuredUser() != null)
			{
				this.systemUsers.add(platformServices.getSecuredUser().getUniqueId());
			}
			if (platformServices.getPublishUser() != null)
			{
				this.systemUsers.add(platformServices.getPublishUser().getUniqueId());
			}
			SessionServiceInterface sessionService =
				platformServices.getLocalSessionService();
			UserContextInterface securedUser =
				platformServices.getSecuredUser();
			// Session summaries are fetched as the secured user, the same context isSystemUser
			// later uses to look up each session's attributes.
			List users = sessionService.getSummaryData(securedUser);

			Map<String, SummaryDataInterface> runtimeUsers =
				new TreeMap<String, SummaryDataInterface>();
			// This local map shadows the systemUsers field: inside the loop, systemUsers.put
			// writes to this map, while isSystemUser still reads the field list of ids.
			Map<String, SummaryDataInterface> systemUsers =
				new TreeMap<String, SummaryDataInterface>();

			int n = 0;
			for (Iterator<SummaryDataInterface> iter = users.iterator(); iter.hasNext(); )
			{
				SummaryDataInterface sd = iter.next();
				String userid = sd.getUniqueId();
				String sessionId = sd.getSessionContextUniqueId();
				if (isSystemUser(sessionService, platformServices.getSecuredUser(), userid, sessionId))
				{
					// The running counter keeps keys unique when one name has several sessions:
					// two sessions of alice at positions 0 and 3 become alice-0 and alice-3
					// instead of one replacing the other. TreeMap orders rows by this string, so
					// alice-10 sorts before alice-2.
					systemUsers.put(sd.getUsername()+"-"+n, sd);
				}
				else
				{
					runtimeUsers.put(sd.getUsername()+"-"+n, sd);
				}
				n++;
			}

			String[][] userTable = makeTable(runtimeUsers, isViewedThroughHTML);
			String[][] systemTable = makeTable(systemUsers, isViewedThroughHTML);

			retval[0] = userTable;
			retval[1] = systemTable;

			
		}
		catch (ServiceException se)
		{
			throw new RemoteException(se.getMessage(), se);
		}

		return retval;
	}

	public String[][] getServerStatus()
		throws RemoteException
	{
		return getServerStatus(false);
	}
	
	// Returns null, not an empty table, when the caller lacks the server administration authority,
	// so callers must tell null apart from zero rows.
	public String[][] getServerStatus(boolean isViewedViaHTML)
		throws RemoteException
	{
		ApplicationContext appContext = getApplicationContext();
		AuthorizationService authService =
			appContext.getBean(AuthorizationService.class);
		AuthorizationHelper authHelper = new AuthorizationHelper(authService);
		if (!authHelper.hasAuthority("PRIV_ADMINISTER_SAS_SERVER"))
		{
			return null;
		}

		try
		{
			if (_locale == null)
			{
				// Locale is filled only after the authority check passes, because the localized
				// placeholders below need it.
				_locale = getUserContext().getLocale();
			}
		}
		catch (ServiceException se)
		{
			throw new RemoteException(se.getMessage(), se);
		}
		ServerStatusServiceInterface serverStatusService =
			(ServerStatusServiceInterface) appContext.getBean("serverStatusService");

		List<DefinedServerInfo> aList = serverStatusService.getDefinedServers();
		// One row per defined server with five columns: logical name, server name, port,
		// comma-joined host list, and a status text built by getStatusString.
		String serverStatus[][] = new String[aList.size()][5];
		int i = 0;
		for (Iterator<DefinedServerInfo> itStatus = aList.iterator(); itStatus.hasNext(); )
		{
			DefinedServerInfo aServer = itStatus.next();
			int serverType = aServer.getType();
			String logicalName = aServer.getLogicalServerName();
			// Missing or blank logical names are replaced by a localized placeholder so the first
			// column always has text.
			if (logicalName == null ||
				logicalName.trim().length() == 0)
			{
				logicalName = RB.getStringResource("undefined.logical.name.txt", _locale);
			}
			serverStatus[i][0] = logicalName;						// logical name
			serverStatus[i][1] = aServer.getName();					// name
			serverStatus[i][2] = aServer.getPort()+"";				// port
			String hosts = "";
			String hostList[] = aServer.getHosts();
			// Hosts are joined with a comma and space, so {"a","b"} gives "a, b"; an empty host
			// array leaves the cell empty.
			for (int count=0; count<hostList.length; count++)
			{
				if (hosts.length() > 0)
				{
					hosts += ", ";
				}
				hosts += hostList[count];
			}
			serverStatus[i][3] = hosts;
			// type 1 is a launched server
			if (serverType == 1)
			{
				try
				{
					// Launched servers report per instance; getStatusString re-queries each
					// LaunchedServerInfo by its instance id to get the details.
					List<LaunchedServerInfo> launchedStatusList = serverStatusService.getLaunchedStatus(aServer.getName());
					serverStatus[i][4] = getStatusString(launchedStatusList, serverStatusService, aServer, isViewedViaHTML);
				}
				catch (RuntimeException re)
				{
					// A runtime failure from the status service does not abort the whole table:
					// the trace is printed and a null list makes getStatusString write the
					// localized unknown-status text for this row only.
					re.printStackTrace();
					serverStatus[i][4] = getStatusString(null, serverStatusService, aServer, isViewedViaHTML);
				}
			}
			else
			{
				try
				{
					List<ServerInfo> statusList = serverStatusService.getStatus(aServer.getName());
					// Other server types report ServerInfo entries directly, which getStatusString
					// formats without further queries.
					serverStatus[i][4] = getStatusString(statusList, serverStatusService, aServer, isViewedViaHTML);
				}
				catch (RuntimeException re)
				{
					re.printStackTrace();
					serverStatus[i][4] = getStatusString(null, serverStatusService, aServer, isViewedViaHTML);
				}
			}

			// For HTML callers, null or blank cells become &nbsp; so the rendered table keeps its
			// cell layout; plain callers get the values unchanged.
			for (int count=0; count<5; count++)
			{
				if (isViewedViaHTML &&
					(serverStatus[i][count] == null ||
					serverStatus[i][count].trim().length() == 0))
				{
					serverStatus[i][count] = "&nbsp;";
				}
			}
			i++;
		}

		return serverStatus;
	}

	public String[] getSoftwareComponentNames()
		throws RemoteException
	{
		// Runs the full metadata search in getSoftwareComponentsDetailsList on every call. Names
		// come back in that list's order, which follows HashMap iteration and is not sorted.
		List<SoftwareComponentDetailDTO> listSW = getSoftwareComponentsDetailsList();
		String[] retval = new String[listSW.size()];
		int i = 0;
		for (Iterator<SoftwareComponentDetailDTO> itSW = listSW.iterator(); itSW.hasNext(); )
		{
			retval[i++] = itSW.next().getSoftwareComponentName();
		}

		return retval;
	}

	public String[] getSoftwareComponentSections(String swName)
		throws RemoteException
	{
		// Looks up the component by exact name, which repeats the full component search; the DTO
		// then supplies its section labels.
		SoftwareComponentDetailDTO aSW_DTO = getSoftwareComponentDTO(swName);
		return aSW_DTO.getSoftwareComponentSections();
	}

	public String[][] getSoftwareComponentDetails(String swName, String sectionName)
		throws RemoteException
	{
		// The section name selects which group of name and value rows the DTO returns, using
		// labels such as those produced by getPropertySets, getDirectives and getTCPIPConnections.
		SoftwareComponentDetailDTO aSW_DTO = getSoftwareComponentDTO(swName);
		return aSW_DTO.getLowestDetail(sectionName);
	}

	public Map<String, String[][]> getAllBeanDetails()
		throws RemoteException
	{
		// Names and details both come from the cached bean map, so the expensive context scan runs
		// at most once per instance unless it produced nothing.
		String[] beanNames = getBeanNames();
		// A TreeMap keeps the returned bean names in sorted order for the client.
		Map<String, String[][]> retval = new TreeMap<String, String[][]>();
		for (int i=0; i<beanNames.length; i++)
		{
			String beanName = beanNames[i];
			String[][] details = getBeanDetails(beanName);
			retval.put(beanName, details);
		}

		return retval;
	}

	public Object[] checkProductInformation(String prodNumStr)
		throws RemoteException
	{
		List<String> retval = new ArrayList<String>();
		ApplicationContext appContext = getApplicationContext();
		SystemValidationServiceInterface systemValidationService =
			(SystemValidationServiceInterface) appContext.getBean("systemValidationService");

		// Expects entries in the getProdNums format: characters 7 to 9 are the three-digit product
		// number, so an entry starting "PRODNUM042 " yields "042". Strings shorter than ten
		// characters throw StringIndexOutOfBoundsException before any service call.
		String prodNum = prodNumStr.substring(7,10);
		SASProduct prod = systemValidationService.getProductInformation(prodNum);
		String licensed = (prod.isLicensed())? RB.getStringResource("product.licensed.txt", _locale) :
											   RB.getStringResource("product.notlicensed.txt", _locale);
		String prodName = prod.getName();
		// The expiry date is formatted with the JVM default locale's date style, not with _locale.
		DateFormat df = DateFormat.getDateInstance();

		// Result order is fixed: product name, license text, then expiry date or the localized
		// not-applicable text, as a three-element Object array.
		retval.add(prodName);
		retval.add(licensed);

		if (prod.isLicensed())
		{
			retval.add(df.format(prod.getExpireDate()));
		}
		else
		{
			retval.add(RB.getStringResource("product.expiration.na.txt", _locale));
		}

		return retval.toArray();
	}

	public Object[] getProdNums()
		throws RemoteException
	{
		// A fixed list rebuilt on each call. Every entry starts with PRODNUM and a three-digit
		// number at characters 7 to 9, which checkProductInformation extracts, followed by a
		// display name; gaps in the numbering separate groups of entries.
		List<String> prodNums = new ArrayList<String>();
		prodNums.add("PRODNUM000  Base SAS");
		prodNums.add("PRODNUM001 SAS/STAT");
		prodNums.add("PRODNUM002 SAS/GRAPH");
		prodNums.add("PRODNUM003 SAS/ETS");
		prodNums.add("PRODNUM004 SAS/FSP");
		prodNums.add("PRODNUM005 SAS/OR");
		prodNums.add("PRODNUM006 SAS/AF");
		prodNums.add("PRODNUM007 SAS/IML");
		prodNums.add("PRODNUM008 SAS/QC");
		prodNums.add("PRODNUM009 SAS/PUB");
		prodNums.add("PRODNUM010 SAS/SHARE");
		prodNums.add("PRODNUM011 SAS/CALC");
		prodNums.add("PRODNUM012 SAS/LAB");
		prodNums.add("PRODNUM013 SAS/ASSIST");
		prodNums.add("PRODNUM014 SAS/TRADER");
		prodNums.add("PRODNUM015 SAS/CONNECT");
		prodNums.add("PRODNUM016 SAS/TOOLKIT");
		prodNums.add("PRODNUM017 SAS/ENGLISH");
		prodNums.add("PRODNUM018 SAS/INSIGHT");
		prodNums.add("PRODNUM019 SAS/PH-Clinical");
		prodNums.add("PRODNUM020 SAS/PH-Kinetics");
		prodNums.add("PRODNUM021 SAS/CPE");
		prodNums.add("PRODNUM022 SAS/CPE STARTER SET");
		prodNums.add("PRODNUM023 SAS/DMI");
		prodNums.add("PRODNUM024 SAS/NVISION");
		prodNums.add("PRODNUM025 SAS/EIS");
		prodNums.add("PRODNUM026 SAS/LOOK");
		prodNums.add("PRODNUM027 SAS/IMAGE");
		prodNums.add("PRODNUM028 SAS/GIS");
		prodNums.add("PRODNUM029 UNIX Database Access");
		prodNums.add("PRODNUM030 SAS/SESSION (SAS-to-CICS interface)");
		prodNums.add("PRODNUM031 SAS/GEO");
		prodNums.add("PRODNUM032 SAS/SPECTRAVIEW");
		prodNums.add("PRODNUM033 SAS/VIDEO");
		prodNums.add("PRODNUM034 RCO (Run-Time Version)");
		prodNums.add("PRODNUM035 SAS/SHARE*NET");
		prodNums.add("PRODNUM036 SAS Research Application (Europe RA Product)");
		prodNums.add("PRODNUM037 SAS Neural Network App");
		prodNums.add("PRODNUM038 SAS/Finance");
		prodNums.add("PRODNUM039 HR Vision");
		prodNums.add("PRODNUM040 SAS Interface to AS/400 (BI400 - Europe)");
		prodNums.add("PRODNUM041 SAS/Warehouse Administrator");
		prodNums.add("PRODNUM042 SPDS Software");
		prodNums.add("PRODNUM043 SAS Risk Management - Portfolio Vision");
		prodNums.add("PRODNUM044 CFO Vision Dev Kit");
		prodNums.add("PRODNUM045 SAS/MDDB  Server");
		prodNums.add("PRODNUM046 PRODCOMPVISION /*** dead slot ***/");
		prodNums.add("PRODNUM047 CFO BUDGET VISION");
		prodNums.add("PRODNUM048 Biconcorde");
		prodNums.add("PRODNUM049 Binavigator");
		prodNums.add("PRODNUM050 Enterprise Miner Client - Data Mining");
		prodNums.add("PRODNUM051 SAS IT Service Vision Client");
		prodNums.add("PRODNUM052 SAS IT Service Vision Server");
		prodNums.add("PRODNUM053 Enterprise Reporter SAS Ed.");
		prodNums.add("PRODNUM054 SAS/Intrnet");
		prodNums.add("PRODNUM055 MBA Software");
		prodNums.add("PRODNUM056 SAS IT Charge Management");
		prodNums.add("PRODNUM057 Single user Risk Dimensions ");
		prodNums.add("PRODNUM058 Multi-User Risk Dimensions--Enterprise Solution");
		prodNums.add("PRODNUM059 External function linking system");
		prodNums.add("PRODNUM060 Pricing Function Library 1");
		prodNums.add("PRODNUM061 Pricing Function Library 2");
		prodNums.add("PRODNUM062 Real time data feed 1");
		prodNums.add("PRODNUM063 Real time data feed 2");
		prodNums.add("PRODNUM064 Real time data feed 3");
		prodNums.add("PRODNUM065 Valri Product Compat");
		prodNums.add("PRODNUM066 Fagan Slot 1");
		prodNums.add("PRODNUM067 Fagan Slot 2");
		prodNums.add("PRODNUM068 Fagan Slot 3");
		prodNums.add("PRODNUM069 Fagan Slot 4");
		prodNums.add("PRODNUM070 MDDB Server common products");
		prodNums.add("PRODNUM071 SAS/Secure 56-bit (International)");
		prodNums.add("PRODNUM072 SAS ONLINETUTOR");
		prodNums.add("PRODNUM073 CLINWARE");
		prodNums.add("PRODNUM074 Analyst");
		prodNums.add("PRODNUM075 SAS IntegrationTechnologies");
		prodNums.add("PRODNUM076 Int Tech Client");
		prodNums.add("PRODNUM077 ADX");
		prodNums.add("PRODNUM078 HR Vision Limits");
		prodNums.add("PRODNUM079 PH.STUDY Definer");
		prodNums.add("PRODNUM080 PH.DOCUMENTER");
		prodNums.add("PRODNUM081 PH.METABUILDER");
		prodNums.add("PRODNUM082 PH.DATABUILDER");
		prodNums.add("PRODNUM083 PH.DOCLINKER");
		prodNums.add("PRODNUM084 PH.Autoload Manager");
		prodNums.add("PRODNUM085 PH.SiteManager");
		prodNums.add("PRODNUM086 PH.DirectBrowse");
		prodNums.add("PRODNUM087 PH.Interface to Oracle/Clinical");
		prodNums.add("PRODNUM088 PH.Interface to ClinTrial");
		prodNums.add("PRODNUM089 PH.EngineBuilder");
		prodNums.add("PRODNUM090 PH.Dictionary");
		prodNums.add("PRODNUM091 PH.Reserved6");
		prodNums.add("PRODNUM092 PH.Reserved7");
		prodNums.add("PRODNUM093 PH.Reserved8");
		prodNums.add("PRODNUM094 SECURE DOM SAS/Secure 168-bit");
		prodNums.add("PRODNUM095 SECURE WIN SAS/Secure Windows");
		prodNums.add("PRODNUM096 AppDev Studio");
		prodNums.add("PRODNUM097 CPE 22 SAS/CPE (Y2K purposes)");
		prodNums.add("PRODNUM098 ENTERPRISE Scorecard");
		prodNums.add("PRODNUM099 Procurement Vision");
		prodNums.add("PRODNUM100 OnlineTutor: Data Warehouse");
		prodNums.add("PRODNUM101 WebEIS");
		prodNums.add("PRODNUM102 EM Server");
		prodNums.add("PRODNUM103 EM Thin Client");
		prodNums.add("PRODNUM104 Student's Edition");
		prodNums.add("PRODNUM105 Student's Edition - Expanded");
		prodNums.add("PRODNUM106 Enterprise Miner for Genomics");
		prodNums.add("PRODNUM106 SAS Credit Scoring");
		prodNums.add("PRODNUM107 Enterprise Miner for Text");
		prodNums.add("PRODNUM108 ITSV WebHound");
		prodNums.add("PRODNUM109 CSCORE Processing");
		prodNums.add("PRODNUM110 Unused OLAP slot");
		prodNums.add("PRODNUM111 Enterprise Miner with C*Score");
		prodNums.add("PRODNUM112 Intrinsic product");
		prodNums.add("PRODNUM113 Enterprise Miner for Forecasting");
		prodNums.add("PRODNUM114 Obsolete Data Quality Server");
		prodNums.add("PRODNUM115 SAS/Direct for EMC Sym");
		prodNums.add("PRODNUM116 SAS/HPF");
		prodNums.add("PRODNUM117 SAS/Genetics");
		prodNums.add("PRODNUM118 Process Intelligence");
		prodNums.add("PRODNUM119 Enterprise Guide");
		prodNums.add("PRODNUM120 Data Quality-Cleanse International");
		prodNums.add("PRODNUM121 Research Data Management");
		prodNums.add("PRODNUM122 IRP");
		prodNums.add("PRODNUM123 SAS Bridge for ESRI");
		prodNums.add("PRODNUM124 IT Security Management");
		prodNums.add("PRODNUM125 SAS Demand Intelligence for Retail");
		prodNums.add("PRODNUM126 SAS Demand Intelligence for CPG");
		prodNums.add("PRODNUM127 SAS Demand Planning");
		prodNums.add("PRODNUM128 SAS/TUTOR CBT101");
		prodNums.add("PRODNUM129 SAS/TUTOR CBT102");
		prodNums.add("PRODNUM130 SAS/TUTOR CBT103");
		prodNums.add("PRODNUM131 SAS/TUTOR CBT104");
		prodNums.add("PRODNUM132 SAS/TUTOR CBT105");
		prodNums.add("PRODNUM133 SAS/TUTOR CBT106");
		prodNums.add("PRODNUM134 INTROALG Introductory Algebra");
		prodNums.add("PRODNUM135 SAS Price Optimization");
		prodNums.add("PRODNUM136 Supply Chain Initiative Slot 1");
		prodNums.add("PRODNUM137 Supply Chain Initiative Slot 2");
		prodNums.add("PRODNUM138 Supply Chain Initiative Slot 3");
		prodNums.add("PRODNUM139 Supply Chain Initiative Slot 4");
		prodNums.add("PRODNUM140 Supply Chain Initiative Slot 5");
		prodNums.add("PRODNUM141 Supply Chain Initiative Slot 6");
		prodNums.add("PRODNUM142 Supply Chain Initiative Slot 7");
		prodNums.add("PRODNUM143 Supply Chain Initiative Slot 8");
		prodNums.add("PRODNUM144 Supply Chain Initiative Slot 9");
		prodNums.add("PRODNUM145 Supply Chain Initiative Slot 10");
		prodNums.add("PRODNUM146 SAS Scalable Performance Data Engine");
		prodNums.add("PRODNUM147 SAS Value Chain Analytics Enterprise");
		prodNums.add("PRODNUM148 SAS Inventory Planning");
		prodNums.add("PRODNUM149 SAS Query and Reporting Services");
		prodNums.add("PRODNUM150 SAS Interaction Management");
		prodNums.add("PRODNUM151 SAS IT Server-Level Management");
		prodNums.add("PRODNUM152 SAS Marketing Optimization Stand-Alone");
		prodNums.add("PRODNUM154 BIS-CRM Segmentation");
		prodNums.add("PRODNUM155 BIS-CRM Cross Sale/Up Sale");
		prodNums.add("PRODNUM156 BIS-CRM Retention");
		prodNums.add("PRODNUM157 Risk Dimensions Product 2 (VaR Server)");
		prodNums.add("PRODNUM158 Risk Dimensions Product 3 (Monitor)");
		prodNums.add("PRODNUM159 Risk Dimensions Product 4 (Credit Bank Server)");
		prodNums.add("PRODNUM160 Risk Dimensions Product 5 (Monitor Assessment)");
		prodNums.add("PRODNUM161 Risk Dimensions Product 6 (Monitor LossData)");
		prodNums.add("PRODNUM162 SAS Marketing Automation for Banking");
		prodNums.add("PRODNUM163 ITRM Adapter");
		prodNums.add("PRODNUM164 SAS/OR Optimization");
		prodNums.add("PRODNUM165 SAS/OR Project and Resource Scheduling");
		prodNums.add("PRODNUM166 SAS/OR Interactive Visualization and Simulation");
		prodNums.add("PRODNUM167 SAS/OR Local Search Optimization");
		prodNums.add("PRODNUM168 SAS Bulk Email Server");
		prodNums.add("PRODNUM169 SAS e-data ETL");
		prodNums.add("PRODNUM170 SAS Marketing Automation-Server");
		prodNums.add("PRODNUM171 SAS Solutions Server Components");
		prodNums.add("PRODNUM172 SAS Web Analytics Server");
		prodNums.add("PRODNUM173 SAS Oprisk Monitor Key Risk Indicators");
		prodNums.add("PRODNUM174 SAS Data Surveyor for Clickstream Data Server Components");
		prodNums.add("PRODNUM175 SAS Value Chain Analytics-BusSvr");
		prodNums.add("PRODNUM176 SAS Anti-Money Laundering DM Server");
		prodNums.add("PRODNUM176 IPP_LAST");

		prodNums.add("PRODNUM192 SAS/ACCESS DB2");
		prodNums.add("PRODNUM193 SAS/ACCESS SQL/DS");
		prodNums.add("PRODNUM194 SAS/ACCESS ORACLE");
		prodNums.add("PRODNUM195 SAS/ACCESS ORACLE RDB");
		prodNums.add("PRODNUM196 SAS/ACCESS OS/2 Dat Base Manager");
		prodNums.add("PRODNUM197 SAS/ACCESS System 2000");
		prodNums.add("PRODNUM198 SAS/ACCESS ADABAS");
		prodNums.add("PRODNUM199 SAS/ACCESS Datacom/DB");
		prodNums.add("PRODNUM200 SAS/ACCESS IMS-DL/I");
		prodNums.add("PRODNUM201 SAS/ACCESS CA-IDMS");
		prodNums.add("PRODNUM202 SAS/ACCESS INGRES");
		prodNums.add("PRODNUM203 SAS/ACCESS PRIME/INFORMATION");
		prodNums.add("PRODNUM204 SAS/ACCESS SYBASE  ");
		prodNums.add("PRODNUM205 GCOS7");
		prodNums.add("PRODNUM206 GCOS8");
		prodNums.add("PRODNUM207 SAS/ACCESS AS/400");
		prodNums.add("PRODNUM208 SAS/ACCESS PC File Formats");
		prodNums.add("PRODNUM209 SAS/ACCESS ODBC");
		prodNums.add("PRODNUM210 SAS/ACCESS INFORMIX");
		prodNums.add("PRODNUM211 SAS/ACCESS RDBII");
		prodNums.add("PRODNUM212 SAS/ACCESS CXAL");
		prodNums.add("PRODNUM213 SAS/ACCESS NAVG");
		prodNums.add("PRODNUM214 SAS/ACCESS DB2 CS");
		prodNums.add("PRODNUM215 SAS/ACCESS TO OLE DB");
		prodNums.add("PRODNUM216 SAS/ACCESS R/3");
		prodNums.add("PRODNUM217 SAS/ACCESS BAAN");
		prodNums.add("PRODNUM218 SAS/ACCESS PeopleSoft");
		prodNums.add("PRODNUM219 SAS/ACCESS Teradata");
		prodNums.add("PRODNUM220 SAS/ACCESS XML");
		prodNums.add("PRODNUM221 SAS/ACCESS to SAP BW");
		prodNums.add("PRODNUM222 SAS/ACCESS MS SQL Server");
		prodNums.add("PRODNUM223 SAS/ACCESS Oracle Applications");
		prodNums.add("PRODNUM224 SAS/ACCESS Interface to Bloomberg");
		prodNums.add("PRODNUM225 SAS/ACCESS Intface MYSQL");

		prodNums.add("PRODNUM256 DQS - dfPower - Base");
		prodNums.add("PRODNUM257 DQS - Quality Knowledge Base Locale for English (US)");
		prodNums.add("PRODNUM258 DQS - Quality Knowledge Base Locale for English (UK)");
		prodNums.add("PRODNUM259 DQS - Quality Knowledge Base Locale for English (Canada)");
		prodNums.add("PRODNUM260 DQS - Quality Knowledge Base Locale for English (Australia)");
		prodNums.add("PRODNUM261 DQS - Quality Knowledge Base Locale for English (New Zealand)");
		prodNums.add("PRODNUM262 DQS - Quality Knowledge Base Locale for English (Ireland)");
		prodNums.add("PRODNUM263 DQS - Quality Knowledge Base Locale for English (Singapore)");
		prodNums.add("PRODNUM264 DQS - Quality Knowledge Base Locale for English (Hong Kong)");
		prodNums.add("PRODNUM265 DQS - Quality Knowledge Base Locale for English (Malaysia)");
		prodNums.add("PRODNUM266 DQS - Quality Knowledge Base Locale for English (South Africa)");
		prodNums.add("PRODNUM267 DQS - Quality Knowledge Base Locale for English (Switzerland)");
		prodNums.add("PRODNUM268 DQS - dfPower - Verify");
		prodNums.add("PRODNUM269 DQS - Quality Knowledge Base Locale for French (France)");
		prodNums.add("PRODNUM270 DQS - Quality Knowledge Base Locale for French (Canada)");
		prodNums.add("PRODNUM271 DQS - Quality Knowledge Base Locale for French (Switzerland)");
		prodNums.add("PRODNUM272 DQS - dfPower Explorer");
		prodNums.add("PRODNUM273 DQS - Quality Knowledge Base Locale for German (Germany)");
		prodNums.add("PRODNUM274 DQS - Quality Knowledge Base Locale for German (Austria)");
		prodNums.add("PRODNUM275 DQS - Quality Knowledge Base Locale for German (Switzerland)");
		prodNums.add("PRODNUM276 DQS - dfIntelliServer");
		prodNums.add("PRODNUM277 DQS - Quality Knowledge Base Locale for Italian (Italy)");
		prodNums.add("PRODNUM278 DQS - Quality Knowledge Base Locale for Italian (Switzerland)nonISO:vulgarity");
		prodNums.add("PRODNUM279 DF CDI Solution");
		prodNums.add("PRODNUM280 DQS - Quality Knowledge Base Locale for Dutch (Netherlands)");
		prodNums.add("PRODNUM281 DQS - Quality Knowledge Base Locale for Dutch (South Africa)");
		prodNums.add("PRODNUM282 DQS - DF Watch List Accelerator");
		prodNums.add("PRODNUM283 DQS - Quality Knowledge Base Locale for Danish (Denmark)");
		prodNums.add("PRODNUM284 DQS - DF Product Data QUality Accelerator");
		prodNums.add("PRODNUM285 DQS - Quality Knowledge Base Locale for Spanish (Spain)");
		prodNums.add("PRODNUM286 DQS - Quality Knowledge Base Locale for Spanish (Mexico)");
		prodNums.add("PRODNUM287 DQS - DF - PDM Solution");
		prodNums.add("PRODNUM288 DQS - Quality Knowledge Base Locale for Portuguese (Portugal)");
		prodNums.add("PRODNUM289 DQS - Quality Knowledge Base Locale for Portuguese (Brazil)");
		prodNums.add("PRODNUM290 DQS - DF Customer Data Quality Assessment");
		prodNums.add("PRODNUM291 DQS - Quality Knowledge Base Locale for Afrikaans (South Africa)");
		prodNums.add("PRODNUM292 DQS - US Residential Delivery Indicator");
		prodNums.add("PRODNUM293 DQS - Quality Knowledge Base Locale for All Languages");
		prodNums.add("PRODNUM294 DQS - Quality Knowledge Base Locale for English (Bahamas)");
		prodNums.add("PRODNUM295 DQS - Quality Knowledge Base Locale for English (Belize)");
		prodNums.add("PRODNUM296 DQS - Quality Knowledge Base Locale for English (Bermuda)");
		prodNums.add("PRODNUM297 DQS - Quality Knowledge Base Locale for English (British Virgin Islands)");
		prodNums.add("PRODNUM298 DQS - Quality Knowledge Base Locale for English (U.S. Virgin Islands)");
		prodNums.add("PRODNUM299 DQS - DF Customer Data Monitoring/Control");
		prodNums.add("PRODNUM300 DQS - Quality Knowledge Base Locale for Norwegian (Norway)");
		prodNums.add("PRODNUM301 DQS - US Delivery Point Validation");
		prodNums.add("PRODNUM302 DQS - Quality Knowledge Base Locale for Swedish (Sweden) ");
		prodNums.add("PRODNUM303 Text Miner for Danish");
		prodNums.add("PRODNUM304 Text Miner for Dutch");
		prodNums.add("PRODNUM305 Text Miner for Finnish");
		prodNums.add("PRODNUM306 Text Miner for French");
		prodNums.add("PRODNUM307 Text Miner for German");
		prodNums.add("PRODNUM308 Text Miner for Italian");
		prodNums.add("PRODNUM309 Text Miner for Portuguese");
		prodNums.add("PRODNUM310 Text Miner for Spanish");
		prodNums.add("PRODNUM311 Text Miner for Swedish");
		prodNums.add("PRODNUM312 Text Miner for Polish");
		prodNums.add("PRODNUM313 Text Miner for Simplified Chinese");
		prodNums.add("PRODNUM314 Text Miner for Traditional Chinese");
		prodNums.add("PRODNUM315 Text Miner for Japanese");
		prodNums.add("PRODNUM316 Text Miner for Polish");
		prodNums.add("PRODNUM317 Text Miner for Arabic");
		prodNums.add("PRODNUM318 Text Miner for Russian");
		prodNums.add("PRODNUM319 Text Miner for Korean");
		prodNums.add("PRODNUM320 DQS - Quality Knowledge Base Locale for English (Philippines)");
		prodNums.add("PRODNUM321 DQS - Quality Knowledge Base Locale for Spanish (Argentina)");
		prodNums.add("PRODNUM322 DQS - Quality Knowledge Base Locale for Spanish (Belize)");
		prodNums.add("PRODNUM323 DQS - Quality Knowledge Base Locale for Spanish (Costa Rica)");
		prodNums.add("PRODNUM324 DQS - Quality Knowledge Base Locale for Spanish (Guatemala)");
		prodNums.add("PRODNUM325 DQS - Quality Knowledge Base Locale for Spanish (Honduras)");
		prodNums.add("PRODNUM326 DQS - Quality Knowledge Base Locale for Spanish (Nicaragua)");
		prodNums.add("PRODNUM327 DQS - Quality Knowledge Base Locale for Spanish (Panama)");
		prodNums.add("PRODNUM328 DQS - Quality Knowledge Base Locale for Spanish (El Salvador)");
		prodNums.add("PRODNUM329 DQS - Quality Knowledge Base Locale for US LACS -Link");
		prodNums.add("PRODNUM330 DQS - Quality Knowledge Base Locale for US Geocoding (TANA zip+6)");
		prodNums.add("PRODNUM331 DQS - Quality Knowledge Base Locale for US Geocoding (TANA zip+4)");
		prodNums.add("PRODNUM332 DQS - Quality Knowledge Base Locale for Czech (Cxech Republic)");
		prodNums.add("PRODNUM333 DQS -  Q Knowledge Base for Contact Information");
		prodNums.add("PRODNUM334 DQS - Quality Knowledge Base Locale for Greek (Greece)");
		prodNums.add("PRODNUM335 DQS - Quality Knowledge Base for Watch List Compliance");
		prodNums.add("PRODNUM336 DQS - Quality Knowledge Base Locale for Finnish (Finland)");
		prodNums.add("PRODNUM337 DQS - Quality Knowledge Base for General Compliance");
		prodNums.add("PRODNUM338 DQS - Quality Knowledge Base Locale for Irish (Ireland)");
		prodNums.add("PRODNUM339 DQS - Quality Knowledge Base for Insurance Fraud");
		prodNums.add("PRODNUM340 DQS - Quality Knowledge Base Locale for Croatian (Croatia)");
		prodNums.add("PRODNUM341 DQS - Quality Knowledge Base for General Fraud");
		prodNums.add("PRODNUM342 DQS - Quality Knowledge Base Locale for Hungarian (Hungary)");
		prodNums.add("PRODNUM343 DQS - Quality Knowledge Base for Business Data");
		prodNums.add("PRODNUM344 DQS - Quality Knowledge Base Locale for Polish (Poland) legacy/ISO name");
		prodNums.add("PRODNUM345 DQS - Quality Knowledge Base for Product Data");
		prodNums.add("PRODNUM346 DQS - Quality Knowledge Base Locale for Romanian (Romania)");
		prodNums.add("PRODNUM347 DQS - Quality Knowledge Base for Customer Data");
		prodNums.add("PRODNUM348 DQS - Quality Knowledge Base Locale for Serbo-Croatian(Bosnia and Herzegowina");
		prodNums.add("PRODNUM349 DQS - Quality Knowledge Base for Supplier Rationalization");
		prodNums.add("PRODNUM350 DQS - Quality Knowledge Base Locale for Slovak (Slovakia)");
		prodNums.add("PRODNUM351 DQS - Quality Knowledge Base for Master/Patient Index");
		prodNums.add("PRODNUM352 DQS - Quality Knowledge Base Locale for Slovenian (Slovenia)");
		prodNums.add("PRODNUM353 DQS - Quality Knowledge Base for Commodity Coding");
		prodNums.add("PRODNUM354 DQS - Quality Knowledge Base Locale for Albanian (Albania)");
		prodNums.add("PRODNUM355 DQS - Quality Knowledge Base Locale for Arabic (United Arab Emirates)");
		prodNums.add("PRODNUM356 DQS - Quality Knowledge Base Locale for Serbian (Serbia and Montenegro)");
		prodNums.add("PRODNUM357 DQS - Quality Knowledge Base Locale for Arabic (Egypt)");
		prodNums.add("PRODNUM358 DQS - Quality Knowledge Base Locale for Spanish (Peru)");
		prodNums.add("PRODNUM359 DQS - Quality Knowledge Base Locale for French (Belgium)");
		prodNums.add("PRODNUM360 DQS - Quality Knowledge Base Locale for Hebrew (Israel)");
		prodNums.add("PRODNUM361 DQS - Quality Knowledge Base Locale for Japanese (Japan)");
		prodNums.add("PRODNUM362 DQS - Quality Knowledge Base Locale for Kazakh (Kazakhstan)");
		prodNums.add("PRODNUM363 DQS - Quality Knowledge Base Locale for Korean (South Korea)");
		prodNums.add("PRODNUM364 DQS - Quality Knowledge Base Locale for Malay (Malaysia)");
		prodNums.add("PRODNUM365 DQS - Quality Knowledge Base Locale for Dutch (Belgium)");
		prodNums.add("PRODNUM366 DQS - Quality Knowledge Base Locale for Russian (Belarus)");
		prodNums.add("PRODNUM367 DQS - Quality Knowledge Base Locale for Russian (Kazakhstan)");
		prodNums.add("PRODNUM368 DQS - Quality Knowledge Base Locale for Russian (Russia)");
		prodNums.add("PRODNUM369 DQS - Quality Knowledge Base Locale for Turkish (Turkey)");
		prodNums.add("PRODNUM370 DQS - Quality Knowledge Base Locale for Ukrainian (Ukraine))");
		prodNums.add("PRODNUM371 DQS - Quality Knowledge Base Locale for Xhosa (South Africa)");
		prodNums.add("PRODNUM372 DQS - Quality Knowledge Base Locale for Chinese (China)");
		prodNums.add("PRODNUM373 DQS - Quality Knowledge Base Locale for Chinese (Hong Kong)");
		prodNums.add("PRODNUM374 DQS - Quality Knowledge Base Locale for Chinese (Taiwan)");
		prodNums.add("PRODNUM375 DQS - Quality Knowledge Base Locale for Traditional Chinese (Taiwan)");
		prodNums.add("PRODNUM376 DQS - Quality Knowledge Base Locale for Zulu (South Africa)");
		prodNums.add("PRODNUM377 DQS - Address Verification - QAS");
		prodNums.add("PRODNUM378 DQS - dfPower Profile");
		prodNums.add("PRODNUM379 DQS - dfPower Monitor");
		prodNums.add("PRODNUM380 DQS - dfPower Customize");
		prodNums.add("PRODNUM381 DQS - DF Integration Server - Enterprise");
		prodNums.add("PRODNUM382 DQS - DF Integration Server - Standard");
		prodNums.add("PRODNUM383 DQS - DF Integration Server - SAS");
		prodNums.add("PRODNUM384 DQS - DF Customer Data Improvement Acceler");
		prodNums.add("PRODNUM385 DQS - Quality Knowledge Base Locale for Thai (Thailand)");
		prodNums.add("PRODNUM386 DQS - Quality Knowledge Base Locale for Greek (Cyprus)");
		prodNums.add("PRODNUM387 DQS - Quality Knowledge Base Locale for English (India)");
		prodNums.add("PRODNUM388 DQS -  Canadian Address Verification");
		prodNums.add("PRODNUM389 DQS - US Geocoding");
		prodNums.add("PRODNUM390 DQS - Canadian Geocoding");
		prodNums.add("PRODNUM391 DQS - North America PhonePlus");
		prodNums.add("PRODNUM392 DQS - US Address Verification");
		prodNums.add("PRODNUM393 DQS - dfPower Quality");

		prodNums.add("PRODNUM400 RiskAdvisory BookRunner");
		prodNums.add("PRODNUM401 RiskAdvisory TradeBlotter ");

		prodNums.add("PRODNUM420 SAS Activity-Based Management Adapter for SAS R/3");
		prodNums.add("PRODNUM421 SAS IT Management Adapter for SAP R/3");
		prodNums.add("PRODNUM422 Demand Intelligence common code");
		prodNums.add("PRODNUM423 DI Demand Planning");
		prodNums.add("PRODNUM424 DI Inventory Planning");
		prodNums.add("PRODNUM425 DI Category Pricing");
		prodNums.add("PRODNUM426 DI Clearance Pricing");
		prodNums.add("PRODNUM427 DI Price Planning");
		prodNums.add("PRODNUM428 DI Promotion Planning");
		prodNums.add("PRODNUM429 DI reserved slot");
		prodNums.add("PRODNUM430 Pack Optimization");
		prodNums.add("PRODNUM437 SAS Sourcing Strategy");
		prodNums.add("PRODNUM438 SAS Sourcing Data Quality Server");
		prodNums.add("PRODNUM439 SAS Solution Adapter for SAP");
		prodNums.add("PRODNUM440 SAS Activity-Based Management SAS Server");
		prodNums.add("PRODNUM441 SAS Forecast Studio");
		prodNums.add("PRODNUM442 SAS Forecast Server Mid-Tier");
		prodNums.add("PRODNUM443 SAS Forecast Studio Add-in to Microsoft Office");
		prodNums.add("PRODNUM444 currently unused");
		prodNums.add("PRODNUM445 SAS Money Laundering Detection Server");
		prodNums.add("PRODNUM446 SAS Money Laundering Detection Client");
		prodNums.add("PRODNUM447 SAS Grid Manager Node");
		prodNums.add("PRODNUM448 SAS Enterprise Miner for Desktop");
		prodNums.add("PRODNUM449 SAS WARRANTY ANALYSIS Server");
		prodNums.add("PRODNUM450 SAS Text Miner for Norwegian Bokmal");
		prodNums.add("PRODNUM451 SAS Text Miner for Catalan");
		prodNums.add("PRODNUM452 SAS Text Miner for Croatian");
		prodNums.add("PRODNUM453 SAS Text Miner for Norwegian Nynorsk");
		prodNums.add("PRODNUM454 SAS Text Miner for Persian");
		prodNums.add("PRODNUM455 SAS Text Miner for Serbian");
		prodNums.add("PRODNUM456 SAS Text Miner for Slovak");
		prodNums.add("PRODNUM457 SAS Text Miner for Slovenian");
		prodNums.add("PRODNUM458 SAS Text Miner for Czech");
		prodNums.add("PRODNUM459 SAS Text Miner for Greek");
		prodNums.add("PRODNUM460 SAS Text Miner for Hebrew");
		prodNums.add("PRODNUM461 SAS Text Miner for Hungarian");
		prodNums.add("PRODNUM462 SAS Text Miner for Romanian");
		prodNums.add("PRODNUM463 SAS Text Miner for Thai");
		prodNums.add("PRODNUM464 SAS Text Miner for Turkish");
		prodNums.add("PRODNUM465 SAS Text Miner for Future language");
		prodNums.add("PRODNUM466 SAS Text Miner for Future language");
		prodNums.add("PRODNUM467 SAS Text Miner for Future language");
		prodNums.add("PRODNUM468 SAS Text Miner for Future language");
		prodNums.add("PRODNUM469 SAS Text Miner for Future language");
		prodNums.add("PRODNUM470 SAS Text Miner for Future language");
		prodNums.add("PRODNUM471 SAS Merchandise Solutions Base");
		prodNums.add("PRODNUM472 SAS Clustering");
		prodNums.add("PRODNUM473 SAS Merchandise Financial Planning");
		prodNums.add("PRODNUM474 SAS Merchandise In-Season Management");
		prodNums.add("PRODNUM475 SAS Merchandise Assortment Planning");
		prodNums.add("PRODNUM476 SAS IMPS reserved slot 476");
		prodNums.add("PRODNUM477 SAS IMPS reserved slot 477");
		prodNums.add("PRODNUM478 SAS IMPS reserved slot 478");
		prodNums.add("PRODNUM479 SAS IMPS reserved slot 479");
		prodNums.add("PRODNUM480 SAS Profitability Management Server");
		prodNums.add("PRODNUM481 SAS OR Future Use Slot");
		prodNums.add("PRODNUM482 SAS OR Future Use Slot");
		prodNums.add("PRODNUM483 SAS OR Future Use Slot");
		prodNums.add("PRODNUM484 SAS OR Future Use Slot");
		prodNums.add("PRODNUM485 SAS OR Future Use Slot");
		prodNums.add("PRODNUM486 SAS OR Future Use Slot");
		prodNums.add("PRODNUM487 SAS OR Future Use Slot");
		prodNums.add("PRODNUM488 SAS OR Future Use Slot");
		prodNums.add("PRODNUM489 SAS OR Future Use Slot");
		prodNums.add("PRODNUM490 SAS Metadata Bridge for IBM WebSphere DataStage");
		prodNums.add("PRODNUM491 SAS Metadata Bridges for Business Objects");
		prodNums.add("PRODNUM492 SAS Metadata Bridges for CA");
		prodNums.add("PRODNUM493 SAS Metadata Bridges for Cognos");
		prodNums.add("PRODNUM494 SAS Metadata Bridge for Embarcadero Technologies");
		prodNums.add("PRODNUM495 SAS Metadata Bridge for Hummingbird");
		prodNums.add("PRODNUM496 SAS Metadata Bridge for Hyperion");
		prodNums.add("PRODNUM497 SAS Metadata Bridges for IBM Rational Rose");
		prodNums.add("PRODNUM498 SAS Metadata Bridges for Informatica");
		prodNums.add("PRODNUM499 SAS Metadata Bridge for Knightsbridge Solutions");
		prodNums.add("PRODNUM500 SAS Metadata Bridge for Microsoft Excel");
		prodNums.add("PRODNUM501 SAS Metadata Bridges for Microsoft SQL Server");
		prodNums.add("PRODNUM502 SAS Metadata Bridge for MicroStrategy");
		prodNums.add("PRODNUM503 SAS Metadata Bridge for NCR Teradata MDS");
		prodNums.add("PRODNUM504 SAS Metadata Bridge for Oracle");
		prodNums.add("PRODNUM505 SAS Metadata Bridge for Telelogic");
		prodNums.add("PRODNUM506 SAS Metadata Bridge for ProActivity");
		prodNums.add("PRODNUM507 SAS Metadata Bridge for Select SE");
		prodNums.add("PRODNUM508 SAS Metadata Bridge for Grandite Silverrun RDM");
		prodNums.add("PRODNUM509 SAS Metadata Bridges for General Industry Standards");
		prodNums.add("PRODNUM510 SAS Metadata Bridge for Sybase PowerDesigner");
		prodNums.add("PRODNUM511 SAS Metadata Bridge for Visible IE Advantage");
		prodNums.add("PRODNUM512 SAS Metadata Bridge reserved slot");
		prodNums.add("PRODNUM513 SAS Metadata Bridge reserved slot");
		prodNums.add("PRODNUM514 SAS Metadata Bridge reserved slot");
		prodNums.add("PRODNUM515 SAS Metadata Bridge reserved slot");
		prodNums.add("PRODNUM516 SAS Metadata Bridge reserved slot");
		prodNums.add("PRODNUM517 SAS Metadata Bridge reserved slot");
		prodNums.add("PRODNUM518 SAS Metadata Bridge reserved slot");
		prodNums.add("PRODNUM519 SAS Metadata Bridge reserved slot");
		prodNums.add("PRODNUM520 New alias reserved slot");
		prodNums.add("PRODNUM521 New alias reserved slot");
		prodNums.add("PRODNUM522 New alias reserved slot");
		prodNums.add("PRODNUM523 New alias reserved slot");
		prodNums.add("PRODNUM524 New alias reserved slot");
		prodNums.add("PRODNUM525 New alias reserved slot");
		prodNums.add("PRODNUM526 New alias reserved slot");
		prodNums.add("PRODNUM527 New alias reserved slot");
		prodNums.add("PRODNUM528 New alias reserved slot");
		prodNums.add("PRODNUM529 New alias reserved slot");
		prodNums.add("PRODNUM530 New alias reserved slot");
		prodNums.add("PRODNUM531 SAS Model Manager Server");
		prodNums.add("PRODNUM532 SAS Activity-Based Costing");
		prodNums.add("PRODNUM533 Real Time Decision Manager");
		prodNums.add("PRODNUM534 Marketing Automation Inbound Campaigns");
		prodNums.add("PRODNUM535 SAS Stat Studio");

		prodNums.add("PRODNUM550 SAS/ACCESS to Netezza");
		prodNums.add("PRODNUM551 SAS/ACCESS to HP Neoview");
		prodNums.add("PRODNUM552 SAS/ACCESS");
		prodNums.add("PRODNUM553 SAS/ACCESS");
		prodNums.add("PRODNUM554 SAS/ACCESS");
		prodNums.add("PRODNUM555 SAS/ACCESS");
		prodNums.add("PRODNUM556 SAS/ACCESS");
		prodNums.add("PRODNUM557 SAS/ACCESS");
		prodNums.add("PRODNUM558 SAS/ACCESS");
		prodNums.add("PRODNUM559 SAS/ACCESS");
		prodNums.add("PRODNUM560 SAS/ACCESS");
		prodNums.add("PRODNUM561 SAS/ACCESS");
		prodNums.add("PRODNUM562 SAS/ACCESS");
		prodNums.add("PRODNUM563 SAS/ACCESS");
		prodNums.add("PRODNUM564 SAS/ACCESS");
		prodNums.add("PRODNUM565 SAS/ACCESS");
		prodNums.add("PRODNUM566 SAS/ACCESS");
		prodNums.add("PRODNUM567 SAS/ACCESS");
		prodNums.add("PRODNUM568 SAS/ACCESS");
		prodNums.add("PRODNUM569 SAS/ACCESS");
		prodNums.add("PRODNUM999 Common DBI components");

		return prodNums.toArray();
	}

	public String testSSLConnection(String server, String strPort)
	{
		// Response text and error messages are collected into one string; parse and I/O failures
		// are appended to it rather than thrown.
		StringBuffer retval = new StringBuffer();
		Socket socket=null;
		try
		{
			int port = 0;
			try
			{
				// A bad port string appends the parse message and leaves port at 0, so no
				// connection is attempted; "0" or a negative number returns an empty string.
				port = Integer.parseInt(strPort);
			}
			catch (Exception e)
			{
				retval.append(e.getMessage());
			}
			if (port > 0)
			{
				// The default SSL factory uses the JVM's default SSL context, so the handshake
				// succeeds only for certificates that context trusts; a handshake failure arrives
				// as an IOException and is appended.
				socket=SSLSocketFactory.getDefault().createSocket(server, port);

				// create a writer to send the test message
				Writer out = new OutputStreamWriter(socket.getOutputStream(),"ISO-8859-1");
				// A minimal HTTP/1.1 request with CRLF line endings and a Host header; the empty
				// line ends the headers so the server can respond.
				out.write("GET / HTTP/1.1\r\n");
				out.write("Host: " + server + ":" + port + "\r\n");
				out.write("Agent: SSL-TEST\r\n");
				out.write("\r\n");
				out.flush();

				// read the reply
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),"ISO-8859-1"));
				String line = null;
				// Reads until the server closes the stream. Lines are appended without separators,
				// so a multi-line reply comes back as one run of text.
				while ((line = in.readLine()) != null)
				{
					retval.append(line);
				}
			}
		}
		catch (UnknownHostException uhe)
		{
			retval.append(uhe.getMessage());
		}
		catch (IOException io)
		{
			retval.append(io.getMessage());
		}
		finally
		{
			// Close failures are appended too, so the result can end with a close error message
			// after a complete reply.
			if(socket != null){
				try
				{
					socket.close();
				}
				catch (Exception e)
				{
					retval.append(e.getMessage());
				}
			}
		}

		return retval.toString();
	}

	// Instance variables for multicasting test
	private String _multicastAddress;
	// Port and timeout are copied into fields so the ThreadRunner worker, an inner class, can read
	// them from the enclosing instance.
	private int _multicastPort;
	private int _multicastTimeout;
	// volatile so the worker's write of true is visible to the calling thread when it checks the
	// flag after join returns or times out.
	private volatile boolean _multicastReceived;
	// Shared by both threads; StringBuffer methods are synchronized, so appends from the worker
	// and the caller do not interleave within one call, though the order of lines follows timing.
	private StringBuffer _multicastTestResults = new StringBuffer();

	public String testMulticast(String server, String strPort)
		throws RemoteException
	{
		try
		{
			if (_locale == null)
			{
				_locale = getUserContext().getLocale();
			}
		}
		catch (ServiceException se)
		{
			throw new RemoteException(se.getMessage(), se);
		}
		// Reset on every call so lines from an earlier probe on the same instance are not returned
		// again.
		_multicastTestResults = new StringBuffer();
		_multicastReceived = false;
		// 10000 ms bounds both the join wait and the socket receive timeout, so the caller waits
		// about ten seconds at most when no datagram arrives.
		long delay = 10000;
		_multicastTestResults.append(RB.getStringResource("multicast.processing.txt", _locale)).append("\n");
		int port = 0;
		try
		{
			port = Integer.parseInt(strPort);
		}
		catch (Exception e)
		{
			_multicastTestResults.append( e.getMessage() + "\n");
		}
		// With an unparsable port the result is the processing line plus the parse message, and no
		// worker thread starts.
		if (port > 0)
		{
			_multicastAddress = server;
			_multicastPort = port;
			_multicastTimeout = (int) delay;
			Thread t = new ThreadRunner();
			t.start();
			try
			{
				// join can return on timeout while the worker is still running; only the volatile
				// flag decides success, and lines the worker appends after toString below do not
				// reach this result.
				t.join(delay);
				if (!_multicastReceived)
				{
					_multicastTestResults.append(RB.getStringResource("multicast.failed.timeout.txt", _locale)).append("\n");
				}
				else
				{
					_multicastTestResults.append(RB.getStringResource("multicast.success.txt", _locale)).append("\n");
				}
			}
			catch (InterruptedException e)
			{
				// Interruption of the waiting thread is reported as text instead of being
				// rethrown.
				_multicastTestResults.append(RB.getStringResource("multicast.interrupted.txt", _locale)).append("\n");
			}
		}
		return _multicastTestResults.toString();
	}

	// Worker for testMulticast: joins the multicast group, waits for a single datagram and records
	// the outcome in the enclosing instance's shared fields.
	class ThreadRunner extends Thread
	{
		public void run()
		{
			MulticastSocket socket = null;
			try
			{
				InetAddress group = InetAddress.getByName(_multicastAddress);
				// Binding to the given port and joining the group lets the socket receive
				// datagrams sent to that group and port; setSoTimeout turns a silent network into
				// a SocketTimeoutException after _multicastTimeout ms.
				socket = new MulticastSocket(_multicastPort);
				socket.setSoTimeout(_multicastTimeout);
				socket.joinGroup(group);

				byte[] buf = new byte[1000]; // just in case there is a long message
				DatagramPacket recv = new DatagramPacket(buf, buf.length);
				String msg = RB.getStringResource("multicast.listening.fmt.txt", _locale);
				// The localized listening pattern receives the group address as its first argument
				// and the port as its second.
				_multicastTestResults.append(MessageFormat.format(msg, new String[] {_multicastAddress, _multicastPort + ""})).append("\n");

				// Now, do the actual multicast test
				socket.receive(recv);
				_multicastTestResults.append(RB.getStringResource("multicast.received.txt", _locale)).append("\n");
				// The flag is set only after a datagram arrives; its content is not inspected.
				_multicastReceived = true;
			}
			catch (Exception e)
			{
				// Any failure, including an unknown host, a join error or the receive timeout,
				// appends its message and leaves the flag false.
				_multicastTestResults.append(e.getMessage() + "\n");
				e.printStackTrace();
			}
			finally
			{
				if (socket != null)
				{
					// Closed in every case, whether a packet arrived or not.
					socket.close();
				}
			}
		}
	}

	public String testCreatingLocalUserContexts(String userName, String pwd, String authDomain, String executeTimes)
		throws RemoteException
	{
		try
		{
			if (_locale == null)
			{
				_locale = getUserContext().getLocale();
			}
		}
		catch (ServiceException se)
		{
			throw new RemoteException(se.getMessage(), se);
		}
		// An empty retval means parsing succeeded; a parse failure puts its message here, and the
		// check below then skips the test entirely and returns that message.
		String retval = "";
		int numExecuteTimes = 0;
		try {
			numExecuteTimes = Integer.parseInt(executeTimes);
		} catch (Exception e) {
			retval = e.getMessage();
		}

		if (retval.trim().length() == 0) {
			PortletPlatformServices pps = getPlatformServices();
			UserContextInterface uc = getUserContext();
			// Delegates the repeated user-context creation to a helper built on the platform
			// services and the current user context; its returned text is passed through
			// unchanged.
			DiagnosticsTestCreateLocalUserContextService diagUC =
				new DiagnosticsTestCreateLocalUserContextFlex(pps, uc);
			retval = diagUC.execute(userName, pwd, authDomain, numExecuteTimes, _locale);
		}

		return retval;
	}

	// Protected and Private methods
	//
	private SoftwareComponentDetailDTO getSoftwareComponentDTO(String swName)
		throws RemoteException
	{
		// Linear search by exact, case-sensitive name over a freshly searched list; returns null
		// when no component carries that name.
		List<SoftwareComponentDetailDTO> listSW = getSoftwareComponentsDetailsList();
		SoftwareComponentDetailDTO retval = null;
		for (Iterator<SoftwareComponentDetailDTO> itSW = listSW.iterator(); itSW.hasNext(); )
		{
			SoftwareComponentDetailDTO thisDTO = itSW.next();
			String aSWName = thisDTO.getSoftwareComponentName();
			if (aSWName.equals(swName))
			{
				retval = thisDTO;
				break;
			}
		}
		return retval;
	}

	private SortedMap<String, BeanDetailDTO> getBeanDetailsList()
		throws RemoteException
	{
		// Null or empty both mean not yet built, so a scan that matched no beans is redone on the
		// next call.
		if (_beanDetailsMap == null ||
			_beanDetailsMap.size() == 0)
		{
			UserContextInterface userContext = getUserContext();
			String methodName = "DiagnosticsPortletService.getServiceStatusList";
			// The timer wraps the whole scan and is stopped in the finally block even if a bean
			// lookup throws.
			MethodTimer methodTimer = new MethodTimer(methodName, userContext);
			// Loaded before the scan because both the URL-generator and license branches loop over
			// its product names.
			Map<String, SoftwareComponentInterface> softwareComponentMap = getSoftwareComponentMap(userContext);

			try
			{
				SortedMap<String, BeanDetailDTO> retval = new TreeMap<String, BeanDetailDTO>();
				ApplicationContext appContext = getApplicationContext();
				// Bean names come in definition order, which decides which branch runs first and
				// so whether urlGeneratorProblemNames is already filled when the license branch
				// runs.
				String[] beanNames = appContext.getBeanDefinitionNames();
				for (int i = 0; i < beanNames.length; i++)
				{
					String beanName = beanNames[i];
					BeanDetailDTO beanDTO = new BeanDetailDTO(beanName);

					// getBean instantiates any lazy or prototype bean, so this scan can create
					// beans that had not been in use.
					Object aBean = appContext.getBean(beanName);

					// Branches are tested in order and the first matching type wins, so a bean
					// implementing two of these interfaces is described only by the earlier
					// branch; beans matching none are left out of the map.
					if (aBean instanceof ConfigurationServiceInterface)
					{
						// Get key properties from the site configuration
						SiteConfiguration propSet = ((ConfigurationServiceInterface) aBean).getSiteConfiguration();
						// Only keys with a non-null value become rows; see addPropertyToBean.
						addPropertyToBean(beanDTO, "Metadata.Host", propSet);
						addPropertyToBean(beanDTO, "Email.Charset", propSet);
						addPropertyToBean(beanDTO, "Notifications.EmailType", propSet);
						addPropertyToBean(beanDTO, "Email.Host", propSet);
						addPropertyToBean(beanDTO, "Policy.AllowUserLoginFromWebLogoff", propSet);
						addPropertyToBean(beanDTO, "Notifications.AlertsType", propSet);
						addPropertyToBean(beanDTO, "Email.HTMLFormatFlag", propSet);
						addPropertyToBean(beanDTO, "Metadata.Repository", propSet);
						addPropertyToBean(beanDTO, "Policy.DisplayCustomLogoffMessage", propSet);
						addPropertyToBean(beanDTO, "Format.ShortDate", propSet);
						addPropertyToBean(beanDTO, "Email.AdminEmailAddress", propSet);
						addPropertyToBean(beanDTO, "Policy.DisplayCustomTimeoutMessage", propSet);
						addPropertyToBean(beanDTO, "Format.CurrencyDisplay", propSet);
						addPropertyToBean(beanDTO, "Policy.AllowClientPasswordStorage", propSet);
						addPropertyToBean(beanDTO, "Default.CheckForOMRUpdates", propSet);
						addPropertyToBean(beanDTO, "Format.TimeDate", propSet);
						addPropertyToBean(beanDTO, "Policy.DisplayTimeoutSecurityMessage", propSet);
						addPropertyToBean(beanDTO, "App.ActivateClientSidePooling", propSet);
						addPropertyToBean(beanDTO, "Default.ProfileRefresh", propSet);
						addPropertyToBean(beanDTO, "Format.Time", propSet);
						addPropertyToBean(beanDTO, "Help.DisplayQuickHelp", propSet);
						addPropertyToBean(beanDTO, "Policy.DisplayLogoffSecurityMessage", propSet);
						addPropertyToBean(beanDTO, "Policy.AllowUserLoginFromWebTimeout", propSet);
						addPropertyToBean(beanDTO, "Metadata.Port", propSet);
						addPropertyToBean(beanDTO, "App.ProfileKey", propSet);
						addPropertyToBean(beanDTO, "Locale.DefaultLocale", propSet);
						addPropertyToBean(beanDTO, "Default.Theme", propSet);
						addPropertyToBean(beanDTO, "Email.Port", propSet);
						addPropertyToBean(beanDTO, "Format.LongDate", propSet);
						addPropertyToBean(beanDTO, "Logon.DefaultTarget", propSet);
						addPropertyToBean(beanDTO, "App.ClientSidePoolingAdminID", propSet);
						addPropertyToBean(beanDTO, "Email.DefaultFrom", propSet);

						retval.put(beanDTO.getBeanName(), beanDTO);
					}
					else if (aBean instanceof UrlGeneratorInterface)
					{
						// Get the root URL of each software component
						for (Iterator<String> itProducts = softwareComponentMap.keySet().iterator(); itProducts.hasNext(); )
						{
							String prodName = itProducts.next();
							try {
								addUrlPropertyToBean(beanDTO, prodName, (UrlGeneratorInterface) aBean);
							} catch (ApplicationNotFoundException anf) {}
						}

						retval.put(beanDTO.getBeanName(), beanDTO);
					}
					else if (aBean instanceof ThemeServiceInterface)
					{
						// Get the theme names
						List<String> themeNames = ((ThemeServiceInterface) aBean).getThemeNames();
						// Properties are named by index, Theme[0], Theme[1] and so on, in the
						// order the theme service returns them.
						for (int themeI = 0; themeI < themeNames.size(); themeI++)
						{
							beanDTO.addProperty("Theme[" + themeI + "]", themeNames.get(themeI));
						}

						retval.put(beanDTO.getBeanName(), beanDTO);
					}
					else if (aBean instanceof HttpClient)
					{
						// Get default params
						HttpParams httpParams = HostParams.getDefaultParams();
						String userAgent = (String) httpParams.getParameter("http.useragent");
						String protocolVer = ((HttpVersion) httpParams.getParameter("http.protocol.version")).toString();
						String elementCharSet = (String) httpParams.getParameter("http.protocol.element-charset");
						String contentCharSet = (String) httpParams.getParameter("http.protocol.content-charset");

						beanDTO.addProperty("http.useragent", userAgent);
						beanDTO.addProperty("http.protocol.content-charset", contentCharSet);
						beanDTO.addProperty("http.protocol.version", protocolVer);
						beanDTO.addProperty("http.protocol.element-charset", elementCharSet);

						retval.put(beanDTO.getBeanName(), beanDTO);
					}
					else if (aBean instanceof DirectiveServiceInterface)
					{
						DirectiveServiceInterface directiveSrv = (DirectiveServiceInterface) aBean;

						// Each directive name can map to several Directive objects; each one is
						// added under its own name with its toString text as the value.
						List<String> directiveNames = directiveSrv.getDirectiveNames();
						for (Iterator<String> itDirectives = directiveNames.iterator(); itDirectives.hasNext(); )
						{
							String aName = itDirectives.next();
							List<Directive> aList = directiveSrv.find(aName);
							for (Iterator<Directive> itIndivDirectives = aList.iterator(); itIndivDirectives.hasNext(); )
							{
								Directive aDirective = itIndivDirectives.next();
								beanDTO.addProperty(aDirective.getName(), aDirective.toString());
							}
						}
						retval.put(beanDTO.getBeanName(), beanDTO);
					}
					else if (aBean instanceof MailServiceInterface)
					{
						MailServiceInterface mailSrv = (MailServiceInterface) aBean;
						beanDTO.addProperty(RB.getStringResource("mail.service.bean.name.txt", _locale), mailSrv.toString());
						retval.put(beanDTO.getBeanName(), beanDTO);
					}
					else if (aBean instanceof CapabilityVerificationInterface)
					{
						CapabilityVerificationInterface capabilityVerification = (CapabilityVerificationInterface) aBean;
						// Only the comment-service capability is probed; the result is stored as
						// the text true or false.
						beanDTO.addProperty("CommentServiceCapability", new Boolean(capabilityVerification.verify("CommentServiceCapability")).toString());
						retval.put(beanDTO.getBeanName(), beanDTO);
					}
					else if (aBean instanceof SystemValidationServiceInterface)
					{
						SystemValidationServiceInterface systemValidation = (SystemValidationServiceInterface) aBean;

						// Get site information
						SASSite siteinfo = systemValidation.getSiteInformation();
						beanDTO.addProperty(RB.getStringResource("site.os.txt", _locale), siteinfo.getOperatingSystem());
						beanDTO.addProperty(RB.getStringResource("site.name.txt", _locale), siteinfo.getName());
						beanDTO.addProperty(RB.getStringResource("site.number.txt", _locale), siteinfo.getNumber()+"");
						beanDTO.addProperty(RB.getStringResource("site.grace.period.txt", _locale), siteinfo.getGrace()+"");

						// Get expiration date for base SAS, which should absolutely be there!
						SASProduct sasProduct = systemValidation.getProductInformation("000");
						// The expiry is formatted with the JVM default locale's date-time style.
						Date expireDate = sasProduct.getExpireDate();
						DateFormat df = DateFormat.getDateTimeInstance();
						beanDTO.addProperty(RB.getStringResource("base.sas.expiration.txt", _locale), df.format(expireDate));

						// Loop through all products
						for (Iterator<String> itProducts = softwareComponentMap.keySet().iterator(); itProducts.hasNext(); )
						{
							String prodName = itProducts.next();
							// Names that failed URL lookup are skipped here too; this takes effect
							// only when the URL generator bean was scanned earlier in definition
							// order or on an earlier call.
							if (urlGeneratorProblemNames.contains(prodName)) {
								continue;
							}
							try {
								boolean licensed = systemValidation.check(prodName);
								beanDTO.addProperty(prodName, licensed? RB.getStringResource("product.licensed.txt", _locale) : RB.getStringResource("product.notlicensed.txt", _locale));
							} catch (Throwable e) {}			// nop
						}

						retval.put(beanDTO.getBeanName(), beanDTO);
					}
					else if ((aBean != null) &&
							 (aBean.getClass() != null))
					{
					}
				}

				// Cache the result so that we don't have to do this over and over again
				_beanDetailsMap = retval;
			}
			finally
			{
				// Runs even when a bean or service call throws, so timings are recorded for failed
				// scans as well.
				methodTimer.stopTimer();
			}
		}

		return _beanDetailsMap;
	}

	private String[][] getBeanDetails(String beanName)
		throws RemoteException
	{
		// Converts the DTO's property list into rows of name and value for the client, in the
		// order the DTO stores them.
		BeanDetailDTO aBeanDTO = getBeanDetailDTO(beanName);
		List<String[]> props = aBeanDTO.getProperties();

		String[][] retval = new String[props.size()][2];
		for (int j=0; j<props.size(); j++)
		{
			retval[j] = props.get(j);
		}

		return retval;
	}

	private BeanDetailDTO getBeanDetailDTO(String beanName)
		throws RemoteException
	{
		// Returns null for a name not in the cached map, for example a bean whose type matched no
		// branch.
		Map<String, BeanDetailDTO> beans = getBeanDetailsList();
		BeanDetailDTO retval = null;
		if (beans.containsKey(beanName))
		{
			retval = beans.get(beanName);
		}
		return retval;
	}

	private List<SoftwareComponentDetailDTO> getSoftwareComponentsDetailsList()
		throws RemoteException
	{
		UserContextInterface userContext = getUserContext();
		List<SoftwareComponentDetailDTO> retval = new ArrayList<SoftwareComponentDetailDTO>();

		// Selects metadata objects whose PublicType is Application, loaded with the full
		// SoftwareComponent template so trees, deployed components and property sets are available
		// below.
		String searchString = "[@PublicType='Application']";
		String templateString = "<SoftwareComponent />";
		List components =
			FullSearchFilter.doSearchWithFullTemplate(userContext,
													  searchString,
													  templateString,
													  "SoftwareComponent",
													  false,
													  false);

		// Keyed by product name, so when two components share a name the later one replaces the
		// earlier; components with a blank name or whose name lookup throws are dropped.
		HashMap<String, SoftwareComponentInterface> componentsByName = new HashMap<String, SoftwareComponentInterface>();
		for (Iterator<SoftwareComponentInterface> itComponents = components.iterator(); itComponents.hasNext(); )
		{
			SoftwareComponentInterface component = itComponents.next();
			try
			{
				String prodName = component.getProductName();

				if (prodName != null &&
					prodName.trim().length() > 0)
				{
					componentsByName.put(prodName, component);
				}
			}
			catch (ServiceException se) {}
		}

		for (Iterator<String> itMap = componentsByName.keySet().iterator(); itMap.hasNext(); )
		{
			String swName = itMap.next();
			SoftwareComponentInterface swData = componentsByName.get(swName);
			SoftwareComponentDetailDTO mySW_DTO = new SoftwareComponentDetailDTO(swName);

			// The three sections are filled in this order inside one try, so a failure while
			// reading directives skips connections and property sets for that component, yet the
			// partly filled DTO is still added.
			try
			{
				getDirectives(swData, mySW_DTO);
				getTCPIPConnections(swData, mySW_DTO);
				getPropertySets(swData, mySW_DTO);
			}
			catch (ServiceException se)
			{
				se.printStackTrace();
			}
			catch (MdException mde)
			{
				mde.printStackTrace();
			}
			catch (RemoteException re)
			{
				re.printStackTrace();
			}
			retval.add(mySW_DTO);
		}

		return retval;
	}

	private String[] getBeanNames()
		throws RemoteException
	{
		// The array is sorted because the cached map is a TreeMap.
		SortedMap<String, BeanDetailDTO> beans = getBeanDetailsList();
		String[] retval = new String[beans.keySet().size()];
		int i=0;
		for (Iterator<String> itKeys = beans.keySet().iterator(); itKeys.hasNext(); )
		{
			retval[i++] = itKeys.next();
		}
		return retval;
	}

	private Map<String, SoftwareComponentInterface> getSoftwareComponentMap(UserContextInterface userContext)
		throws RemoteException
	{
		// Unlike getSoftwareComponentsDetailsList, this result is cached per instance and keeps
		// only components that have at least one property set.
		if (_swComponentMap == null ||
			_swComponentMap.size() == 0)
		{
			String searchString = "[@PublicType='Application']";
			String templateString = "<SoftwareComponent />";
			List components =
				FullSearchFilter.doSearchWithFullTemplate(userContext,
														  searchString,
														  templateString,
														  "SoftwareComponent",
														  false,
														  false);
			// Keyed by product name, so a later component with the same name replaces an earlier
			// one; a ServiceException drops only that component.
			HashMap<String, SoftwareComponentInterface> componentsByName = new HashMap<String, SoftwareComponentInterface>();
			for (Iterator<?> itComponents = components.iterator(); itComponents.hasNext(); )
			{
				SoftwareComponentInterface component = (SoftwareComponentInterface) itComponents.next();
				try
				{
					String prodName = component.getProductName();

					// Make sure that the property sets have something.
					List propSets = component.getPropertySets();
					if (propSets != null &&
						propSets.size() > 0 &&
						prodName != null &&
						prodName.trim().length() > 0)
					{
						componentsByName.put(prodName, component);
					}
				}
				catch (ServiceException se) {}
			}
			_swComponentMap = componentsByName;
		}

		return _swComponentMap;
	}

	private void getPropertySets(SoftwareComponentInterface swData, SoftwareComponentDetailDTO mySW_DTO)
		throws MdException,
			   ServiceException,
			   RemoteException
	{
		List<OMRPropertySet> swPropSets = swData.getPropertySets();
		if (swPropSets != null &&
			swPropSets.size() > 0)
		{
			for (Iterator<OMRPropertySet> itPropSets = swPropSets.iterator(); itPropSets.hasNext(); )
			{
				OMRPropertySet aPropSet = itPropSets.next();
				// Only the set named Application Configuration is copied, and its properties go
				// under the section label "PropertySet: Application Configuration".
				if (aPropSet.getName().equals("Application Configuration"))
				{
					List<OMRProperty> props = aPropSet.getSetProperties();
					if (props != null &&
						props.size() > 0)
					{
						for (Iterator<OMRProperty> itProps = props.iterator(); itProps.hasNext(); )
						{
							OMRProperty aProp = itProps.next();
							mySW_DTO.addDetails("PropertySet: " + aPropSet.getName(), aProp.getName(), aProp.getValue());
						}
					}
				}
			}
		}
	}

	private void getDirectives(SoftwareComponentInterface swData, SoftwareComponentDetailDTO mySW_DTO)
		throws MdException,
			   ServiceException,
			   RemoteException
	{
		List<Folder> swTrees = swData.getSoftwareTrees();
		if (swTrees != null &&
			swTrees.size() > 0)
		{
			for (Iterator<Folder> itSWTrees = swTrees.iterator(); itSWTrees.hasNext(); )
			{
				Folder aFolder = itSWTrees.next();
				// Only the software tree named Directives is read; each member's property sets are
				// flattened into one section per directive, labelled with the localized prefix
				// plus the directive name.
				if (aFolder.getName().equals("Directives"))
				{
					List<Metadata> members = aFolder.getItems();
					if (members != null &&
						members.size() > 0)
					{
						for (Iterator<Metadata> itMembers = members.iterator(); itMembers.hasNext(); )
						{
							Metadata aDirective = itMembers.next();
							List<OMRPropertySet> directivePropSets = aDirective.getPropertySets();
							for (Iterator<OMRPropertySet> itDirectivePropSets = directivePropSets.iterator(); itDirectivePropSets.hasNext(); )
							{
								OMRPropertySet innerPropSet = itDirectivePropSets.next();
								List<OMRProperty> innerSetList = innerPropSet.getSetProperties();
								if (innerSetList != null &&
									innerSetList.size() > 0)
								{
									for (Iterator<OMRProperty> itInnerSet = innerSetList.iterator(); itInnerSet.hasNext(); )
									{
										OMRProperty aProp = itInnerSet.next();
										mySW_DTO.addDetails(RB.getStringResource("directive.name.txt", _locale) + aDirective.getName(), aProp.getName(), aProp.getValue());
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void getTCPIPConnections(SoftwareComponentInterface swData, SoftwareComponentDetailDTO mySW_DTO)
		throws MdException,
			   ServiceException,
			   RemoteException
	{
		List<OMRServer> deployedComponents = swData.getDeployedComponents();
		if (deployedComponents != null &&
			deployedComponents.size() > 0)
		{
			for (Iterator<OMRServer> itDeployedComponents = deployedComponents.iterator(); itDeployedComponents.hasNext(); )
			{
				OMRServer deployedComp = itDeployedComponents.next();
				List<OMRTCPIPConnection> assocList = deployedComp.getSourceConnections();
				if (assocList != null &&
					assocList.size() > 0)
				{
					for (Iterator<OMRTCPIPConnection> itAssocList = assocList.iterator(); itAssocList.hasNext(); )
					{
						OMRTCPIPConnection aConn = itAssocList.next();
						// Every connection adds three rows to the same TCPIPConnection section, so
						// two connections give six rows in the order host, port, service, host,
						// port, service.
						mySW_DTO.addDetails("TCPIPConnection", "hostName", aConn.getHost());
						mySW_DTO.addDetails("TCPIPConnection", "port", aConn.getPort()+"");
						mySW_DTO.addDetails("TCPIPConnection", "service", aConn.getService());
					}
				}
			}
		}
	}

	// Convenience methods, all called from getBeanDetailsList
	private void addPropertyToBean(BeanDetailDTO beanDTO, String key, SiteConfiguration propSet)
	{
		// Null values are skipped so unset configuration keys do not appear as empty rows.
		String aProp = propSet.getConfigurationProperty(key);
		if (aProp != null)
		{
			beanDTO.addProperty(key, aProp);
		}
	}

	private void addUrlPropertyToBean(BeanDetailDTO beanDTO, String key, UrlGeneratorInterface urlGenerator)
	{
		// Names that failed once are remembered and not tried again.
		try {
			// The list is static, so a name that failed for one instance is skipped by all later
			// instances too.
			if (urlGeneratorProblemNames.contains(key)) {
				return;
			}

			// A null root is left out without marking the name, so it is asked again on the next
			// scan.
			String urlRoot = urlGenerator.getRootUrl(key);
			if (urlRoot != null) {
				beanDTO.addProperty(key, urlRoot);
			}
		} catch (Exception e) {
			// Any exception, not only ApplicationNotFoundException, marks the name for every later
			// lookup and license check.
			urlGeneratorProblemNames.add(key);
		}
	}

	private String[][] makeTable(Map users,
								 boolean isViewedViaHTML)
		throws RemoteException
	{
		// Rows follow the iteration order of users, which getUsers passes as a TreeMap, so rows
		// are sorted by the name-and-counter keys.
		String[][] retval = new String[users.keySet().size()][5];
		// Uses the DATE9 pattern for the locale and falls back to ddMMMyyyy, a two-digit day,
		// abbreviated month name and four-digit year, when none is defined.
		String pattern = NLFormats.getPattern("DATE9", _locale);
		if (pattern == null) {
			pattern = "ddMMMyyyy";
		}
		SimpleDateFormat timedate = new SimpleDateFormat(pattern, _locale);

		Iterator iter = users.entrySet().iterator();
		int i = 0;
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();

			SummaryDataInterface sd = (SummaryDataInterface)entry.getValue();

			// The session's own user context supplies the group list below, not the caller's
			// context.
			UserContextInterface uc = sd.getProfile().getUserContext();
			String userid = sd.getUniqueId();
			String mail = "";
			List emails = sd.getEmailAddresses();
			// Only the first address is shown; with none, the cell is empty, or &nbsp; for HTML.
			if (null != emails && emails.size() > 0) {
				Iterator ei = emails.iterator();
				if (ei.hasNext()) {
					mail = (String)ei.next();
				}
			}
			if (isViewedViaHTML &&
				(mail == null ||
				 mail.trim().length() == 0)) {
				mail = "&nbsp;";
			}

			// Groups are joined with <BR> for HTML and a newline otherwise, so groups a and b give
			// "a<BR>b" or "a\nb".
			String groups = "";
			try {
				List groupList = uc.getGroups();
				if (null != groupList && groupList.size() > 0) {

					Iterator groupIter = groupList.iterator();
					while (groupIter.hasNext()) {
						if (groups.length()>0) {
							if (isViewedViaHTML) {
								groups += "<BR>";
							}
							else {
								groups += "\n";
							}
						}
						groups += (String)groupIter.next();
					}
				}
            }
			catch (ServiceException se) {
				// A failed group lookup aborts the whole table rather than leaving one cell empty.
				throw new RemoteException(se.getMessage(), se);
            }
            // The login time is wrapped in a Long because DateFormat.format accepts a Number as
            // epoch milliseconds.
            String loggedIn = timedate.format(new Long(sd.getLoginTime()));

            retval[i][0] = userid;
            retval[i][1] = sd.getUsername();
            retval[i][2] = mail;
            retval[i][3] = loggedIn;
            retval[i][4] = groups;

            i++;
        }

        return retval;
    }

    private boolean isSystemUser(SessionServiceInterface sessionService,
    								UserContextInterface superUC,
    								String userid,
    								String entityKey)
		throws RemoteException
    {
    	// The field list of platform account ids is checked first; otherwise the session context
    	// is fetched as superUC and its Boolean system-user attribute decides.
    	if (systemUsers.contains(userid)) {
    		return true;
		}
		else{
			SessionContextInterface sci = sessionService.getSessionContext(superUC, entityKey);
			if (null != sci) {
				Boolean isSystem = (Boolean)sci.getAttribute("__sas__system__user__");
				if (null != isSystem) {
					return isSystem.booleanValue();
				}
			}
			// A missing session context or a missing attribute counts as an ordinary user.
			return false;
		}
    }

	private String getStatusString(List statusList,
								   ServerStatusServiceInterface serverStatusService,
								   DefinedServerInfo aServer,
								   boolean isViewedViaHTML)
	{
		String statusStr = "";
		String separator = "\n";
		if (isViewedViaHTML)
		{
			// HTML callers get break tags between lines; plain callers get newlines.
			separator = "<br />";
		}

		if (statusList == null)
		{
			// A null list means the status lookup failed, as opposed to an empty list, which means
			// no running jobs.
			statusStr = RB.getStringResource("server.status.unknown.txt", _locale);
		}
		else
		{
			Iterator<Object> itStatusList = statusList.iterator();
			while (itStatusList.hasNext())
			{
				Object anInfo = itStatusList.next();
				ServerInfo aServerInfo = null;

				if (anInfo instanceof LaunchedServerInfo)
				{
					// Launched entries carry only an instance id, so each is re-queried with
					// getStatusByInstance to get owner, state and start time.
					String anId = ((LaunchedServerInfo) anInfo).getInstanceId();
					aServerInfo = serverStatusService.getStatusByInstance(aServer.getName(), anId);
				}
				else
				{
					aServerInfo = (ServerInfo) anInfo;
				}

				String state = aServerInfo.getState();
				String startTime = aServerInfo.getStartTime();

				if (statusStr.length() > 0)
				{
					// Each job after the first is preceded by a localized separator, so two jobs
					// read owner, state, start, separator, owner, state, start.
					statusStr += RB.getStringResource("server.separator.multiple.jobs.txt", _locale) + separator;
				}
				statusStr += MessageFormat.format(RB.getStringResource("server.process.owner.fmt.txt", _locale), aServerInfo.getProcessOwner()) + separator;
				statusStr += state + separator;
				statusStr += MessageFormat.format(RB.getStringResource("server.started.at.fmt.txt", _locale), startTime);
			}

			if (statusStr.trim().length() == 0)
			{
				// An empty list leaves the string empty, which is replaced here by the localized
				// no-jobs text.
				statusStr += RB.getStringResource("server.no.jobs.txt", _locale);
			}
		}
		return statusStr;
	}

	private boolean amIAnAdmin(UserContextInterface userContext)
		throws RemoteException
	{
		// See if this is a Portal Administrator or a Content Administrator.
		// The PermissionsMetadataFacade is looked up by reflection since it
		// may not be available.
		boolean retval = false;
		boolean usePermissionsMetadataFacade = false;
		Method methodIsPortalAdmin = null;
		Method methodIsContentAdmin = null;

		try
		{
			Class<?> c = Class.forName("com.ralnoro.portal.metadataOperations.PermissionsMetadataFacade");
			Method[] allMethods = c.getDeclaredMethods();
			// Methods are matched by name only; if several overloads share a name, the last one
			// seen is kept.
			for (Method m : allMethods)
			{
				if (m.getName().equals("isPortalAdmin"))
				{
					usePermissionsMetadataFacade = true;
					methodIsPortalAdmin = m;
				}
				if (m.getName().equals("isContentAdmin"))
				{
					usePermissionsMetadataFacade = true;
					methodIsContentAdmin = m;
				}
			}

			// Both methods must be found; finding only one of them falls through to the local
			// checks.
			if (usePermissionsMetadataFacade &&
				methodIsPortalAdmin != null &&
				methodIsContentAdmin != null)
			{
				// Bypass the access checks by setting the methods accessible
				methodIsPortalAdmin.setAccessible(true);
				methodIsContentAdmin.setAccessible(true);
				// The Class object is passed as the receiver; Method.invoke ignores the receiver
				// for static methods, while a receiver of the wrong type for an instance method
				// throws IllegalArgumentException, which the catch below turns into false.
				Boolean bIsPortalAdmin = (Boolean) methodIsPortalAdmin.invoke(c, new Object[]{userContext});
				Boolean bIsContentAdmin = (Boolean) methodIsContentAdmin.invoke(c, new Object[]{userContext});
				if (bIsPortalAdmin.booleanValue() ||
					bIsContentAdmin.booleanValue())
				{
					retval = true;
				}
			}
			else
			{
				// Otherwise use the local checks below
				if (isPortalAdmin(userContext) || isContentAdmin(userContext))
				{
					retval = true;
				}
			}
		}
		catch (Exception e)
		{
			// Any failure prints a trace and leaves the result false. When the facade class is
			// absent, ClassNotFoundException lands here, so the local checks in the else branch
			// are not reached in that case.
			e.printStackTrace();
		}

		return retval;
	}

	/**
	 * Does this user have the Portal Administrator role?
	 */
	private boolean isPortalAdmin(UserContextInterface userContext)
		throws RemoteException
	{
		boolean retval = false;

		PersonInterface person = null;
		// A null context or a context without a person means not a portal administrator.
		if (userContext != null)
		{
			person = userContext.getPerson();
		}

		if (person != null)
		{
			Tree paTree =
				SearchMetadataFacade.getPortalApplicationTree(person);
			// Portal administrator here means write access to the person's portal application tree
			// in the person's own repository.
			boolean canWrite =
				PortalMetadataFactory.canWriteData(paTree,
												   person.getRepository());
			if (canWrite)
			{
				retval = true;
			}
		}
		return retval;
	}

	/**
	 * Does this user have the Content Administrator role?
	 */
	private boolean isContentAdmin(UserContextInterface userContext)
		throws RemoteException
	{
		// Portal administrators count as content administrators without the more expensive
		// permissions-tree search.
		boolean isContentAdmin = isPortalAdmin(userContext);
		if (!isContentAdmin)
		{
			List<MetadataInterface> trees =
				getContentAdminPermissionsTrees(userContext);
			// Any remaining delegated permissions tree is enough to count as a content
			// administrator.
			isContentAdmin = (trees.size() > 0);
		}

		return isContentAdmin;
	}

	//--- private methods --------------------------------------------------------
	//
	/**
	 * Find and return all the permissions trees that the given Person is a
	 * Content Administrator of
	 */
	private List<MetadataInterface> getContentAdminPermissionsTrees(UserContextInterface userContext)
		throws RemoteException
	{
		String methodName = "getContentAdminPermissionsTrees";
		// The timer is stopped in the finally block whether the search succeeds or throws.
		MethodTimer aTimer = MethodTimer.startTimer(methodName, userContext);

		try
		{
			List<MetadataInterface> trees = new ArrayList<MetadataInterface>();

			// Is this person a Content Administrator for any Permissions Trees?
			Person person = (Person) userContext.getPerson().getRepositoryEntity();

			RepositoryInterface repository =
				userContext.getPerson().getRepository();

			String searchStr = null;
			String templateStr = null;
			// Name of the person's own permissions tree, the person name followed by the shared
			// suffix; both the search and the template exclude it.
			String personPermTreeName =
				person.getName() + MetadataCommonKeys.getPermissionsTreeName();

			// First search for those permissions trees that this person has
			// Content Administrator grants for
			searchStr = "@Id='" + person.getFQID() + "']";
			searchStr += "[AccessControlEntries/AccessControlEntry/";
			searchStr += "Objects/Tree[@TreeType='" +
						 MetadataCommonKeys.getPermissionsTreeName() + "'";
			searchStr += " and @Name ne '" + personPermTreeName + "'";
			searchStr += "]/AccessControls/AccessControlEntry/Permissions/Permission";
			searchStr += "[@Name='WriteMetadata' and @Type='GRANT']";

			// The template pulls the person's access control entries, filters their objects and
			// permissions the same way as the search, and loads each tree's UsingPrototype and
			// Timestamps for the check further down.
			templateStr = "<Person><AccessControlEntries/></Person>";
			templateStr += "<AccessControlEntry>";
			templateStr += "<Objects search=\"@TreeType='"
						   + MetadataCommonKeys.getPermissionsTreeName() + "'";
			templateStr += " and @Name ne '" + personPermTreeName + "'";
			templateStr += "\"/>";
			templateStr += "<Permissions search=\"@Name='WriteMetadata' and @Type='GRANT'\"/>";
			templateStr += "</AccessControlEntry>";
			templateStr += "<Tree><UsingPrototype/><Timestamps/></Tree>";

			List<MetadataInterface> persons =
				FullSearchFilter.doSearchWithFullTemplate(userContext,
														  searchStr,
														  templateStr,
														  "Person",
														  true);

			if (persons != null &&
				persons.size() > 0)
			{
				// Only the first result is used, since the search is by the person's id.
				PersonInterface personMeta = (PersonInterface) persons.get(0);
				Person personJoma = (Person) personMeta.getRepositoryEntity();
				List<AccessControlEntry> aces =
					personJoma.getAccessControlEntries();
				for (Iterator<AccessControlEntry> it = aces.iterator(); it.hasNext(); )
				{
					AccessControlEntry ace = it.next();
					List<Root> objects = ace.getObjects();
					List<Permission> perms = ace.getPermissions();
					// The permission filter is repeated on the client side, so an entry's objects
					// are collected only if the entry itself holds a WriteMetadata GRANT.
					boolean hasGrantWM = false;
					for (Iterator<Permission> it2 = perms.iterator(); it2.hasNext(); )
					{
						Permission perm = it2.next();
						if (perm.getName().equals("WriteMetadata") &&
							perm.getType().equals("GRANT"))
						{
							hasGrantWM = true;
							break;
						}
					}
					if (hasGrantWM)
					{
						for (Iterator<Root> it3 = objects.iterator(); it3.hasNext(); )
						{
							Root obj = it3.next();
							if (obj instanceof Tree)
							{
								Tree permTree = (Tree) obj;
								// Tree type or name suffix decides whether an object counts as a
								// permissions tree; matches are wrapped as smart objects in the
								// person's repository.
								if (permTree.getTreeType().equals(" Permissions Tree") ||
									permTree.getName().endsWith(" Permissions Tree"))
								{
									trees.add(SASFactory.getSmartObject(permTree, repository));
								}
							}
						}
					}
				}
			}

			// For each permissions tree retrieved by the permissions query, we can't
			// know whether it was Content Administration permissions for this user vs
			// granted by this user
			for (Iterator<MetadataInterface> it = trees.iterator(); it.hasNext(); )
			{
				// Removal uses the iterator so the list can be filtered while it is walked.
				FolderInterface permTreeSmart = (FolderInterface) it.next();
				Tree permTree = (Tree) permTreeSmart.getRepositoryEntity();
				Identity identity = permTree.getUsingPrototype();
				if (identity == null ||
					identity.getFQID().equals(person.getFQID()))
				{
					// The permissions granted to oneself is not
					// delegated Content Administration.
					it.remove();
				}
				permTree.setIdState(32);
			}

			return trees;
		}
		catch (MdException e)
		{
			// Metadata and service failures both surface as RemoteException with the original as
			// cause.
			throw new RemoteException(e.getMessage(), e);
		}
		catch (ServiceException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
		finally
		{
			aTimer.stopTimer();
		}
	}

	private FlexSessionHelper getFlexSessionHelper()
	{
		// Supplies the fallback user context and application context when the constructor left
		// those fields null.
		return FlexSessionHelper.getInstance();
	}

	private ApplicationContext getApplicationContext()
	{
		// A constructor-supplied context wins; otherwise the session helper supplies one, which is
		// how the no-argument constructor gets its collaborators.
		if (_applicationContext != null)
		{
			return _applicationContext;
		}
		else
		{
			return getFlexSessionHelper().getApplicationContext();
		}
	}

	private PortletPlatformServices getPlatformServices()
	{
		PortletPlatformServices pps = null;

		// look up the platform services bean
		ApplicationContext appContext = getApplicationContext();
		// Returns null when no application context is available, since no lookup can be made then.
		if (appContext != null) {
			pps = (PortletPlatformServices)appContext.getBean("portletPlatformServices");
		}

		return pps;
	}

	private UserContextInterface getUserContext()
	{
		// A constructor-supplied user context wins; otherwise the session helper's current user
		// context is used.
		if (_userContext != null)
		{
			return _userContext;
		}
		else
		{
			return getFlexSessionHelper().getUserContext();
		}
	}

}
