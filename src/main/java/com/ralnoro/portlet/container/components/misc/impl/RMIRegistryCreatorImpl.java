package com.ralnoro.portlet.container.components.misc.impl;

import com.ralnoro.portlet.container.components.misc.RMIRegistryCreator;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

/**
 * RMIRegistryCreators are responsible for locating or creating the RMI
 * Registry. These are shared between various other container components that
 * publish themselves as remotely available components.
 * 
 */
public class RMIRegistryCreatorImpl
    implements RMIRegistryCreator
{
    private Registry _rmiRegistry;
    private int _port;

    /**
     * Constructor for an RMIRegistryCreatorImpl that locates or creates the RMI
     * registry as necessary.
     * 
     * @param port the port number to use when locating or creating this
     *            registry
     * @throws RemoteException if the creation of the registry goes
     *             "bad".
     */
    public RMIRegistryCreatorImpl(int port)
        throws RemoteException
    {
        _port = port;

        // First, lookup to see if the RMI Registry on the specified port already exists
        try
        {
            // Locate an RMI Registry on the specified port
            _rmiRegistry = LocateRegistry.getRegistry(port);
            // getRegistry only builds a stub without contacting anything, so this call is what
            // proves a registry is actually listening on the port.
            _rmiRegistry.list(); // this throws RemoteException if the registry can't be accessed
        }
        catch (RemoteException e)
        {
            // Clearing the stub makes the check below create a registry instead of keeping an
            // unreachable one.
            _rmiRegistry = null;
        }

        // Create the registry if we didn't find one
        if (_rmiRegistry == null)
        {
            // If another process claims the port between the lookup and this call, the resulting
            // RemoteException propagates out of the constructor.
            _rmiRegistry = LocateRegistry.createRegistry(port);
        }
    }

    public int getPort()
    {
        return _port;
    }

    /**
     * Destructor for the object that unbinds every name bound in the
     * registry and unexports a registry created here, which frees its port.
     * 
     */
    public void destroy()
    {
        // The constructor either assigns a registry or throws, so this guard only matters for
        // subclasses or later changes.
        if (_rmiRegistry == null)
        {
            return;
        }

        // Begin the remove process
        try
        {
            String[] names = _rmiRegistry.list();

            if ((names != null) && (names.length > 0))
            {
                for (int x = 0; x < names.length; x++)
                {
                    // Each unbind is guarded separately so one failing name does not stop the rest
                    // from being removed.
                    try
                    {
                        _rmiRegistry.unbind(names[x]);
                    }
                    catch (Throwable t)
                    {
                    }
                }
            }
            // Only a registry created here is exported in this process; for one located on the
            // port this throws and is ignored below.
            UnicastRemoteObject.unexportObject(_rmiRegistry, true);
        }
        catch (Throwable t)
        {
        }
    }
}
