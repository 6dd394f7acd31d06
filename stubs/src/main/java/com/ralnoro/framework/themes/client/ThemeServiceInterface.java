// Stand-in for the theme service's ThemeServiceInterface: the look-and-feel themes installed at the site.
package com.ralnoro.framework.themes.client;

import java.util.List;

public interface ThemeServiceInterface {

	List<String> getThemeNames();
}
