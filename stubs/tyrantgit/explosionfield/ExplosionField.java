// Stand-in for ExplosionField (tyrantgit, not served): shrinks and fades the exploded view out.
package tyrantgit.explosionfield;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Stand-in for the ExplosionField library (tyrantgit:explosionfield, not on Maven Central): a view
 * laid over the window's content; explode(view) shrinks and fades the view out and then hides it.
 */
public class ExplosionField extends View {

    public ExplosionField(Context context) {
        super(context);
    }

    public static ExplosionField attach2Window(Activity activity) {
        ViewGroup root = activity.findViewById(Window.ID_ANDROID_CONTENT);
        ExplosionField field = new ExplosionField(activity);
        root.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return field;
    }

    public void explode(final View view) {
        view.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(1024)
                .withEndAction(() -> view.setVisibility(View.INVISIBLE)).start();
    }
}
