/*
 * Shows each music item's name as a text row. When the name contains a fixed full-width
 * parenthesized tag, the tag is removed and then every ASCII "(" left in the name is removed too;
 * other names are shown unchanged.
 */
package com.seltarix.sound.zsix.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.entity.MusicModel;

import java.util.List;

public class IconAdapter extends BaseQuickAdapter<MusicModel, BaseViewHolder> {
    public IconAdapter(List<MusicModel> data) {
        super(R.layout.item_icon, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MusicModel item) {
        String s = item.getName();
        if (item.getName().contains("（蔡徐坤）")) {
            s = item.getName().replace("（蔡徐坤）", "");
            if (s.contains("(")) {
                s = s.replace("(", "");
            }
        }
        helper.setText(R.id.title, s);
    }
}
