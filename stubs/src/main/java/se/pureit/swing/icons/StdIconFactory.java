/*
 * Stand-in for the maker's se.pureit.swing.icons.StdIconFactory, which no registry serves: the
 * standard icon collection by name, read from /se/pureit/swing/icons/std/<px>/<name>.png where
 * size 1 is 16 px, 2 is 24 px and 3 is 32 px; a missing image is a blank placeholder.
 */
package se.pureit.swing.icons;

import javax.swing.Icon;

public final class StdIconFactory {

    private StdIconFactory() {
    }

    public static Icon getIconFromCollection(String name) {
        return getIconFromCollection(name, 1);
    }

    public static Icon getIconFromCollection(String name, int size) {
        int px = 8 + 8 * size;
        return IconFactory.getInstance().getIcon("/se/pureit/swing/icons/std/" + px + "/" + name + ".png", px);
    }
}
