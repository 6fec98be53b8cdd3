/*
 * Binds music items as cover images only: each row loads the item's cover through Glide into the
 * img view, showing ic_empty until the image arrives.
 */
package com.seltarix.sound.zsix.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.entity.MusicModel;

import java.util.List;

public class CFAdapter extends BaseQuickAdapter<MusicModel, BaseViewHolder> {
    public CFAdapter(List<MusicModel> data) {
        super(R.layout.item_cf, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MusicModel item) {
        Glide.with(getContext())
                .load(item.getCover())
                .placeholder(R.mipmap.ic_empty)
                .into((ImageView) helper.findView(R.id.img));
    }
}
