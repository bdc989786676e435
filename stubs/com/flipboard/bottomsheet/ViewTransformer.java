/* Stand-in for Flipboard's ViewTransformer. */
package com.flipboard.bottomsheet;
import android.view.*;

public interface ViewTransformer { void transformView(float translation, float maxTranslation, float peekedTranslation, BottomSheetLayout parent, View view); }
