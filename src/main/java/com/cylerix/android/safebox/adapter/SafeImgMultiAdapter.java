/*
 * Shows a list that mixes picture folders and native ad slots, and picks each row's layout from
 * the item-type code registered in the constructor. A folder row shows its name, its media count
 * and previews of up to three items. It adds video overlays when the first item is a video. Type 2
 * rows are inflated, but convert binds nothing into them.
 */
package com.cylerix.android.safebox.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.cylerix.android.safebox.IdRes;
import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.adapter.multi.MultipleItem;
import com.cylerix.android.safebox.data.model.MediaFolder;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.storage.ImageLoader;

import java.util.List;

public class SafeImgMultiAdapter extends BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder> {

    public SafeImgMultiAdapter(@Nullable List<MultipleItem> data) {
        super(data);
        // These codes must equal the item type each MultipleItem reports, or a row gets no matching
        // layout.
        addItemType(1,LayoutIds.item_picture_folder);
        //Native Ad
        addItemType(2,LayoutIds.item_safebox_native_ad);

    }
    /**
     * Branches on the view type the library resolved for the item, so the cases must match the
     * codes passed to addItemType.
     */
    @Override
    protected void convert(BaseViewHolder helper, MultipleItem item) {
        switch (helper.getItemViewType()) {
            case 1:
                MediaFolder<Media> folder = item.getFolder();
                // A type-1 item with no folder leaves the row showing whatever the recycled view
                // was last bound with.
                if (folder==null){
                    return;
                }
                helper.setText(IdRes.tv_folder_name, folder.getName());
                // Appending an empty string makes a String, because setText with a bare int would
                // look up a string resource id.
                helper.setText(IdRes.tv_img_count, folder.getMediaList().size() + "");
                // Every shade, video icon and duration is hidden first because views are recycled,
                // and the branches below turn back on only the ones needed. For example, a row
                // that last showed a folder of three videos and is rebound to a one-photo folder
                // ends with every overlay hidden.
                helper.setVisible(IdRes.item_shade1,false);
                helper.setVisible(IdRes.item_shade2,false);
                helper.setVisible(IdRes.item_shade3,false);
                helper.setVisible(IdRes.item_video_icon1,false);
                helper.setVisible(IdRes.item_video_icon2,false);
                helper.setVisible(IdRes.item_video_icon3,false);
                helper.setVisible(IdRes.item_video_time1,false);
                helper.setVisible(IdRes.item_video_time2,false);
                helper.setVisible(IdRes.item_video_time3,false);
                // The list size picks how many preview slots are filled; slots 2 and 3 are hidden
                // when unused.
                if (folder.getMediaList().size() == 1) {
                    ImageLoader.loadImage(folder.getMediaList().get(0).getPath(), (ImageView) helper.getView(IdRes.img_1));
                    helper.setVisible(IdRes.img_2, false);
                    helper.setVisible(IdRes.img_3, false);
                    // With one item, only the first slot gets the video shade, icon and time.
                    if(MediaLoader.isVideoFile(folder.getMediaList().get(0).getPath())){
                        helper.setVisible(IdRes.item_shade1,true);
                        helper.setVisible(IdRes.item_video_icon1,true);
                        helper.setVisible(IdRes.item_video_time1,true);
                    }
                } else if (folder.getMediaList().size() == 2) {
                    ImageLoader.loadImage(folder.getMediaList().get(0).getPath(), (ImageView) helper.getView(IdRes.img_1));
                    ImageLoader.loadImage(folder.getMediaList().get(1).getPath(), (ImageView) helper.getView(IdRes.img_2));
                    helper.setVisible(IdRes.img_2, true);
                    helper.setVisible(IdRes.img_3, false);
                    // The first item's path alone decides whether both slots get overlays.
                    if(MediaLoader.isVideoFile(folder.getMediaList().get(0).getPath())){
                        helper.setVisible(IdRes.item_shade1,true);
                        helper.setVisible(IdRes.item_shade2,true);
                        helper.setVisible(IdRes.item_video_icon1,true);
                        helper.setVisible(IdRes.item_video_icon2,true);
                        helper.setVisible(IdRes.item_video_time1,true);
                        helper.setVisible(IdRes.item_video_time2,true);
                    }
                } else {
                    // This remaining case fills all three slots from items 0 to 2, and later items
                    // get no preview. For example, a folder of 7 previews items 0, 1 and 2 and
                    // shows a count of 7.
                    ImageLoader.loadImage(folder.getMediaList().get(0).getPath(), (ImageView) helper.getView(IdRes.img_1));
                    ImageLoader.loadImage(folder.getMediaList().get(1).getPath(), (ImageView) helper.getView(IdRes.img_2));
                    ImageLoader.loadImage(folder.getMediaList().get(2).getPath(), (ImageView) helper.getView(IdRes.img_3));
                    helper.setVisible(IdRes.img_2, true);
                    helper.setVisible(IdRes.img_3, true);
                    // As above, the first item alone decides whether all three slots get overlays.
                    if(MediaLoader.isVideoFile(folder.getMediaList().get(0).getPath())){
                        helper.setVisible(IdRes.item_shade1,true);
                        helper.setVisible(IdRes.item_shade2,true);
                        helper.setVisible(IdRes.item_shade3,true);
                        helper.setVisible(IdRes.item_video_icon1,true);
                        helper.setVisible(IdRes.item_video_icon2,true);
                        helper.setVisible(IdRes.item_video_icon3,true);
                        helper.setVisible(IdRes.item_video_time1,true);
                        helper.setVisible(IdRes.item_video_time2,true);
                        helper.setVisible(IdRes.item_video_time3,true);
                    }
                }
                break;
            // Ad rows are left as inflated, with nothing bound to them here.
            case 2:
                break;
        }


    }
}
