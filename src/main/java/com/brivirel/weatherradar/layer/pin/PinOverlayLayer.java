/*
 * Injectable map from location id to marker, shared so that pins can be found, replaced and
 * removed by id.
 */
package com.brivirel.weatherradar.layer.pin;

import com.google.android.gms.maps.model.*;
import java.util.*;
import javax.inject.*;

public class PinOverlayLayer extends HashMap<String, Marker> {
    @Inject public PinOverlayLayer() {}
}
