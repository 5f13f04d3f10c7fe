// Stand-in for AndroidX View Binding (androidx.databinding:viewbinding, not served): its interface.
package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for AndroidX View Binding's runtime interface (androidx.databinding:viewbinding is not
 * served): a binding hands out the root view of the layout it was inflated from.
 */
public interface ViewBinding {
    View getRoot();
}
