/*
 * Lists saved LogModel records from LitePal in a two-column grid, choosing the query by the type
 * passed through start, and opens PlayAudioActivity for a tapped record. init reads the extras,
 * builds the list and banners, then calls loadData. loadData replaces the adapter's data only when
 * the query found rows; otherwise the empty layout shows.
 */
package com.seltarix.sound.zsix.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.seltarix.sound.zsix.ad.AdActivity;
import com.seltarix.sound.zsix.adapter.LogAdapter2;
import com.seltarix.sound.zsix.decoration.GridSpaceItemDecoration;
import com.seltarix.sound.zsix.entity.LogModel;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.R;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class AllActivity extends AdActivity {

    @BindView(com.seltarix.sound.zsix.R.id.topbar)
    QMUITopBarLayout topbar;
    /**
     * R in this file is imported from pickmedialib, so this bannerView id belongs to that library,
     * and this app's ids are written fully qualified.
     */
    @BindView(R.id.bannerView)
    FrameLayout bannerView;
    @BindView(com.seltarix.sound.zsix.R.id.list)
    RecyclerView list;

    private LogAdapter2 adapter1;

    private LogModel model;
    private String title;
    private int type;

    public static void start(Context context, int type, String localTitle) {
        Intent intent = new Intent(context, AllActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("title", localTitle);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return com.seltarix.sound.zsix.R.layout.activity_search;
    }

    @Override
    protected void init() {
        topbar.addLeftBackImageButton().setOnClickListener(v -> {
                finish();
        });

        title = getIntent().getStringExtra("title");
        // A missing extra gives -1, which matches no case in loadData, so the list stays empty.
        type = getIntent().getIntExtra("type",-1);
        topbar.setTitle(title);
        adapter1 = new LogAdapter2();
        list.setLayoutManager(new GridLayoutManager(mActivity,2));
        //添加分割线
        list.addItemDecoration(new GridSpaceItemDecoration(2,QMUIDisplayHelper.dp2px(mActivity,15),QMUIDisplayHelper.dp2px(mActivity,10)));
        list.setAdapter(adapter1);
        adapter1.setOnItemClickListener((adapter, view, position) -> PlayAudioActivity.showDetail(mContext, adapter1.getItem(position)));
        showSecondPageAd_TwoBanner(bannerView, findViewById(com.seltarix.sound.zsix.R.id.bannerView2));

        loadData();
        adapter1.setEmptyView(com.seltarix.sound.zsix.R.layout.empty);
    }

    /**
     * Starts as an empty list, so data.size() in loadData is safe even when no case runs.
     */
    private List<LogModel> data= new ArrayList<>();
    private void loadData() {
        switch (type){
            case 0:
                data = LitePal.where("type=?","0").find(LogModel.class);
                break;
            case 1:
                data = LitePal.where("type=?","1").find(LogModel.class);
                break;
            case 2:
                // The title itself is used as the LIKE pattern with no wildcards added, so it
                // matches titles equal to it; any % or _ inside the title act as wildcards.
                data =LitePal.where("title like?", title).find(LogModel.class);
                break;
        }

        if(data.size()>0){
            adapter1.setNewInstance(data);
        }
    }

}
