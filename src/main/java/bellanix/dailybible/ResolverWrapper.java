/*
 * Holds either a resolved activity entry or a plain name. The field the chosen constructor does
 * not set stays null.
 */
package bellanix.dailybible;

import android.content.pm.ResolveInfo;

class ResolverWrapper {
    ResolveInfo rInfo;
    String name;

    ResolverWrapper(ResolveInfo rInfo) {
        this.rInfo = rInfo;
    }

    ResolverWrapper(String name) {
        this.name = name;
    }

}
