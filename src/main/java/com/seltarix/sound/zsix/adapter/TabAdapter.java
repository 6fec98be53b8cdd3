/*
 * Shows a list of strings, one row each, through the item_tab layout. BaseQuickAdapter calls
 * convert for every bound row, and convert puts that row's string into the title view.
 */
package com.seltarix.sound.zsix.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seltarix.sound.zsix.R;

import java.util.List;

/**
 * One row per category title, bound from item_tab.
 */
public class TabAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public TabAdapter(List<String> list) {
        super(R.layout.item_tab, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.title, item);
    }
}
