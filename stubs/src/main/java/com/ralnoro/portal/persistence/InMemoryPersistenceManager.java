// Stand-in for the portal's persistence manager: keeps portal data in memory, seeded from portal-content.properties.
package com.ralnoro.portal.persistence;

import com.ralnoro.portal.PortalContent;
import com.ralnoro.portal.data.model.PortalDataInterface;
import com.ralnoro.portal.data.model.PortalPage;
import com.ralnoro.portal.data.model.Portlet;
import com.ralnoro.portal.data.model.PortletInstance;
import com.ralnoro.portal.data.model.PortletConfiguration;
import com.ralnoro.portal.data.model.PortletList;
import com.ralnoro.portal.data.model.PortletRenderState;
import com.ralnoro.portal.data.model.Preference;
import com.ralnoro.portal.data.model.PreferenceInstance;
import com.ralnoro.portal.data.model.metadata.OMRBase;
import com.ralnoro.portal.persistence.security.Identity;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiPredicate;

/**
 * Objects are stored by class name and id. Ids are given by newInstance; update stores the objects
 * themselves, so a fetched object is the stored one. Sessions only record their user and whether
 * they are connected: data calls work on any open session, connected or not.
 * <p>
 * portal-content.properties describes the portlet instances:
 * <pre>
 * instance.&lt;n&gt;.entitykey, .title, .portletName, .appName, .page   (instances with the same page share one)
 * page.&lt;page&gt;.editors   groups whose members may change the data of the page's instances
 * </pre>
 * An instance is joined to its Portlet when the portlet with that application and portlet name is stored, and its
 * seeded preference values to the portlet's preference definitions of the same names.
 * <p>
 * An update of a stored instance's data (the instance or its configuration) by a user who may not write it
 * (canWriteData) fails with PersistenceException, and the instance gets back its title and preference values as last stored, as a
 * store whose sessions work on copies would keep them. Render states are their user's own and always stored.
 */
public class InMemoryPersistenceManager implements PersistenceManager {

	/** The named queries: the class each one searches and the test a stored object must pass. */
	private static final Map<String, NamedQuery> QUERIES = new HashMap<String, NamedQuery>();

	static {
		QUERIES.put("com.ralnoro.portal.data.model.FindSpecificPortlet", new NamedQuery(Portlet.class,
				(o, p) -> Objects.equals(((Portlet) o).getAppName(), p.get("appName"))
						&& Objects.equals(((Portlet) o).getName(), p.get("portletName"))));
		QUERIES.put("com.ralnoro.portal.data.model.FindPortletRenderStateByPortletInstanceId",
				new NamedQuery(PortletRenderState.class, (o, p) -> {
					PortletRenderState state = (PortletRenderState) o;
					return state.getPortletInstance() != null && p.get("portletInstanceId") instanceof Number
							&& state.getPortletInstance().getId() == ((Number) p.get("portletInstanceId")).longValue()
							&& Objects.equals(state.getLocation(), p.get("location"));
				}));
	}

	/** Stored objects by class name, then id. Guarded by itself. */
	private final Map<String, Map<Long, PortalDataInterface>> store = new HashMap<String, Map<Long, PortalDataInterface>>();

	private final AtomicLong nextId = new AtomicLong(1);

	/** Open sessions by handle id. */
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

	/** Seeded instances whose portlet is not stored yet, by "appName/portletName". Guarded by store. */
	private final Map<String, List<PortletInstance>> unlinked = new HashMap<String, List<PortletInstance>>();

	/** Groups whose members may change the data on a page, by page id. */
	private final Map<Long, Set<String>> pageEditors = new HashMap<Long, Set<String>>();

	/** Each instance's data as last stored, by instance id. Guarded by store. */
	private final Map<Long, InstanceData> lastStored = new HashMap<Long, InstanceData>();

	public InMemoryPersistenceManager() {
		seed(PortalContent.get());
	}

	public SessionHandle startSession(UserContextInterface user) throws PersistenceException {
		if (user == null) {
			throw new PersistenceException("A session needs a user.");
		}
		SessionHandle handle = new SessionHandle(UUID.randomUUID().toString());
		sessions.put(handle.getId(), new Session(user.getResolvedUserId()));
		return handle;
	}

	public void endSession(UserContextInterface user, SessionHandle handle) throws InvalidHandleException {
		session(handle);
		sessions.remove(handle.getId());
	}

	public void reconnectSession(UserContextInterface user, SessionHandle handle) throws InvalidHandleException {
		session(handle).connected = true;
	}

	public void disconnectSession(UserContextInterface user, SessionHandle handle) throws InvalidHandleException {
		session(handle).connected = false;
	}

	public boolean isSessionConnected(UserContextInterface user, SessionHandle handle) throws InvalidHandleException {
		return session(handle).connected;
	}

	/** Sessions hold no copies of stored objects, so there is nothing to drop. */
	public void clearCache(UserContextInterface user, SessionHandle handle) throws InvalidHandleException {
		session(handle);
	}

	/** The location of a user's own data is the user id the session was started with. */
	public Identity getIdentityForSession(UserContextInterface user, SessionHandle handle) throws InvalidHandleException {
		return new Identity(session(handle).userId);
	}

	public Identity getIdentityForLocation(UserContextInterface user, SessionHandle handle, String location)
			throws InvalidHandleException {
		session(handle);
		return new Identity(location);
	}

	public List<PortalDataInterface> fetchByProperty(UserContextInterface user, SessionHandle handle, String className,
			String property, List<Serializable> values, boolean applyFilter)
			throws InvalidHandleException, PersistenceException {
		session(handle);
		List<PortalDataInterface> result = new ArrayList<PortalDataInterface>();
		for (PortalDataInterface object : stored(className)) {
			if (values.contains(readProperty(object, property))) {
				result.add(object);
			}
		}
		return result;
	}

	public List<PortalDataInterface> executeNamedQuery(UserContextInterface user, SessionHandle handle,
			String queryName, boolean applyFilter) throws InvalidHandleException, PersistenceException {
		return executeNamedQuery(user, handle, queryName, Collections.emptyMap(), applyFilter);
	}

	public List<PortalDataInterface> executeNamedQuery(UserContextInterface user, SessionHandle handle,
			String queryName, Map params, boolean applyFilter) throws InvalidHandleException, PersistenceException {
		session(handle);
		NamedQuery query = QUERIES.get(queryName);
		if (query == null) {
			throw new PersistenceException("Unknown named query " + queryName);
		}
		List<PortalDataInterface> result = new ArrayList<PortalDataInterface>();
		for (PortalDataInterface object : stored(query.type.getName())) {
			if (query.test.test(object, params)) {
				result.add(object);
			}
		}
		return result;
	}

	public PortalDataInterface fetchById(UserContextInterface user, SessionHandle handle, String className,
			Serializable id, boolean applyFilter) throws InvalidHandleException, PersistenceException {
		session(handle);
		long key = toId(id);
		synchronized (store) {
			Map<Long, PortalDataInterface> objects = store.get(className);
			return objects == null ? null : objects.get(key);
		}
	}

	public List<PortalDataInterface> fetchById(UserContextInterface user, SessionHandle handle, String className,
			List<Serializable> ids, boolean applyFilter) throws InvalidHandleException, PersistenceException {
		List<PortalDataInterface> result = new ArrayList<PortalDataInterface>();
		for (Serializable id : ids) {
			PortalDataInterface object = fetchById(user, handle, className, id, applyFilter);
			if (object != null) {
				result.add(object);
			}
		}
		return result;
	}

	public <T> T newInstance(UserContextInterface user, SessionHandle handle, Class<T> type)
			throws InvalidHandleException, PersistenceException {
		session(handle);
		return create(type);
	}

	/** The flag is accepted and makes no difference here. */
	public <T> T newInstance(UserContextInterface user, SessionHandle handle, Class<T> type, boolean initialize)
			throws InvalidHandleException, PersistenceException {
		return newInstance(user, handle, type);
	}

	public List update(UserContextInterface user, SessionHandle handle, List<? extends Serializable> objects)
			throws InvalidHandleException, PersistenceException {
		session(handle);
		for (Serializable object : objects) {
			if (!(object instanceof OMRBase)) {
				throw new PersistenceException("Not portal data: " + object);
			}
		}
		for (Serializable object : objects) {
			PortletInstance instance = dataOf(object);
			InstanceData data;
			synchronized (store) {
				data = instance == null ? null : lastStored.get(instance.getId());
			}
			if (data != null && !canWriteData(user, handle, instance)) {
				data.restore(instance);
				throw new PersistenceException(user.getResolvedUserId() + " may not change the data of portlet instance "
						+ instance.getEntityKey());
			}
		}
		for (Serializable object : objects) {
			put((OMRBase) object);
		}
		return new ArrayList<Serializable>(objects);
	}

	/** True when the user is in one of the editor groups of the instance's page. */
	public boolean canWriteData(UserContextInterface user, SessionHandle handle, PortletInstance instance)
			throws InvalidHandleException, PersistenceException {
		session(handle);
		if (instance.getPortletList() == null || instance.getPortletList().getPage() == null) {
			return false;
		}
		Set<String> editors = pageEditors.get(instance.getPortletList().getPage().getId());
		if (editors == null) {
			return false;
		}
		try {
			for (String group : user.getGroups()) {
				if (editors.contains(group)) {
					return true;
				}
			}
		} catch (ServiceException e) {
			throw new PersistenceException(e);
		}
		return false;
	}

	private Session session(SessionHandle handle) throws InvalidHandleException {
		Session session = handle == null ? null : sessions.get(handle.getId());
		if (session == null) {
			throw new InvalidHandleException("No open persistence session for " + handle);
		}
		return session;
	}

	private <T> T create(Class<T> type) throws PersistenceException {
		if (!OMRBase.class.isAssignableFrom(type)) {
			throw new PersistenceException("Not portal data: " + type.getName());
		}
		try {
			T object = type.getDeclaredConstructor().newInstance();
			((OMRBase) object).setId(nextId.getAndIncrement());
			return object;
		} catch (ReflectiveOperationException e) {
			throw new PersistenceException(e);
		}
	}

	/** Stores the object; a stored Portlet is joined to the seeded instances waiting for it. */
	private void put(OMRBase object) {
		if (object.getId() == 0) {
			object.setId(nextId.getAndIncrement());
		}
		synchronized (store) {
			Map<Long, PortalDataInterface> objects = store.get(object.getClass().getName());
			if (objects == null) {
				objects = new LinkedHashMap<Long, PortalDataInterface>();
				store.put(object.getClass().getName(), objects);
			}
			objects.put(object.getId(), object);
			PortletInstance owner = dataOf(object);
			if (owner != null) {
				lastStored.put(owner.getId(), new InstanceData(owner));
			}
			if (object instanceof Portlet) {
				Portlet portlet = (Portlet) object;
				List<PortletInstance> instances = unlinked.remove(portlet.getAppName() + "/" + portlet.getName());
				if (instances != null) {
					for (PortletInstance instance : instances) {
						instance.setPortlet(portlet);
						link(instance, portlet);
					}
				}
			}
		}
	}

	/** The portlet instance whose data the object is (the instance itself or its configuration), or null. */
	private static PortletInstance dataOf(Object object) {
		if (object instanceof PortletConfiguration) {
			return ((PortletConfiguration) object).getPortletInstance();
		}
		return object instanceof PortletInstance ? (PortletInstance) object : null;
	}

	/** Gives each seeded preference value of the instance the portlet's definition of the same name, if it has one. */
	private static void link(PortletInstance instance, Portlet portlet) {
		for (PreferenceInstance value : instance.getPortletConfig().getPreferenceInstances()) {
			for (Preference preference : portlet.getPreferences()) {
				if (Objects.equals(preference.getName(), value.getName())) {
					value.setPreference(preference);
					break;
				}
			}
		}
	}

	private List<PortalDataInterface> stored(String className) {
		synchronized (store) {
			Map<Long, PortalDataInterface> objects = store.get(className);
			return objects == null ? new ArrayList<PortalDataInterface>()
					: new ArrayList<PortalDataInterface>(objects.values());
		}
	}

	/** Reads a bean property; the name is matched without regard to case ("entitykey" is entityKey). */
	private static Object readProperty(Object object, String property) throws PersistenceException {
		try {
			for (PropertyDescriptor descriptor : Introspector.getBeanInfo(object.getClass()).getPropertyDescriptors()) {
				if (descriptor.getName().equalsIgnoreCase(property) && descriptor.getReadMethod() != null) {
					return descriptor.getReadMethod().invoke(object);
				}
			}
		} catch (IntrospectionException e) {
			throw new PersistenceException(e);
		} catch (ReflectiveOperationException e) {
			throw new PersistenceException(e);
		}
		throw new PersistenceException("No property " + property + " on " + object.getClass().getName());
	}

	/** Ids come as numbers or as numeric strings. */
	private static long toId(Serializable id) throws PersistenceException {
		if (id instanceof Number) {
			return ((Number) id).longValue();
		}
		try {
			return Long.parseLong(String.valueOf(id));
		} catch (NumberFormatException e) {
			throw new PersistenceException("Not an id: " + id);
		}
	}

	private void seed(Properties content) {
		Set<String> labels = new TreeSet<String>();
		for (String key : content.stringPropertyNames()) {
			if (key.startsWith("instance.") && key.indexOf('.', "instance.".length()) > 0) {
				labels.add(key.substring("instance.".length(), key.indexOf('.', "instance.".length())));
			}
		}
		Map<String, PortletList> lists = new HashMap<String, PortletList>();
		try {
			for (String label : labels) {
				String prefix = "instance." + label + ".";
				String pageName = content.getProperty(prefix + "page");
				PortletList list = lists.get(pageName);
				if (list == null) {
					PortalPage page = create(PortalPage.class);
					list = create(PortletList.class);
					list.setPage(page);
					put(page);
					put(list);
					lists.put(pageName, list);
					pageEditors.put(page.getId(), new HashSet<String>(PortalContent.list("page." + pageName + ".editors")));
				}
				PortletInstance instance = create(PortletInstance.class);
				instance.setEntityKey(content.getProperty(prefix + "entitykey"));
				instance.setTitle(content.getProperty(prefix + "title"));
				instance.setPortletList(list);
				String portlet = content.getProperty(prefix + "appName") + "/" + content.getProperty(prefix + "portletName");
				if (!unlinked.containsKey(portlet)) {
					unlinked.put(portlet, new ArrayList<PortletInstance>());
				}
				unlinked.get(portlet).add(instance);
				put(instance);
				// Every seeded instance has its configuration, holding the stored preference values, if any; it is
				// stored once they are in, so that the instance's data as last stored holds them.
				instance.assignPortletConfig(create(PortletConfiguration.class));
				for (String key : new TreeSet<String>(content.stringPropertyNames())) {
					if (key.startsWith(prefix + "pref.")) {
						PreferenceInstance preference = create(PreferenceInstance.class);
						preference.setName(key.substring((prefix + "pref.").length()));
						preference.setValues(new ArrayList<String>(Arrays.asList(content.getProperty(key).split(","))));
						instance.getPortletConfig().addPreferenceInstance(preference);
						put(preference);
					}
				}
				put(instance.getPortletConfig());
			}
		} catch (PersistenceException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final class Session {

		final String userId;
		volatile boolean connected = true;

		Session(String userId) {
			this.userId = userId;
		}
	}

	/** An instance's title and its configuration's preference values. */
	private static final class InstanceData {

		final String title;
		final Map<PreferenceInstance, List<String>> values = new HashMap<PreferenceInstance, List<String>>();

		InstanceData(PortletInstance instance) {
			title = instance.getTitle();
			if (instance.getPortletConfig() != null) {
				for (PreferenceInstance preference : instance.getPortletConfig().getPreferenceInstances()) {
					values.put(preference, new ArrayList<String>(preference.getValues()));
				}
			}
		}

		/** Gives the instance this title and its configuration these preference values, unchanged since stored. */
		void restore(PortletInstance instance) {
			instance.setTitle(title);
			for (Map.Entry<PreferenceInstance, List<String>> value : values.entrySet()) {
				value.getKey().setValues(value.getValue());
			}
			if (instance.getPortletConfig() != null) {
				instance.getPortletConfig().setPreferenceInstances(new HashSet<PreferenceInstance>(values.keySet()));
				instance.getPortletConfig().isDirty(false);
			}
		}
	}

	private static final class NamedQuery {

		final Class<?> type;
		final BiPredicate<PortalDataInterface, Map<?, ?>> test;

		NamedQuery(Class<?> type, BiPredicate<PortalDataInterface, Map<?, ?>> test) {
			this.type = type;
			this.test = test;
		}
	}
}
