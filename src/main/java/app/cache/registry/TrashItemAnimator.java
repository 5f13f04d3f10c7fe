package app.cache.registry;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item animator of the junk lists: removals animate only while playRemoveAnimation is set (a child
 * removed by the user), and the listener hears when a change animation ends.
 */
public class TrashItemAnimator extends DefaultItemAnimator {

    public interface OnChangeFinishedListener {
        void onChangeFinished();
    }

    private boolean playRemoveAnimation;
    private OnChangeFinishedListener onChangeFinishedListener;

    public void setPlayRemoveAnimation(boolean play) {
        playRemoveAnimation = play;
    }

    public void setOnChangeFinishedListener(OnChangeFinishedListener listener) {
        onChangeFinishedListener = listener;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        if (!playRemoveAnimation) {
            dispatchRemoveFinished(holder);
            return false;
        }
        return super.animateRemove(holder);
    }

    @Override
    public void onChangeFinished(RecyclerView.ViewHolder item, boolean oldItem) {
        super.onChangeFinished(item, oldItem);
        if (onChangeFinishedListener != null) {
            onChangeFinishedListener.onChangeFinished();
        }
    }
}
