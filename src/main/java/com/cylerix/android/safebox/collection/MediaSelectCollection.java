/*
 * Holds the current media selection in insertion order and tracks whether it has images, videos or
 * both. onRestoreState must run before anything else, since it creates the set that every other
 * method uses. add and remove adjust collectionType step by step, while addAll, removeAll and a
 * remove from the mixed state rescan. onSaveState writes the set and type under the keys
 * onRestoreState reads.
 */
package com.cylerix.android.safebox.collection;

import android.content.Context;
import android.os.Bundle;

import com.cylerix.android.safebox.data.model.Media;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MediaSelectCollection {
    // 0 = nothing selected, 1 = images only, 2 = videos only, 3 = images and videos
    private int collectionType = 0;
    /**
     * A LinkedHashSet once restored, so asList keeps first-added order and duplicate items are
     * dropped.
     */
    private Set<Media> selectedItems;

    public MediaSelectCollection(Context context){
    }

    /**
     * Rescans the selected items. An empty set is not handled here, so callers reset it to 0
     * themselves.
     */
    private void updateCollectionType(){
        boolean hasImage = false;
        boolean hasVideo = false;
        for (Media item: selectedItems){
            if (item.isImage() && !hasImage){
                hasImage = true;
            }
            if (item.isVideo() && !hasVideo){
                hasVideo = true;
            }
        }
        if (hasImage && hasVideo){
            collectionType = 3;
        }else if (hasImage){
            collectionType = 1;
        }else if (hasVideo){
            collectionType = 2;
        }
    }
    public void onRestoreState(Bundle bundle){
        if (bundle == null){
            selectedItems = new LinkedHashSet<>();
        }else {
            // If a non-null bundle lacks this key, it yields null and the LinkedHashSet
            // constructor throws.
            ArrayList<Media> saved = bundle.getParcelableArrayList("state_selection");
            selectedItems = new LinkedHashSet<>(saved);
            collectionType = bundle.getInt("state_collection_type",0);
        }
    }

    public boolean isEmpty() {
        return selectedItems == null || selectedItems.isEmpty();
    }

    public void onSaveState(Bundle bundle){
        bundle.putParcelableArrayList("state_selection", new ArrayList<>(selectedItems));
        bundle.putInt("state_collection_type",collectionType);
    }

    public boolean contains(Media item) {
        return selectedItems.contains(item);
    }

    public void addAll(List<Media> items) {
        selectedItems.addAll(items);
        updateCollectionType();
    }
    public void removeAll(List<Media> items) {
        selectedItems.removeAll(items);
        // The empty case is handled here because updateCollectionType would keep the old value.
        if (selectedItems.isEmpty()){
            collectionType = 0;
        }else {
            updateCollectionType();
        }
    }
    public boolean add(Media item) {
        boolean added = selectedItems.add(item);
        if (added){
            // On add the type only widens: for example, 1 plus a video becomes 3, and 3 stays 3.
            if (collectionType == 0){
                if(item.isImage()){
                    collectionType = 1;
                }else if (item.isVideo()){
                    collectionType = 2;
                }
            }else if (collectionType == 1){
                if (item.isVideo()){
                    collectionType = 3;
                }
            }else if (collectionType == 2){
                if (item.isImage()){
                    collectionType = 3;
                }
            }
        }
        return added;
    }
    public boolean remove(Media item) {
        boolean removed = selectedItems.remove(item);
        if (removed){
            if (selectedItems.size()==0){
                collectionType = 0;
            }else {
                // Removing from an image-only or video-only set cannot change its kind; removing
                // the last video from 3 rescans down to 1.
                if (collectionType==3){
                    updateCollectionType();
                }
            }
        }
        return removed;
    }

    public void clear() {
        selectedItems.clear();
        collectionType = 0;
    }

    public List<Media> asList() {
        return new ArrayList<Media>(selectedItems);
    }

    public int count() {
        return selectedItems.size();
    }

}
