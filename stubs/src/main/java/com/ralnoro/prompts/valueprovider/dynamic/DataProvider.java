// Stand-in for the prompts framework's dynamic DataProvider: dynamic value lists for the user (no prompt of this portal has one, so it holds nothing).
package com.ralnoro.prompts.valueprovider.dynamic;

import com.ralnoro.prompts.DataProviderInterface;
import com.ralnoro.services.user.UserContextInterface;

public class DataProvider implements DataProviderInterface {

	public DataProvider(UserContextInterface userContext) {
	}
}
