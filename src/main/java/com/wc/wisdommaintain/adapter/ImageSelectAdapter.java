/*
 * Backs an image picker list of chosen LocalMedia items. Rows of view type 1 show a chosen image
 * with a delete button, and a single row of view type 0, placed last, opens PictureSelector for
 * one more image. The picked result goes back to the hosting Activity under choose_request. This
 * adapter never adds to mData, so the Activity must append the result and notify. Deleting removes
 * the item from the same list and rebinds everything, which brings the add tile back once the
 * count drops below mMaxImage.
 */
package com.wc.wisdommaintain.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.wc.publiclib.utils.GlideApp;
import com.wc.utils.ToastUtils;
import com.wc.wisdommaintain.R;

import java.text.MessageFormat;
import java.util.List;

/**
 * Lists the chosen images followed by one add tile, until mMaxImage images exist; then the add
 * tile is dropped.
 */
public class ImageSelectAdapter extends RecyclerView.Adapter<ImageSelectAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * The context is held as an Activity because PictureSelector.create needs one to deliver the
     * result through onActivityResult.
     */
    private Activity mContext;
    private List<LocalMedia> mData;
    private int choose_request;
    /**
     * The limit defaults to 3 images.
     */
    private int mMaxImage = 3;

    public ImageSelectAdapter(Activity context, List<LocalMedia> data) {
        // CHOOSE_REQUEST is the default request code passed to forResult; the Activity must check the same
        // code in onActivityResult.
        this(context, data, PictureConfig.CHOOSE_REQUEST);
    }

    public ImageSelectAdapter(Activity context, List<LocalMedia> data, int choose_request) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(mContext);
        this.choose_request = choose_request;
    }

    /**
     * Call this before the list is shown, or call notifyDataSetChanged afterwards, because
     * getItemCount reads mMaxImage.
     */
    public void setMaxImage(int maxImage) {
        mMaxImage = maxImage;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 uses the add-tile layout and any other type uses the image layout, matching
        // getItemViewType.
        if (viewType == 0)
            return new ViewHolder(mInflater.inflate(R.layout.item_img_select_0, parent, false), viewType);
        else
            return new ViewHolder(mInflater.inflate(R.layout.item_img_select_1, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Position mData.size() is the slot after the last image, which is the add tile. It exists
        // only when getItemCount added it.
        if (position == mData.size()) {
            holder.item_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is checked when the user taps, not when the row is bound, so the
                    // toast shows if the list reached mMaxImage after binding.
                    if (mData.size() >= mMaxImage) {
                        ToastUtils.showToast(mContext, MessageFormat.format("最多上传{0}张图片", mMaxImage));
                        return;
                    }
                    // pick a single image from the gallery
                    PictureSelector.create(mContext).openGallery(PictureMimeType.ofImage()).maxSelectNum(1)
                            .minSelectNum(1).forResult(choose_request);
                }
            });
        } else {
            final LocalMedia dataBean = mData.get(position);
            GlideApp.with(mContext).load(dataBean.getPath()).into(holder.iv_photo);
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the object itself rather than an index, so a stale position cannot
                    // delete the wrong image. The caller's list shrinks too, because it is the
                    // same list. notifyDataSetChanged is needed because getItemCount may now
                    // include the add tile again.
                    mData.remove(dataBean);
                    notifyDataSetChanged();
                }
            });
            holder.item_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with two images, positions 0 and 1 give type 1 and position 2 gives type 0,
        // the add tile.
        if (position == mData.size())
            return 0;
        else
            return 1;
    }

    @Override
    public int getItemCount() {
        // For example, with mMaxImage 3, two images give 3 items (two images plus the add tile)
        // and three images give 3 items with no add tile.
        if (mData != null) {
            if (mData.size() >= mMaxImage) {
                return mData.size();
            } else {
                return 1 + mData.size();
            }
        } else {
            // A null list still yields one item, the add tile.
            return 1;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_photo, iv_delete;
        View item_view;

        ViewHolder(View itemView, int viewType) {
            super(itemView);
            item_view = itemView;
            // Add-tile holders skip these lookups, so their iv_photo and iv_delete stay null. Only
            // image rows may use them.
            if (viewType != 0) {
                iv_photo = itemView.findViewById(R.id.iv_photo);
                iv_delete = itemView.findViewById(R.id.iv_delete);
            }
        }
    }

}
