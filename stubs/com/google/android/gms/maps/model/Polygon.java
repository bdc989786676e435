/* Stand-in for Google Maps' Polygon. */
package com.google.android.gms.maps.model;
import java.util.*;

public final class Polygon {
    private final List<Polygon> owner;
    private Object tag;
    public Polygon(List<Polygon> owner) { (this.owner = owner).add(this); }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public void remove() { owner.remove(this); }
}
