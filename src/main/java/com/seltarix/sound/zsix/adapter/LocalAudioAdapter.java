/*
 * Lists local audio files with name, size and duration, tracking two row indexes: the row
 * currently playing and the row whose action buttons are open. updatePlayPosition and
 * updateshowPosition set an index and redraw the affected rows. convert swaps the play or pause
 * icon and shows or hides the share, cmm and delete buttons. deleteOpenPosition removes the open
 * row while keeping the play index on the same file.
 */
package com.seltarix.sound.zsix.adapter;

import android.util.Log;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seltarix.sound.zsix.R;
import com.quexin.pickmedialib.MediaModel;

import java.util.List;

public class LocalAudioAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    /**
     * -1 means no row is playing; otherwise this row shows the pause icon.
     */
    private int playPosition = -1;
    /**
     * -1 means no row has its buttons open; at most one row shows them at a time.
     */
    private int showPosition = -1;

    public LocalAudioAdapter(List<MediaModel> data) {
        super(R.layout.item_local_audio, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        int itemPosition = getItemPosition(item);
        Log.i("sssss", "convert: "+ playPosition);
        Log.i("sssss", "convert: "+itemPosition);
        if (itemPosition == playPosition) {
            helper.setImageResource(R.id.qiv_bf, R.mipmap.icon_audio_pause);
        } else {
            helper.setImageResource(R.id.qiv_bf, R.mipmap.icon_audio_start);
        }

        if (itemPosition == showPosition) {
            // setGone(false) shows a view and setGone(true) hides it.
            helper.setGone(R.id.qiv_sahre, false);
            helper.setGone(R.id.qiv_cmm, false);
            helper.setGone(R.id.qiv_del, false);
        } else {
            helper.setGone(R.id.qiv_sahre, true);
            helper.setGone(R.id.qiv_cmm, true);
            helper.setGone(R.id.qiv_del, true);
        }

        helper.setText(R.id.tv_item1, item.getName());
        helper.setText(R.id.tv_item3, item.getDuration());
        helper.setText(R.id.tv_item2, item.getSize());
    }

    public void updatePlayPosition(int position) {
        Log.i("sssss", "updatePlayPosition: "+position);
        Log.i("sssss", "updatePlayPosition: "+playPosition);
        int oldPosition = playPosition;
        playPosition = position;
        notifyItemChanged(oldPosition);
        if (playPosition != -1) {
            notifyItemChanged(playPosition);
        }
        Log.i("sssss", "updatePlayPosition: "+playPosition);
    }

    public void updateshowPosition(int position) {
        int oldPosition = showPosition;
        showPosition = position;
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        if (showPosition != -1) {
            notifyItemChanged(showPosition);
        }
    }

    public void deleteOpenPosition() {
        if (showPosition == -1) {
            return;
        }
        int position = showPosition;
        // Cleared before removal so no row is left marked open; later rows shift down by one, and
        // so does the playing row, which is cleared when it is the one removed.
        showPosition = -1;
        // Example: rows 0 to 4, row 3 playing, open row 1 removed: the play index becomes 2, the
        // same file.
        if (playPosition == position) {
            playPosition = -1;
        } else if (playPosition > position) {
            playPosition--;
        }
        removeAt(position);
    }
}
