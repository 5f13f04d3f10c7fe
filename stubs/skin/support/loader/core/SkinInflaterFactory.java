// Stand-in for skin-support (not served): its inflater factory creates no views.
package skin.support.loader.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Stand-in for the skin-support library (not served): its layout inflater factory creates no
 * views itself, so the default inflation applies.
 */
public class SkinInflaterFactory implements LayoutInflater.Factory {

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return null;
    }
}
