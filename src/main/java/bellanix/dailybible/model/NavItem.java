package bellanix.dailybible.model;

/**
 * One row of the navigation drawer: its title, which is also how a tap is told apart.
 */
public class NavItem {
    public String mTitle;

    public NavItem(String title) {
        mTitle = title;
    }
}
