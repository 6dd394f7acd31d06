/*
 * Measures how long it takes to turn one remote login into many local user and session contexts
 * and returns the timings as a text report. execute logs in once through the remote user service
 * and times that, then starts one ThreadRunner per requested execution. Each worker copies the
 * remote user context into a local one through a byte array, creates a local session context, adds
 * its time to a shared total and registers the context. The calling thread polls until the
 * expected number of contexts exists or a limit is hit, reports total and average time, and
 * finally joins every worker and destroys the remote and all local contexts.
 */
package com.ralnoro.portal.portletsJSR.services.flex;

import com.ralnoro.common.util.MethodTimer;
import com.ralnoro.portal.portlet.toolkit.services.PortletPlatformServices;
import com.ralnoro.portal.portletsJSR.diagnostics.res.RB;
import com.ralnoro.portal.portletsJSR.services.DiagnosticsTestCreateLocalUserContextService;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DiagnosticsTestCreateLocalUserContextFlex implements DiagnosticsTestCreateLocalUserContextService 
{
	private static final long serialVersionUID = 1L;
	/**
	 * A synchronized list because workers add to it while the calling thread reads its size.
	 */
	private List<SessionContextInterface> _sessionContexts = Collections.synchronizedList(new ArrayList<SessionContextInterface>());
	/**
	 * Set before any worker starts, so Thread.start makes it visible to every worker.
	 */
	private SessionContextInterface _remoteSessionContext;
	/**
	 * Summed by the workers while they hold the outer instance's monitor.
	 */
	private long _totalMillis = 0L;
	private PortletPlatformServices _platformServices = null;
	private UserContextInterface _userContext = null;
	private Locale _locale = null;
	
	public DiagnosticsTestCreateLocalUserContextFlex(PortletPlatformServices platformServices,
			UserContextInterface userContext)
	{
		_platformServices = platformServices;
		_userContext = userContext;
	}
	
	/**
	 *  create the local sessionContext numExecuteTimes times, one thread each
	 */
	@Override
	public String execute(String userName, String pwd, String authDomain, int numExecuteTimes, Locale locale) 
	{		
		StringBuffer sbuf = new StringBuffer();
		List<Thread> threads = new ArrayList<Thread>();
		// Stored in a field so workers format their messages in the caller's locale.
		_locale = locale;
		
		try 
		{ 
			sbuf.append("Executing: " + numExecuteTimes + " times" + "\n");
			// Create the remote session context
			MethodTimer timer = MethodTimer.startTimer("createRemoteUserContext", _userContext);
			_remoteSessionContext = createRemoteSessionContext(userName, pwd, authDomain);
			long lapseMillis = timer.stopTimer();
			
			// display formatted milliseconds value
			String msg = RB.getStringResource("create.remote.user.context.time.fmt.txt", _locale);
			// The value is passed as a String so MessageFormat does not apply number grouping;
			// 1234 prints as "1234", not "1,234".
			sbuf.append(MessageFormat.format(msg, lapseMillis + "") + "\n");
			
			int loops = 0;
			if (_remoteSessionContext != null)
			{
				// A count of zero or less starts no threads, the poll exits at once, and the
				// average divides by zero; the ArithmeticException is caught below and its message
				// ends the report.
				for (int i = 0; i < numExecuteTimes; i++)
				{
					Thread t = new ThreadRunner(sbuf);
					t.start();
					threads.add(t);
				}
				
				// busy-wait until every thread has registered its session context
				while (true)
				{
					// Only an exact match ends the wait; a worker that throws never registers a
					// context, so the count stays short and the loop runs to its limit.
					if (_sessionContexts.size() == numExecuteTimes)
					{					
						sbuf.append(RB.getStringResource("session.context.matches.execution.times.txt", _locale) + "\n");
						break;
					}
					
					loops++;
					Thread.sleep(1);
					// 40000 sleeps of at least one millisecond each, so the wait lasts at least
					// about 40 seconds before giving up.
					if (loops > 40000)
					{
						sbuf.append(RB.getStringResource("taking.too.long.txt", _locale) + "\n");
						break;
					}
				}
				
				String totalMsg = RB.getStringResource("time.to.create.local.user.context.fmt.txt", locale);
				sbuf.append(MessageFormat.format(totalMsg, _totalMillis + "") + "\n");
				// The division is done in long arithmetic before widening, so 10 ms over 3 runs
				// reports 3.0.
				double avgTime = (_totalMillis / numExecuteTimes);
				String avgMsg = RB.getStringResource("avg.to.create.local.user.context.fmt.txt", locale);
				sbuf.append(MessageFormat.format(avgMsg, avgTime + "") + "\n");
			}
			else
			{
				sbuf.append(RB.getStringResource("failed.creating.remote.session.context.txt", _locale) + "\n");
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			sbuf.append(e.getMessage() + "\n");
		}
		finally
		{
			// the threads use the remote session context and add their local ones until they end
			for (Thread t : threads)
			{
				// join has no timeout, so execute returns only after every worker has finished,
				// even after the wait limit was hit.
				try { t.join(); } catch (InterruptedException e1) { e1.printStackTrace(); }
			}
			
			if (_remoteSessionContext != null)
			{
				// Destroyed only after all joins, so no worker is still reading the remote
				// context.
				try { _remoteSessionContext.destroy(); } catch (Exception e1) { e1.printStackTrace(); }
			}
			
			// By now every worker has ended, so no thread is still adding to the list.
			for (SessionContextInterface sessionContext : _sessionContexts)
			{
				try {
					 sessionContext.destroy();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		
		return  sbuf.toString();
	}
	
	/**
	 * Create a session context and return it
	 */	
	private SessionContextInterface createRemoteSessionContext
       (String userName, String pwd, String authDomain)
           throws Exception 
    {
        UserContextInterface remoteUserContext = createRemoteUserContext(userName, pwd, authDomain);
        SessionServiceInterface remoteSessionService = _platformServices.getRemoteSessionService();
        return remoteSessionService.newSessionContext(remoteUserContext);
    }
	
	/**
	 * Create a user context through the remote user service
	 */
	 private UserContextInterface createRemoteUserContext(String userId, String password, 
     		String authDomain) throws Exception
     {    
		 // Exceptions from the login propagate to execute, which appends their message to the
		 // report.
		 UserServiceInterface userService = _platformServices.getRemoteUserService();
	
		 // Set the user context
		 return userService.newUser(userId, password, authDomain);
     }
	 
	 /**
	  * An inner class, so each worker reads the outer instance's platform services, remote
	  * context, locale and shared list.
	  */
	 class ThreadRunner extends Thread
	 {
		 private StringBuffer _sbuf = null;
		 
		 public ThreadRunner(StringBuffer sbuf)
		 {
			 _sbuf = sbuf;
		 }
		 
		 @Override
		 public void run()
		 {
		     try 
		     {
				UserContextInterface remoteUserContext = _remoteSessionContext.getUserContext();
				MethodTimer timer = MethodTimer.startTimer("createLocalUserContext", _userContext);
				// The timed work is this byte-array copy of the remote user context into a local
				// one plus the local session context creation.
				UserContextInterface localUserContext = _platformServices.getLocalUserService().fromByteArray(remoteUserContext.toByteArray());
				SessionContextInterface localSessionContext = _platformServices.getLocalSessionService().newSessionContext(localUserContext);
				long lapseMillis = timer.stopTimer();
				// += on a long is not atomic, so the shared total is updated under the outer
				// monitor.
				synchronized (DiagnosticsTestCreateLocalUserContextFlex.this)
				{
					_totalMillis += lapseMillis;
				}
				
				// display formatted milliseconds value
				String msg = RB.getStringResource("create.local.user.context.time.fmt.txt", _locale);
				// Each StringBuffer append is synchronized, so worker lines appear whole but in no
				// fixed order across threads.
				_sbuf.append(MessageFormat.format(msg, lapseMillis + "") + "\n");
				
				System.out.println("[thread] createLocalUserContext " + lapseMillis + " millis" + "\n");
				
				// Keep track of the local session contexts
				_sessionContexts.add(localSessionContext);
			} 
		     catch (Exception e)
			{
				e.printStackTrace();
				// A failed worker appends its message without a newline and registers no context.
				_sbuf.append(e.getMessage());
			}
		 }
	 }
}
