// Stand-in for the validation service's SystemValidationServiceInterface: the site licence and its products.
package com.ralnoro.svcs.validation.client;

public interface SystemValidationServiceInterface {

	/** The product with the three-digit number, e.g. "000" for Base SAS. */
	SASProduct getProductInformation(String productNumber);

	SASSite getSiteInformation();

	/** Tells whether the product with the name is licensed today. */
	boolean check(String productName);
}
