/*
 * Stand-in for the maker's se.pureit.swing.util.I18NAction, which no registry serves: a
 * PureAction whose label is the i18n text of key in the bundle of cls's package.
 */
package se.pureit.swing.util;

import se.pureit.util.i18n.I18N;

public abstract class I18NAction extends PureAction {

    public I18NAction(Class<?> cls, String key) {
        super(key, I18N.getString(cls, key));
    }
}
