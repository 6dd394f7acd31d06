package com.ralnoro.portlet.container.components.misc.impl;

import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import com.ralnoro.portlet.container.components.misc.ThreadPool;

/**
 * The ThreadPoolImpl is an implementation of the thread pool. This is a
 * wrapper for the Doug Lea threading library.
 * 
 */
public class ThreadPoolImpl
    implements ThreadPool
{
    private PooledExecutor _executor;

    /**
     * maxIdleTime is in minutes; for example 5 becomes a keep-alive of 300000 milliseconds. Values
     * above about 35791 overflow the int multiplication.
     */
    public ThreadPoolImpl(int min, int max, int maxIdleTime)
    {
        _executor = new PooledExecutor(max);
        _executor.setMinimumPoolSize(min);
        // When all max threads are busy, execute blocks the caller instead of rejecting the task,
        // which is why addTask can throw InterruptedException.
        _executor.waitWhenBlocked();
        // Set time to expire a thread to milliseconds
        _executor.setKeepAliveTime(maxIdleTime * 60000);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.portlet.container.components.misc.ThreadPool#addTask(java.lang.Runnable)
     */
    public void addTask(Runnable task)
        throws InterruptedException
    {
        _executor.execute(task);
    }

    public void destroy()
    {
        // Queued tasks that never started are discarded first, then running threads are
        // interrupted, then this waits for them to finish.
        _executor.drain();
        _executor.shutdownNow();

        try
        {
            _executor.awaitTerminationAfterShutdown();
        }
        catch (InterruptedException e)
        {
            // interrupted while waiting for termination; nothing more to do
        }
    }
}
