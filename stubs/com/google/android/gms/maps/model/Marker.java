/* Stand-in for Google Maps' Marker. */
package com.google.android.gms.maps.model;
import java.util.*;

public final class Marker {
    private final List<Marker> owner;
    private final MarkerOptions options;
    private Object tag;
    public Marker(MarkerOptions options, List<Marker> owner) { this.options = options; (this.owner = owner).add(this); }
    /**
     * This stub reads the title through the MarkerOptions object it was built with, so a later
     * title(...) call on those options changes it, unlike Google Maps, where a marker keeps the
     * title it was added with.
     */
    public String getTitle() { return options.title; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public void remove() { owner.remove(this); }
}
