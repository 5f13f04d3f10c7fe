/*
 * Grid adapter for GameModel items whose holders share a delete-mode flag and an optional click
 * listener kept here. onCreateItemView passes both to each new GameItemHolder. onBindView pushes
 * the current isDel to the holder before bindData, so a mode change reaches existing holders once
 * they are rebound. Typed list calls forward to BaseRecyclerAdapter, and their Object overloads
 * check the type before delegating.
 */
package com.cylerix.android.keepclean.adapter;

import android.view.ViewGroup;

import com.cylerix.android.keepclean.adapter.holder.GameItemHolder;
import com.cylerix.android.keepsafe.data.model.GameModel;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GameGridAdapter extends BaseRecyclerAdapter<GameModel, GameItemHolder> {
    /**
     * Delete-mode flag. setDel only stores it, so visible rows change only when they are bound
     * again.
     */
    private boolean isDel;
    @Nullable
    private GameItemHolder.OnGameItemClickListener mOnGameItemClickListener;

    @Override
    protected void onBindView(@Nullable GameItemHolder gameItemHolder, @Nullable GameModel gameModel, int position) {
        if (gameItemHolder != null) {
            // Applied before bindData so that the holder binds the item in the current mode.
            gameItemHolder.setDel(this.isDel);
        }
        if (gameItemHolder != null) {
            gameItemHolder.bindData(gameModel, position);
        }
    }

    @Override
    @NotNull
    protected GameItemHolder onCreateItemView(@Nullable ViewGroup viewGroup, int viewType) {
        GameItemHolder gameItemHolder = new GameItemHolder(viewGroup == null ? null : viewGroup.getContext(), this.isDel);
        // The listener is captured at creation, so a later setOnGameItemClickListener call reaches
        // only holders created after it.
        gameItemHolder.setOnGameItemClickListener(this.mOnGameItemClickListener);
        return gameItemHolder;
    }

    public boolean contains(GameModel gameModel) {
        return super.contains(gameModel);
    }

    @Override
    public final boolean contains(Object obj) {
        // A null argument or a GameModel goes on to the typed overload, and other types give
        // false. The same check makes indexOf and lastIndexOf return -1 and remove return false.
        if (obj != null ? obj instanceof GameModel : true) {
            return contains((GameModel) obj);
        }
        return false;
    }

    public int getSize() {
        return super.size();
    }

    public int indexOf(GameModel gameModel) {
        return super.indexOf(gameModel);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj != null ? obj instanceof GameModel : true) {
            return indexOf((GameModel) obj);
        }
        return -1;
    }

    public final boolean isDel() {
        return this.isDel;
    }

    public int lastIndexOf(GameModel gameModel) {
        return super.lastIndexOf(gameModel);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj != null ? obj instanceof GameModel : true) {
            return lastIndexOf((GameModel) obj);
        }
        return -1;
    }

    /**
     * Removal by position goes through removeAt to super.remove(int).
     */
    public final GameModel removeByIndex(int position) {
        return removeAt(position);
    }

    public boolean remove(GameModel gameModel) {
        return super.remove(gameModel);
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj != null ? obj instanceof GameModel : true) {
            return remove((GameModel) obj);
        }
        return false;
    }

    public GameModel removeAt(int position) {
        return super.remove(position);
    }

    public final void setDel(boolean isDel) {
        this.isDel = isDel;
    }

    public final void setOnGameItemClickListener(@Nullable GameItemHolder.OnGameItemClickListener onGameItemClickListener) {
        this.mOnGameItemClickListener = onGameItemClickListener;
    }

    @Override
    public final int size() {
        return getSize();
    }
}
