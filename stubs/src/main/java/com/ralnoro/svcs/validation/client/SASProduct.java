// Stand-in for the validation service's SASProduct: a product of the site licence and the day its licence ends.
package com.ralnoro.svcs.validation.client;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class SASProduct {

	private final String _name;

	private final LocalDate _expires;

	/** expires is the last day of the licence, or null if the product has no licence. */
	public SASProduct(String name, LocalDate expires) {
		_name = name;
		_expires = expires;
	}

	public String getName() {
		return _name;
	}

	/** Licensed up to and including the last day of the licence. */
	public boolean isLicensed() {
		return _expires != null && !LocalDate.now().isAfter(_expires);
	}

	/** The last day of the licence, or null. */
	public Date getExpireDate() {
		return _expires == null ? null : Date.from(_expires.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	/** Days from today to the last day of the licence (negative once it has passed); 0 without a licence. */
	public int getDaysTilExpiration() {
		return _expires == null ? 0 : (int) ChronoUnit.DAYS.between(LocalDate.now(), _expires);
	}
}
