// Stand-in for the verification service's CapabilityVerificationInterface: tells whether the site offers a capability.
package com.ralnoro.svcs.verification.client;

public interface CapabilityVerificationInterface {

	boolean verify(String capability);
}
