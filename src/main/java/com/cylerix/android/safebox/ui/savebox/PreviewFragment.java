/*
 * Shows one Media full screen: the image is loaded into a zoomable ImageViewTouch, and video files
 * get a play button that hands a content URI to an external player. The Media arrives through the
 * arguments set by newInstance and is read in initView, which builds the URI before initImage and
 * onClick use it. Single taps on the image are forwarded to the host, which must implement
 * OnFragmentInteractionListener or onAttach throws. onDetach clears the listener, media and URI.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cylerix.android.keepsafe.ui.base.BaseFragment;
import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.ViewIds;
import com.cylerix.android.safebox.ResStrings;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.pelrivik.android.base.utils.UriUtils;
import app.storage.ImageLoader;
import com.pelrivik.android.base.utils.L;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PreviewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PreviewFragment extends BaseFragment {

    /**
     * Set in initView from the arguments and cleared in onDetach.
     */
    Media media;
    Uri uri;
    private OnFragmentInteractionListener listener;
    /**
     * Bound by PreviewFragment_ViewBinding.
     */
    ImageViewTouch image;
    ImageView btnVideo;

    public static PreviewFragment newInstance(Media media) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle args = new Bundle();
        // The key "args_item" must match the one initView reads back.
        args.putParcelable("args_item", media);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_preview;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Both bars are hidden so the preview fills the screen.
        hideTitleBar();
        hideStatusBar();
        media = getArguments().getParcelable("args_item");
        File file=new File(media.getPath());

        // The URI is built from the file path through UriUtils and later handed to the video
        // player.
        uri=UriUtils.getUriForFile(getContext(),file);
        L.d("uri: "+uri);
        if (media == null) {
            return;
        }
        // MediaLoader decides from the path alone whether the play button is shown.
        if (MediaLoader.isVideoFile(media.getPath())) {
            btnVideo.setVisibility(View.VISIBLE);
        } else {
            btnVideo.setVisibility(View.GONE);
        }
    }

    @Override
    public void initImage() {
        // FIT_TO_SCREEN scales the whole image to fit the view as the starting zoom.
        image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        image.setSingleTapListener(
                new ImageViewTouch.OnImageViewTouchSingleTapListener() {

                    @Override
                    public void onSingleTapConfirmed() {
                        // The null check covers taps arriving after onDetach has cleared the
                        // listener.
                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                }
        );
        ImageLoader.load(media.getPath(), image);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time, not later on the
        // first tap.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void onClick(View v) {
        if (v.getId() == ViewIds.button_video) {
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            target.setDataAndType(uri, "video/*");
            try {
                startActivity(target);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), ResStrings.no_open_file_app,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        media = null;
        uri = null;
    }

    public void resetZoom() {
        if (getView() != null) {
            // The view is looked up again by id, not through the bound field. The call does
            // nothing when getView is null, that is before the view exists or after it is
            // destroyed.
            ImageViewTouch image = (ImageViewTouch) getView().findViewById(ViewIds.preview_image);
            image.resetMatrix();
        }
    }

    /** The host's answer to a tap on the previewed picture. */
    public interface OnFragmentInteractionListener {
        /**
         * Called on each confirmed single tap on the image.
         */
        void onClick();
    }
}
