/* Stand-in for Google Maps' Polygon. */
package com.google.android.gms.maps.model;
import java.util.*;

public final class Polygon {
    private final List<Polygon> owner;
    public Polygon(List<Polygon> owner) { (this.owner = owner).add(this); }
    public void remove() { owner.remove(this); }
}
