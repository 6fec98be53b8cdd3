/*
 * Binds a list of TabModel items to item_tab2 rows, loading each item's img into the img view with
 * Glide and putting its title in the title text view.
 */
package com.seltarix.sound.zsix.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.entity.TabModel;

import java.util.List;

public class TabAdapter2 extends BaseQuickAdapter<TabModel, BaseViewHolder> {
    public TabAdapter2(List<TabModel> list) {
        super(R.layout.item_tab2, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, TabModel item) {
        // Glide replaces any request already attached to this ImageView, so a recycled row shows
        // the new item's image, with ic_empty shown until it arrives.
        Glide.with(getContext())
                .load(item.img)
                .placeholder(R.mipmap.ic_empty)
                .into((ImageView) helper.getView(R.id.img));
        helper.setText(R.id.title, item.title);
    }
}
