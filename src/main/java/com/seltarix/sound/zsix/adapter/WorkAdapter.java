/*
 * Lists MediaModel files in item_work rows, showing each file's name and the last-modified time of
 * the file at its path.
 */
package com.seltarix.sound.zsix.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seltarix.sound.zsix.R;
import com.quexin.pickmedialib.MediaModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WorkAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    /**
     * One formatter is reused for every row; only the locale is set, so times are shown in the
     * device's default time zone, to the minute.
     */
    private final SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    public WorkAdapter() {
        super(R.layout.item_work);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        helper.setText(R.id.tv_item1, item.getName());
        // File.lastModified returns 0 when the file is missing or unreadable, so such a row shows
        // the epoch time rather than failing.
        Date date = new Date(new File(item.getPath()).lastModified());
        helper.setText(R.id.tv_item2, mSdf.format(date));
    }
}
