/*
 * Shows search results as rows with a Glide-loaded cover, which shows the ic_empty placeholder
 * until loading finishes, and the item's name as the title. It keeps no selection or click state
 * of its own.
 */
package com.seltarix.sound.zsix.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.entity.MusicModel;

import java.util.List;

public class SearchAdapter extends BaseQuickAdapter<MusicModel, BaseViewHolder> {
    public SearchAdapter(List<MusicModel> data) {
        super(R.layout.item_search, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MusicModel item) {
        Glide.with(getContext())
                .load(item.getCover())
                .placeholder(R.mipmap.ic_empty)
                .into((ImageView) helper.findView(R.id.img));
        helper.setText(R.id.title, item.getName());
    }
}
