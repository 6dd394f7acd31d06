// Stand-in for the prompts framework's DataProviderInterface: where prompts with dynamic value lists get their values.
package com.ralnoro.prompts;

public interface DataProviderInterface {
}
