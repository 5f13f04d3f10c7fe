/*
 * Inflates the add-to-whitelist dialog layout, keeps its text views, and fills them for whichever
 * state the caller picks through a bind method. The item comes from either a TrashChild or a
 * TrasjChildDetails, set by the two-argument constructors. getSize and getPath read whichever
 * source is set and prefer the TrashChild. The add-state binders wire the add button and hide the
 * revoke line. bindRevokeState switches to a revoke line with a clickable link, and showAddState
 * switches back.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrasjChildDetails;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsafe.util.TextClickClickableSpanKt;
import com.cylerix.android.keepsecure.R;
import com.blankj.utilcode.util.PathUtils;

public class TrashAddWhiteListDialogHolder {

    public View rootView;
    public Context context;
    public TextView sizeText;
    public TextView haveText;
    public TextView addText;
    public TextView removeText;
    public TextView sumJunkFilesText;
    public View pathListLayout;
    public TextView pathListText;

    public TrashChild trashChild;
    public TrasjChildDetails trashChildDetails;

    public boolean dirty = false;

    /**
     * Sets only the TrashChild source, so the details field stays null and getSize and getPath
     * read this child.
     */
    public TrashAddWhiteListDialogHolder(final Context context, final TrashChild trashChild) {
        this(context);
        this.trashChild = trashChild;
    }

    public TrashAddWhiteListDialogHolder(final Context context, final TrasjChildDetails trasjChildDetails) {
        this(context);
        this.trashChildDetails = trasjChildDetails;
    }

    /**
     * Inflates with no parent view. Both item sources stay null here, so getSize gives 0 and
     * getPath gives null until a two-argument constructor sets one.
     */
    public TrashAddWhiteListDialogHolder(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

        rootView = inflater.inflate(R.layout.dialog_add_white_list, null);

        sizeText = (TextView) rootView.findViewById(R.id.tvSize);
        haveText = (TextView) rootView.findViewById(R.id.tvHave);
        addText = (TextView) rootView.findViewById(R.id.tvAdd);
        removeText = (TextView) rootView.findViewById(R.id.tvRemove);
        TextView titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        sumJunkFilesText = (TextView) rootView.findViewById(R.id.tvSumJunkFiles);
        pathListLayout = rootView.findViewById(R.id.layoutPathList);
        pathListText = (TextView) rootView.findViewById(R.id.tvPathList);
    }

    /**
     * Shows the size and the path with every occurrence of the external storage root removed. For
     * example, with root R, the path R/Download/a.zip shows as /Download/a.zip. getPath must
     * return a path here, so the holder needs an item.
     */
    public void bindAddedState(final View.OnClickListener addClickListener) {
        sizeText.setText(getStringRes(R.string.whitelist_Size) + CleanUnitUtil.formatStorageBytes(getSize()));
        pathListLayout.setVisibility(View.VISIBLE);
        pathListText.setText(getPath().replace(PathUtils.getExternalStoragePath(), ""));
        sumJunkFilesText.setVisibility(View.GONE);
        haveText.setVisibility(View.GONE);
        removeText.setVisibility(View.GONE);
        addText.setVisibility(View.VISIBLE);
        addText.setOnClickListener(addClickListener);
    }

    public void bindSingleHave(final View.OnClickListener addClickListener) {
        sizeText.setText(getStringRes(R.string.whitelist_Size) + CleanUnitUtil.formatStorageBytes(getSize()));
        haveText.setText(context.getString(R.string.whitelist_Have, "1"));
        sumJunkFilesText.setVisibility(View.GONE);
        removeText.setVisibility(View.GONE);
        addText.setVisibility(View.VISIBLE);
        addText.setOnClickListener(addClickListener);
    }

    /**
     * Reads trashChild directly, so it only works on a holder built with a TrashChild.
     */
    public void bindFileList(final View.OnClickListener addClickListener) {
        sizeText.setText(getStringRes(R.string.whitelist_Size) + CleanUnitUtil.formatStorageBytes(getSize()));
        // With two or more files, the paths are listed one per line with the storage root
        // stripped, and the summary line shows the total count. With one file or none, the have
        // line shows the count instead.
        if (trashChild.getFileList().size() > 1) {
            String mobile = PathUtils.getExternalStoragePath();
            haveText.setVisibility(View.GONE);
            sumJunkFilesText.setVisibility(View.VISIBLE);
            pathListLayout.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            for (String path : trashChild.getFileList()) {
                if (sb.length() > 0) sb.append("\n");
                sb.append(path.replace(mobile, ""));
            }
            sumJunkFilesText.setText(context.getString(R.string.DeepScan_SumJunkFiles, trashChild.getTotalCount() + ""));
            pathListText.setText(sb.toString());
            // Lets a long path list scroll inside its own TextView.
            pathListText.setMovementMethod(ScrollingMovementMethod.getInstance());
        } else {
            haveText.setText(context.getString(R.string.whitelist_Have, trashChild.getTotalCount() + ""));
            sumJunkFilesText.setVisibility(View.GONE);
        }
        removeText.setVisibility(View.GONE);
        addText.setVisibility(View.VISIBLE);
        addText.setOnClickListener(addClickListener);
    }

    public void bindRevokeState(final View.OnClickListener revokeClickListener) {
        addText.setVisibility(View.GONE);
        removeText.setVisibility(View.VISIBLE);
        // The four tabs put space between the entered notice and the revoke text. The same tabbed
        // substring is passed to addTextClick as the part to make clickable in colour t3.
        String subString = "\t\t\t\t" + getStringRes(R.string.whitelist_Revoke);
        SpannableString spannableString = new SpannableString(getStringRes(R.string.whitelist_Entered) + subString);
        TextClickClickableSpanKt.addTextClick(spannableString, subString, getColorRes(R.color.t3), revokeClickListener);
        removeText.setText(spannableString);
        // A TextView only passes taps to clickable spans when LinkMovementMethod is set, so
        // without this line the revoke link would not respond.
        removeText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void showAddState() {
        addText.setVisibility(View.VISIBLE);
        removeText.setVisibility(View.GONE);
    }

    /**
     * The TrashChild is used when both sources are set; with neither set the size is 0.
     */
    public long getSize() {
        if (trashChild != null) {
            return trashChild.getSize();
        } else if (trashChildDetails != null) {
            return trashChildDetails.getSize();
        }
        return 0;
    }

    /**
     * Same order as getSize; with neither source set the result is null.
     */
    public String getPath() {
        if (trashChild != null) {
            return trashChild.path;
        } else if (trashChildDetails != null) {
            return trashChildDetails.getPath();
        }
        return null;
    }

    private String getStringRes(int id) {
        return context.getString(id);
    }

    private int getColorRes(int id) {
        return context.getResources().getColor(id);
    }
}
