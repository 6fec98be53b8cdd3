/*
 * Lists music items as numbered rows, prefixing each name with its one-based position, so the
 * third item reads "3.<name>". It keeps the inherited checked index but does not draw it.
 */
package com.seltarix.sound.zsix.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.entity.MusicModel;

import java.util.List;

public class PlayMusicAdapter extends BaseCheckPositionAdapter<MusicModel, BaseViewHolder> {

    public PlayMusicAdapter(List<MusicModel> data) {
        super(R.layout.item_play_music, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MusicModel item) {
        helper.setText(R.id.tv_item, getItemPosition(item)+1 + "." + item.getName());
    }
}
