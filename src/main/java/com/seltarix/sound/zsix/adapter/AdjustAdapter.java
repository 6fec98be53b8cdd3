/*
 * Shows a list of strings, one per row, painting the row at the inherited checked index light grey
 * and every other row transparent. The index starts at 0, so the first row is highlighted until
 * updateCheckPosition moves it.
 */
package com.seltarix.sound.zsix.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seltarix.sound.zsix.R;

import java.util.List;

public class AdjustAdapter extends BaseCheckPositionAdapter<String, BaseViewHolder> {
    public AdjustAdapter(List<String> data) {
        super(R.layout.item_adjust, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView tvItem = helper.getView(R.id.tv_item);
        tvItem.setText(item);
        if (getItemPosition(item) == baseCheckPosition) {
            tvItem.setBackgroundColor(Color.parseColor("#EFEFEF"));
        } else {
            tvItem.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
