// Stand-in for the user service's UserServiceInterface: signs users in and rebuilds user contexts sent between services.
package com.ralnoro.services.user;

public interface UserServiceInterface {

	/** Signs the user in and returns the user's context. */
	UserContextInterface newUser(String userId, String password, String authDomain);

	/** Rebuilds a user context from UserContextInterface.toByteArray. */
	UserContextInterface fromByteArray(byte[] bytes);
}
