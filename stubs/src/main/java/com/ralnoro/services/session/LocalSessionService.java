// Stand-in for the platform's session service: the sessions it opened, kept in memory until they are destroyed.
package com.ralnoro.services.session;

import com.ralnoro.portal.PortalContent;
import com.ralnoro.services.user.UserContextInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps every opened session in a copy-on-write list, so entries can be removed while it is being
 * iterated; ids come from a counter starting at "1". getSummaryData returns all live sessions
 * whoever asks and drops destroyed ones, and getSessionContext returns a live session by id, or
 * null.
 */
public class LocalSessionService implements SessionServiceInterface {

	private final List<Summary> _sessions = new CopyOnWriteArrayList<Summary>();

	private final AtomicLong _lastId = new AtomicLong();

	/** The session's summary takes the user's e-mail addresses from settings key user.&lt;id&gt;.email (comma-separated). */
	public SessionContextInterface newSessionContext(UserContextInterface userContext) {
		LocalSessionContext session = new LocalSessionContext(userContext);
		_sessions.add(new Summary(String.valueOf(_lastId.incrementAndGet()), session, System.currentTimeMillis(),
				PortalContent.list("user." + userContext.getResolvedUserId() + ".email")));
		return session;
	}

	/** Every open session, in the order they were opened, whoever asks; a destroyed session is dropped. */
	public List<SummaryDataInterface> getSummaryData(UserContextInterface userContext) {
		List<SummaryDataInterface> result = new ArrayList<SummaryDataInterface>();
		for (Summary summary : _sessions) {
			if (summary._session.isDestroyPending()) {
				_sessions.remove(summary);
			} else {
				result.add(summary);
			}
		}
		return result;
	}

	public SessionContextInterface getSessionContext(UserContextInterface userContext, String sessionId) {
		for (Summary summary : _sessions) {
			if (summary._id.equals(sessionId) && !summary._session.isDestroyPending()) {
				return summary._session;
			}
		}
		return null;
	}

	private static final class Summary implements SummaryDataInterface {

		private final String _id;

		private final LocalSessionContext _session;

		private final long _loginTime;

		private final List<String> _emails;

		Summary(String id, LocalSessionContext session, long loginTime, List<String> emails) {
			_id = id;
			_session = session;
			_loginTime = loginTime;
			_emails = emails;
		}

		public String getUniqueId() {
			return _session.getUserContext().getUniqueId();
		}

		public String getSessionContextUniqueId() {
			return _id;
		}

		public String getUsername() {
			return _session.getUserContext().getResolvedUserId();
		}

		public List<String> getEmailAddresses() {
			return _emails;
		}

		public long getLoginTime() {
			return _loginTime;
		}

		public SessionContextInterface getProfile() {
			return _session;
		}
	}
}
