// Stand-in for the publishing framework's PackageInterface: a package of content published to a channel.
package com.ralnoro.services.publish.metadata;

import com.ralnoro.services.information.metadata.PublicObjectInterface;

public interface PackageInterface extends PublicObjectInterface {
}
