/*
 * Lists seven coordinator layout attribute resource ids in a fixed order, so a position in the
 * array names one attribute of a styled-attribute lookup.
 */
package app.rotation;

import com.draritro.rotationmanager.R;

public abstract class AttrIds {

    public static final int[] attrIds = {
            R.attr.layout_anchor,
            R.attr.layout_anchorGravity,
            R.attr.layout_behavior,
            R.attr.layout_dodgeInsetEdges,
            R.attr.layout_insetEdge,
            R.attr.layout_keyline,
            R.attr.statusBarBackground
    };
}
