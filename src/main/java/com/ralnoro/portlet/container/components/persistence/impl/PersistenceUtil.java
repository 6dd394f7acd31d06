package com.ralnoro.portlet.container.components.persistence.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This utility class has a single purpose at the present time -- to eliminate
 * the coding constructs necessary to prepare objects to be stored by the PML.
 * Simply put, all data has to be in a collection (an ArrayList at the present
 * time) to be sent to the persistence layer.
 * 
 */
class PersistenceUtil
{
    /**
     * Holds only static helpers, so instances are prevented.
     */
    private PersistenceUtil()
    {
    }

    /**
     * Obtain a collection object that contains the supplied
     * <code>Serializable</code> object.
     * The object created is an <code>ArrayList</code>.
     * 
     * @param dataObject the object to wrap
     * @return an object of type <code>ArrayList</code>
     */
    public static List<Serializable> prepareForCall(Serializable dataObject)
    {
        // Every call returns a new single-element list; update results are read back with get(0)
        // on the same position.
        List<Serializable> retval = new ArrayList<Serializable>();
        retval.add(dataObject);
        return retval;
    }
}
