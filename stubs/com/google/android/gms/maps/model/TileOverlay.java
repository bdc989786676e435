/* Stand-in for Google Maps' TileOverlay. */
package com.google.android.gms.maps.model;
import java.util.*;

public final class TileOverlay {
    private final List<TileOverlay> owner;
    private boolean visible;
    public TileOverlay(TileOverlayOptions o, List<TileOverlay> owner) { visible = o.visible; (this.owner = owner).add(this); }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; }
    public void remove() { owner.remove(this); }
}
