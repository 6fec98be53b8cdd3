/*
 * Lists voice transform types with a check icon, the selected row drawn with icon_check_sel and
 * the rest with icon_check_nor. The no-argument constructor takes its list from
 * ThisUtils.getVoiceType, both constructors start with the first row checked, and selection
 * changes go through the inherited updateCheckPosition.
 */
package com.seltarix.sound.zsix.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.entity.TransformTypeModel;
import com.seltarix.sound.zsix.util.ThisUtils;

import java.util.List;

public class ChangeAdapter extends BaseCheckPositionAdapter<TransformTypeModel, BaseViewHolder> {
    public ChangeAdapter() {
        this(ThisUtils.getVoiceType());
    }

    public ChangeAdapter(List<TransformTypeModel> data) {
        super(R.layout.item_change, data);
        baseCheckPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, TransformTypeModel item) {
        helper.setText(R.id.tv_item, item.getType());
        ImageView check = helper.getView(R.id.check);
        if (getItemPosition(item) == baseCheckPosition) {
            check.setImageResource(R.mipmap.icon_check_sel);
        } else {
            check.setImageResource(R.mipmap.icon_check_nor);
        }
    }
}
