/*
 * One bottom tab of the home screen. Its title and two icon values are fixed when it is built, and
 * the tab layout reads them back through the CustomTabEntity getters.
 */
package app.security.android.core.ui.tab;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * One bottom tab of the home screen: its title and its selected / normal icons.
 */
public class TabItem implements CustomTabEntity {
    private final String title;
    private final int selectedIcon;
    private final int unselectedIcon;

    public TabItem(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        // Returned exactly as given to the constructor, with no lookup or check.
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
