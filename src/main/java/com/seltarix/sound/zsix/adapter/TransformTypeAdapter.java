/*
 * Shows transform types as a single-choice list. Each row's text is the type name, and its
 * background marks whether that row is the checked position held in the inherited
 * baseCheckPosition.
 */
package com.seltarix.sound.zsix.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.entity.TransformTypeModel;
import com.seltarix.sound.zsix.util.ThisUtils;

import java.util.List;

public class TransformTypeAdapter extends BaseCheckPositionAdapter<TransformTypeModel, BaseViewHolder> {

    public TransformTypeAdapter() {
        this(ThisUtils.getTransformType());
    }

    public TransformTypeAdapter(List<TransformTypeModel> data) {
        super(R.layout.item_transform_type, data);
        // Starting at 0 makes the first row the checked one when the list is first shown.
        baseCheckPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, TransformTypeModel item) {
        TextView view = helper.getView(R.id.tv_item);
        view.setText(item.getType());
        // With baseCheckPosition 2, only the third row gets bg_default_t and all others get
        // bg_default_f; both branches set a background, so a recycled row never keeps an old one.
        if(getItemPosition(item) == baseCheckPosition) {
            view.setBackgroundResource(R.drawable.bg_default_t);
        } else {
            view.setBackgroundResource(R.drawable.bg_default_f);
        }
    }
}
