/*
 * Stand-in for the maker's se.pureit.swing.icons.IconFactory, which no registry serves: icons
 * loaded from class path resources by path and cached; a missing image gives a blank placeholder.
 */
package se.pureit.swing.icons;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconFactory {

    private static final IconFactory INSTANCE = new IconFactory();

    private final Map<String, Icon> cache = new HashMap<String, Icon>();

    public static IconFactory getInstance() {
        return INSTANCE;
    }

    /** The image at the resource path (absolute, e.g. "/a/b/c.gif"), or a blank 16x16 icon. */
    public Icon getIcon(String path) {
        return getIcon(path, 16);
    }

    /** As getIcon(path), with a blank placeholder of size x size when the image is missing. */
    public synchronized Icon getIcon(String path, int size) {
        Icon icon = cache.get(path);
        if (icon == null) {
            URL url = IconFactory.class.getResource(path);
            icon = url != null ? new ImageIcon(url)
                    : new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
            cache.put(path, icon);
        }
        return icon;
    }
}
