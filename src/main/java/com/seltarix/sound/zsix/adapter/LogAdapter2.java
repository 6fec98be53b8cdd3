/*
 * Binds log entries exactly as LogAdapter does, type 0 to bg_h3 and any other value to bg_h4, but
 * inflates item_log2 for each row. It starts empty and is filled later through the adapter's data
 * methods.
 */
package com.seltarix.sound.zsix.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.entity.LogModel;

public class LogAdapter2 extends BaseQuickAdapter<LogModel, BaseViewHolder> {
    public LogAdapter2() {
        super(R.layout.item_log2);
    }

    @Override
    protected void convert(BaseViewHolder helper, LogModel item) {
        if (item.getType() == 0) {
            helper.setImageResource(R.id.bgv, R.mipmap.bg_h3);
        } else {
            helper.setImageResource(R.id.bgv, R.mipmap.bg_h4);
        }
        helper.setText(R.id.title,item.getTitle());
        helper.setText(R.id.date,item.getDate());

        helper.setText(R.id.content,item.getContent());
    }
}
