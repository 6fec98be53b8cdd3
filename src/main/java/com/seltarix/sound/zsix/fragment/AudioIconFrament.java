/*
 * Shows a three-column grid of clips loaded from an assets JSON file, plus two buttons for the
 * local audio list and the recorder. A click on an item or a button only stores the choice, in
 * model or clickPos, and calls showVideoAd; fragmentAdClose then carries out that choice and
 * clears both fields.
 */
package com.seltarix.sound.zsix.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.activity.LocalAudioActivity;
import com.seltarix.sound.zsix.activity.SimplePlayer;
import com.seltarix.sound.zsix.activity.SoundRecordActivity;
import com.seltarix.sound.zsix.ad.AdFragment;
import com.seltarix.sound.zsix.adapter.VideoAdapter;
import com.seltarix.sound.zsix.decoration.GridSpaceItemDecoration;
import com.seltarix.sound.zsix.entity.TiktokBean;
import com.seltarix.sound.zsix.entity.VideoModel;
import com.seltarix.sound.zsix.util.DataUtil;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;
import java.util.List;

public class AudioIconFrament extends AdFragment {



    @BindView(com.npbgso.eaezdsc.hqevyba.R.id.topBar)
    QMUITopBarLayout topBar;

    @BindView(R.id.list1)
    RecyclerView list1;
    private VideoAdapter adapter1;


    /**
     * View id of the pending button click; -1 means the pending action, if any, is the item in
     * model.
     */
    private int clickPos = -1;
    private VideoModel model;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audio_icon;
    }

    @Override
    protected void init() {
        topBar.setTitle("音乐");

        List<VideoModel> list = new ArrayList<>();

        // Each bean becomes a VideoModel, with its duration text shown as the time label.
        List<TiktokBean> beans = DataUtil.getTiktokDataFromAssets(mContext, "json/鸡你太美.json");
        for (TiktokBean bean : beans) {
            list.add(new VideoModel(bean.img, bean.title, bean.duration, bean.url));
        }

        list1.setLayoutManager(new GridLayoutManager(mContext, 3));
        list1.addItemDecoration(new GridSpaceItemDecoration(3, QMUIDisplayHelper.dp2px(mContext, 20), QMUIDisplayHelper.dp2px(mContext, 15)));
        // subList(1, size) leaves the first JSON entry out of the grid; it is a view over list,
        // not a copy.
        adapter1 = new VideoAdapter(list.subList(1, list.size()));
        list1.setAdapter(adapter1);

        // the clicked item is played once the ad has been closed
        adapter1.setOnItemClickListener((adapter, view, position) -> {
            // getItem reads from the trimmed list, so position 0 is the second JSON entry.
            model = adapter1.getItem(position);
            showVideoAd();

        });


    }

    @OnClick({com.npbgso.eaezdsc.hqevyba.R.id.qib_record, com.npbgso.eaezdsc.hqevyba.R.id.qib_my})
    public void onClick(View view) {
        clickPos = view.getId();
        showVideoAd();
    }

    @Override
    protected void fragmentAdClose() {
            // Posting to topBar runs the action on the UI thread's queue; a button id wins over a
            // stored item, and an unknown id does nothing.
            topBar.post(() -> {
                if (clickPos != -1) {
                    if (clickPos == com.npbgso.eaezdsc.hqevyba.R.id.qib_my) {
                        startActivity(new Intent(mContext, LocalAudioActivity.class));
                    } else if (clickPos == com.npbgso.eaezdsc.hqevyba.R.id.qib_record) {
                        startActivity(new Intent(mContext, SoundRecordActivity.class));
                    }
                } else {
                    if (model != null) {
                        SimplePlayer.playVideo(getContext(), model.title, model.url);
                    }
                }
                // Both are cleared so the next ad close does not repeat this action.
                clickPos = -1;
                model = null;
            });
    }


}
