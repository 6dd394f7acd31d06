// Stand-in for the portal data model's PortalDataInterface: marks an object the persistence manager stores.
package com.ralnoro.portal.data.model;

import java.io.Serializable;

public interface PortalDataInterface extends Serializable {
}
