/*
 * Lists music matching a type string passed in the Intent. A tap hands the selection to the shared
 * MusicUtils instance and opens MusicActivity. init sets up the list and the click handler before
 * loadData fills the adapter. The same type string serves as the query and as the title and folder
 * for playback.
 */
package com.seltarix.sound.zsix.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.ad.AdActivity;
import com.seltarix.sound.zsix.adapter.SearchAdapter;
import com.seltarix.sound.zsix.entity.MusicModel;
import com.seltarix.sound.zsix.util.MusicUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AdActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.list)
    RecyclerView list;
    private String type;
    private SearchAdapter adapter1;
    private List<String> images = new ArrayList<>();
    private List<MusicModel> data;
    @BindView(com.quexin.pickmedialib.R.id.bannerView)
    FrameLayout bannerView;


    public static void start(Context context, String type) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_search;
    }

    @Override
    protected void init() {
        topbar.addLeftBackImageButton().setOnClickListener(view -> finish());
        type = getIntent().getStringExtra("type");
        topbar.setTitle("搜索结果");
        // Starts with no data, and loadData replaces it only when results exist.
        adapter1 = new SearchAdapter(null);
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        list.setAdapter(adapter1);

        MusicUtils instance = MusicUtils.getInstance();

        // Title, folder and position are all updated before play, which works from that state.
        // Position is the row tapped in the results loaded for type.
        adapter1.setOnItemClickListener((adapter, view, position) -> {
            instance.updateTitle(type);
            instance.updateFolder(type);
            instance.updatePosition(position);

            instance.play();
            startActivity(new Intent(mActivity, MusicActivity.class));
        });
        showSecondPageAd_TwoBanner(bannerView, findViewById(R.id.bannerView2));
        loadData();
        adapter1.setEmptyView(R.layout.empty);

    }

    private void loadData() {
        data = MusicUtils.loadMusicModels(type);
        // With no results the adapter keeps its empty data, so the empty view set in init is what
        // shows.
        if (data.size() > 0) {
            adapter1.setNewInstance(data);
        }
    }
}
