/*
 * Hosts the main screen. init adds seven bottom tabs and fills a non-swipeable pager with seven
 * fragments bound to those tabs. It then shows banner ads and possibly a full-screen video ad, and
 * seeds the temp cache with bundled audio. Tabs and pages are matched by index alone, so
 * reordering one list without the other puts a label over the wrong fragment. The adapter hands
 * back the fragment objects created in initPages rather than building new ones per position. The
 * annotated view fields are the ones MainActivity_ViewBinding assigns.
 */
package com.seltarix.sound.zsix;

import android.graphics.Typeface;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;

import com.seltarix.sound.zsix.ad.AdActivity;
import com.seltarix.sound.zsix.ad.AdConfig;
import com.seltarix.sound.zsix.ad.AdManager;
import com.seltarix.sound.zsix.base.BaseFragment;
import com.seltarix.sound.zsix.fragment.AudioIconFrament;
import com.seltarix.sound.zsix.fragment.HomeFragment;
import com.seltarix.sound.zsix.fragment.HomeFrament;
import com.seltarix.sound.zsix.fragment.LogFrament;
import com.seltarix.sound.zsix.fragment.SettingFragment;
import com.seltarix.sound.zsix.fragment.ToolFragment;
import com.seltarix.sound.zsix.fragment.WorkFragment;
import com.seltarix.sound.zsix.util.AssetsUtils;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AdActivity {

    @BindView(R.id.pager)
    QMUIViewPager viewPager;

    @BindView(R.id.tabs)
    QMUITabSegment tabSegment;
    /**
     * This id comes from the pickmedialib library's R class, not this app's, so activity_main must
     * hold the banner container under that library id.
     */
    @BindView(com.quexin.pickmedialib.R.id.bannerView)
    FrameLayout bannerView;


    ////////////////////viewpager///////////////
    private ArrayList<BaseFragment> mPages;

    private Map<String, Boolean> dialogMap = new HashMap<>();
    @Override
    protected void init() {
        //入场动画
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // Tabs come before pages so setupWithViewPager in initPages binds to the seven tabs
        // already added.
        initTabs();
        initPages();

        showDialogAd();

        //复制资源音频
        String voicePath = App.getContext().getCacheTempPath() + "/唱吧－你不知道的事.mp3";
        // This one file stands for the whole set. If it exists, the asset folder voice/yuansheng
        // is not copied again; if it is missing, the whole folder is copied into the temp cache.
        if (!new File(voicePath).exists()) {
            AssetsUtils.copyFilesFromAssets(mActivity, "voice/yuansheng", App.getContext().getCacheTempPath());
        }
    }

    //打开程序后弹广告
    private void showDialogAd() {
        // With ads disabled the method returns before both the video and the banners, so neither
        // one appears.
        if (AdConfig.adDisable) {
            return;
        }

        // Full-screen video loads only when the ad mode is 2; the banners below show for any value.
        if (AdConfig.adMode == 2) {
            AdManager.getInstance().setActivity(this).loadFullVideoAd(false);
        }
        // The second banner container is looked up by id here rather than bound as a field.
        showSecondPageAd_TwoBanner(bannerView, findViewById(R.id.bannerView2));

    }

    private void initTabs() {
        // One builder is reused for all seven tabs. Each chain below overrides the drawables and
        // text, while the typeface, text size and icon settings made next carry over to every tab.
        QMUITabBuilder builder = tabSegment.tabBuilder();

        Typeface boldTf = Typeface.DEFAULT_BOLD;
        // A null normal typeface leaves unselected labels in the default face, so only the
        // selected label turns bold.
        Typeface normalTf = null;
        builder.setTypeface(normalTf, boldTf);

        // 选中状态的缩放
        builder.setSelectedIconScale(1f)
                .setTextSize(QMUIDisplayHelper.sp2px(this, 10), QMUIDisplayHelper.sp2px(this, 10))
                .setDynamicChangeIconColor(false);
        QMUITab home = builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab1_nor))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab1_sel))
                .setText("首页")
                .setDynamicChangeIconColor(false)
                .skinChangeWithTintColor(false)
                .build(this);
        QMUITab music = builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab2_nor))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab2_sel))
                .setText("音乐")
                .setDynamicChangeIconColor(false)
                .skinChangeWithTintColor(false)
                .build(this);
        QMUITab mine = builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab5_nor))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab5_sel))
                .setText("我的")
                .setDynamicChangeIconColor(false)
                .skinChangeWithTintColor(false)
                .build(this);
        QMUITab tool = builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab3_nor))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab3_sel))
                .setText("工具")
                .setDynamicChangeIconColor(false)
                .skinChangeWithTintColor(false)
                .build(this);
        QMUITab moreTool = builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab4_nor))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab4_sel))
                .setText("更多工具")
                .setDynamicChangeIconColor(false)
                .skinChangeWithTintColor(false)
                .build(this);
        QMUITab memo = builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab6_nor))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab6_sel))
                .setText("备忘录")
                .setDynamicChangeIconColor(false)
                .skinChangeWithTintColor(false)
                .build(this);
        QMUITab file = builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab7_nor))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab7_sel))
                .setText("文件")
                .setDynamicChangeIconColor(false)
                .skinChangeWithTintColor(false)
                .build(this);
        // Tab order must match page order in initPages: index 0 home, 1 music, 2 mine, 3 tools,
        // 4 more tools, 5 memo, 6 files.
        tabSegment.addTab(home);
        tabSegment.addTab(music);
        tabSegment.addTab(mine);
        tabSegment.addTab(tool);
        tabSegment.addTab(moreTool);
        tabSegment.addTab(memo);
        tabSegment.addTab(file);

        // Refreshes the segment once, after all addTab calls, so the seven tabs are laid out
        // together.
        tabSegment.notifyDataChanged();
    }

    private void initPages() {
        mPages = new ArrayList<>();

        // HomeFrament here and HomeFragment at index 3 are distinct classes whose names differ by
        // one letter.
        mPages.add(new HomeFrament());
        mPages.add(new AudioIconFrament());
        mPages.add(new SettingFragment());
        mPages.add(new HomeFragment());
        mPages.add(new ToolFragment());
        mPages.add(new LogFrament());
        mPages.add(new WorkFragment());

        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager(), mPages));
        // Every page is kept: a page's view rebuilt after leaving the pager's window would miss
        // the listeners that initKotlinWidget sets only on the first view.
        viewPager.setOffscreenPageLimit(mPages.size() - 1);
        // Swiping is off, so tapping a tab is the only way to change page.
        viewPager.setSwipeable(false);   //不可滑动
        // Passing false keeps the tabs added in initTabs instead of rebuilding them from adapter
        // page titles, which PageAdapter does not supply.
        tabSegment.setupWithViewPager(viewPager, false);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }


    /**
     * Returns the same fragment instances held in mPages; getCount is the list size, here 7.
     */
    private class PageAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> list;

        public PageAdapter(FragmentManager fm, List<BaseFragment> list) {
            super(fm);
            // Stores the list reference itself, so later changes to mPages show through getItem
            // and getCount.
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            // There is no bounds check here; the pager only asks for positions 0 to getCount()-1,
            // which is 0 to 6 in this case.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }


}
