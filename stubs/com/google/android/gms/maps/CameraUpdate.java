/* Stand-in for Google Maps' CameraUpdate. */
package com.google.android.gms.maps;
import android.view.*;
import com.google.android.gms.maps.model.*;

public interface CameraUpdate { CameraPosition apply(View view); }
