/*
 * Lists music items by name and lets the user check at most one by tapping, reporting each change
 * to an optional Listener. Tapping the checked row clears the check and reports null; tapping
 * another row moves the check, redraws both rows and reports that item. Names are cleaned for
 * display as in IconAdapter, removing the fixed full-width tag and then any remaining ASCII "(".
 */
package com.seltarix.sound.zsix.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.entity.MusicModel;

import java.util.List;

public class MusicAdapter extends BaseQuickAdapter<MusicModel, BaseViewHolder> {

    private Listener mListener;
    /**
     * -1 means no item is checked.
     */
    private int checkPosition = -1;

    public MusicAdapter(List<MusicModel> data) {
        super(R.layout.item_music, data);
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
        int itemPosition = getItemPosition(item);
        // A new click listener is set on every bind, replacing the one left from the view's
        // previous item.
        helper.itemView.setOnClickListener(v -> {
            if (checkPosition == itemPosition) {
                checkPosition = -1;
                notifyItemChanged(itemPosition);
                if (mListener != null) {
                    mListener.updateCheck(null);
                }
            } else {
                int oldPosition = checkPosition;
                checkPosition = itemPosition;
                notifyItemChanged(oldPosition);
                notifyItemChanged(checkPosition);
                if (mListener != null) {
                    mListener.updateCheck(item);
                }
            }
        });
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public MusicAdapter setListener(Listener listener) {
        mListener = listener;
        return this;
    }

    public interface Listener {
        void updateCheck(MusicModel model);
    }
}
