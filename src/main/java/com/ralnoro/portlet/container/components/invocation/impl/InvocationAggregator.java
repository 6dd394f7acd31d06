package com.ralnoro.portlet.container.components.invocation.impl;

import com.ralnoro.portlet.container.components.invocation.InvocationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Used to aggregate results from portlet requests such as RenderRequest and 
 * ActionRequest invocations. The Aggregator is responsible for blocking until all 
 * results are added or the deadline has passed.
 * In addition it allows the responses to be ordered and retrieved at a later time.
 * 
 */
public class InvocationAggregator {
	private int _total;
	private int _completed;
	private Map<Integer, InvocationResult> _results = new Hashtable<Integer, InvocationResult>();
	/**
	 * Absolute time in milliseconds, or -1 for no deadline.
	 */
	private long _deadline;
	
	public InvocationAggregator() {} 

	/**
	 * Timeout is in milliseconds from now; any negative value means no deadline. A timeout of 2000
	 * puts the deadline 2000 ms after this call.
	 */
	public void setInitialParams(int total, long timeout) {
		_total = total;
		if (timeout > -1) {
			_deadline = System.currentTimeMillis() + timeout;
		} else {
			_deadline = -1;
		}
	}
	
	public int getTotal() {
		return _total;
	}
	
	/**
	 *Will block the calling thread, polling until all results are added
	 *or the deadline has passed.
	 */	
	public void waitForCompletion() {
		while (_completed < _total) {
			try {
				synchronized(this) {
					// addResult never notifies, so this relies on the 50 ms timeout to recheck the
					// count.
					wait(50);
					if (_deadline > -1 && System.currentTimeMillis() > _deadline) {
						// Leaves the loop with results still missing; getResults then returns
						// fewer than getTotal().
						break;
					}
				}
			} catch (InterruptedException e) {
				//Keep waiting
			}
		}
	}
	
	/**
	 * Add result to list and mark portlet as completed; synchronized, since worker threads add
	 * at the same time and no count may be lost.
	 */
	public synchronized void addResult(Integer id, InvocationResult result)  {
		// A result arriving after the deadline is dropped and not counted.
		if (_deadline > -1 && System.currentTimeMillis() > _deadline) {
			return;
		} else  {
			_results.put(id, result);
			_completed++;
		}
	}

	/**
	 * Get results as a List ordered by their ids.
	 */
	public List<InvocationResult> getResults()  {
		List<InvocationResult> retval = new ArrayList<InvocationResult>();
		
		Set<Integer> keys = _results.keySet();
		
		if (keys != null && keys.size() > 0) {
			
			// Order follows ids, not arrival: ids arriving as 2, 0, 1 come back as 0, 1, 2.
			List<Integer> orderedKeys = new ArrayList<Integer>();
			orderedKeys.addAll(keys);
			//Order the keys
			Collections.sort(orderedKeys);
			
			//Now build List<InvocationResult> using keys in order
			Iterator<Integer> iter = orderedKeys.iterator();
			
			while (iter.hasNext()) {
				Object key = iter.next();
				retval.add (_results.get(key));
			}
		}
		
		return retval;
	}
}
