// Stand-in for the platform's validation service: the site licence as the settings file gives it.
package com.ralnoro.svcs.validation.client;

import com.ralnoro.portal.PortalContent;

import java.time.LocalDate;
import java.util.Properties;

/**
 * Settings keys: site.name, site.number, site.grace; product.&lt;number&gt;.name and product.&lt;number&gt;.expires
 * (last day of the licence, yyyy-MM-dd). A product with no expires key has no licence.
 */
public class LocalSystemValidationService implements SystemValidationServiceInterface {

	private final Properties _settings = PortalContent.get();

	public SASProduct getProductInformation(String productNumber) {
		String expires = _settings.getProperty("product." + productNumber + ".expires");
		return new SASProduct(_settings.getProperty("product." + productNumber + ".name"),
				expires == null ? null : LocalDate.parse(expires.trim()));
	}

	/** The operating system is this machine's. */
	public SASSite getSiteInformation() {
		return new SASSite(_settings.getProperty("site.name"), Integer.parseInt(_settings.getProperty("site.number").trim()),
				System.getProperty("os.name"), Integer.parseInt(_settings.getProperty("site.grace").trim()));
	}

	public boolean check(String productName) {
		for (String key : _settings.stringPropertyNames()) {
			if (key.startsWith("product.") && key.endsWith(".name") && _settings.getProperty(key).equals(productName)) {
				return getProductInformation(key.substring("product.".length(), key.length() - ".name".length())).isLicensed();
			}
		}
		return false;
	}
}
