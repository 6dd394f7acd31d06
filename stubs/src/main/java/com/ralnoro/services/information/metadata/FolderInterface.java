// Stand-in for the information service's FolderInterface: a metadata folder, e.g. a permissions tree.
package com.ralnoro.services.information.metadata;

public interface FolderInterface extends MetadataInterface {
}
