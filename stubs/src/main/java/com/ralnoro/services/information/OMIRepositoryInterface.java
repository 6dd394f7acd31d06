// Stand-in for the information service's OMIRepositoryInterface: the metadata server's repository.
package com.ralnoro.services.information;

public interface OMIRepositoryInterface extends RepositoryInterface {
}
