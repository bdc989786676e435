/* Stand-in for Flipboard's BottomSheetLayout: child 1 is the sheet. */
package com.flipboard.bottomsheet;
import android.content.*;
import android.util.*;
import android.widget.*;
import java.util.*;

public class BottomSheetLayout extends FrameLayout {
    public enum State { HIDDEN, PEEKED, EXPANDED }
    public interface OnSheetStateChangeListener { void onSheetStateChanged(State state); }
    private final List<OnSheetStateChangeListener> listeners = new ArrayList<>();
    private State state = State.HIDDEN;
    private float peek;
    public BottomSheetLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    @Override protected void onFinishInflate() { super.onFinishInflate(); setState(State.HIDDEN); }
    /**
     * These setters ignore their argument; Flipboard's layout applies them.
     */
    public void setPeekOnDismiss(boolean peekOnDismiss) {}
    public void setShouldDimContentView(boolean dim) {}
    public void setInterceptContentTouch(boolean intercept) {}
    public void setPeekSheetTranslation(float translation) { peek = translation; }
    public float getPeekSheetTranslation() { return peek; }
    public void setViewTransformer(ViewTransformer transformer) {}
    public void addOnSheetStateChangeListener(OnSheetStateChangeListener l) { listeners.add(l); }
    public void removeOnSheetStateChangeListener(OnSheetStateChangeListener l) { listeners.remove(l); }
    public State getState() { return state; }
    public boolean isSheetShowing() { return state != State.HIDDEN; }
    public void peekSheet() { setState(State.PEEKED); }
    public void expandSheet() { setState(State.EXPANDED); }
    public void dismissSheet() { setState(State.HIDDEN); }
    public void dismissSheet(Runnable runAfterDismiss) { dismissSheet(); post(runAfterDismiss); }

    /**
     * Changes state at once, without Flipboard's animation; listeners fire only on an actual
     * change.
     */
    private void setState(State s) {
        getChildAt(1).setVisibility(s == State.HIDDEN ? GONE : VISIBLE);
        if (s == state) return;
        state = s;
        for (OnSheetStateChangeListener l : new ArrayList<>(listeners)) l.onSheetStateChanged(s);
    }
}
