/*
 * Shows two horizontal lists of saved LogModel records, type "0" and type "1", each capped at four
 * items, along with a tab row, a search box and several buttons. A tap on an item, a tab or a
 * button does not navigate directly. It only records the target in clickItem, checkPos or clickPos
 * and then calls showVideoAd. fragmentAdClose performs the navigation later: it reads those fields
 * in a fixed priority order and then resets the item and button state. A long press deletes a
 * record after confirmation, and initData reloads both lists on every resume.
 */
package com.seltarix.sound.zsix.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.activity.AllActivity;
import com.seltarix.sound.zsix.activity.LogActivity;
import com.seltarix.sound.zsix.activity.PlayAudioActivity;
import com.seltarix.sound.zsix.activity.VoiceActivity;
import com.seltarix.sound.zsix.ad.AdFragment;
import com.seltarix.sound.zsix.adapter.LogAdapter;
import com.seltarix.sound.zsix.adapter.TabAdapter2;
import com.seltarix.sound.zsix.entity.LogModel;
import com.seltarix.sound.zsix.entity.TabModel;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.quexin.pickmedialib.PickerMediaContract;
import com.quexin.pickmedialib.PickerMediaParameter;

import java.util.List;

import org.litepal.LitePal;

public class LogFrament extends AdFragment {

    @BindView(R.id.list1)
    RecyclerView list1;
    @BindView(R.id.et_find)
    EditText etFind;
    @BindView(R.id.rv_change)
    RecyclerView rvChange;
    @BindView(R.id.list2)
    RecyclerView list2;

    /**
     * Backs list1 and shows at most the first four type "0" records.
     */
    private LogAdapter adapter1;
    /**
     * Backs list2 and shows at most the first four type "1" records.
     */
    private LogAdapter adapter2;
    /**
     * Holds the full query results, while the adapters may display only a four-item subList view
     * of them.
     */
    public List<LogModel> models, models2;
    public List<LogModel> data1, data2;
    private TabAdapter2 tabAdapter;

    /**
     * Registered in onAttach because the Activity Result API requires registration before the
     * fragment is started; it is launched from fragmentAdClose.
     */
    private ActivityResultLauncher<PickerMediaParameter> pickerMedia;
    /**
     * The view id of the last tapped button, with -1 meaning none pending; it takes priority over
     * clickItem and checkPos when the ad closes.
     */
    private int clickPos = -1;
    /**
     * Tab position plus one, with -1 meaning no tab chosen; fragmentAdClose resets only clickItem
     * and clickPos, so this value stays set afterwards.
     */
    private int checkPos = -1;
    /**
     * The record tapped in either list; it is opened for playback once the ad closes and then
     * cleared.
     */
    private LogModel clickItem;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_log;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a successful pick continues: the first picked file is passed to VoiceActivity
        // together with the current checkPos.
        pickerMedia = registerForActivityResult(new PickerMediaContract(), resutl -> {
            if (resutl.isPicker()) {
                VoiceActivity.Companion.show(mContext, resutl.getResultData().get(0), checkPos);
            }
        });
    }

    @Override
    protected void init() {
        list1.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter1 = new LogAdapter();
        list1.setAdapter(adapter1);
        // Only the tapped record is remembered here; PlayAudioActivity is opened from
        // fragmentAdClose after the ad.
        adapter1.setOnItemClickListener((adapter, view, position) -> {
            Log.d("89757", "run: 2");
            clickItem = adapter1.getItem(position);
            showVideoAd();
        });
        adapter1.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // The record is deleted only if the second action is chosen; the first action just
                // dismisses the dialog.
                new QMUIDialog.MessageDialogBuilder(getActivity())
                        .setTitle("提示信息：")
                        .setMessage("确定要删除备忘记录吗？")
                        .addAction("取消", new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .addAction(0, "删除", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                // The item's id must be read before removeAt, because after
                                // removal the same position refers to the next record.
                                LitePal.delete(LogModel.class, adapter1.getItem(position).getId());
                                adapter1.removeAt(position);
                                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        })
                        .show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
        list2.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter2 = new LogAdapter();
        list2.setAdapter(adapter2);
        // This mirrors list1's click handling for the second list, and both write into the same
        // clickItem.
        adapter2.setOnItemClickListener((adapter, view, position) -> {
            clickItem = adapter2.getItem(position);
            showVideoAd();
        });
        // This is the same confirm-then-delete flow as list1, applied to adapter2.
        adapter2.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                new QMUIDialog.MessageDialogBuilder(getActivity())
                        .setTitle("提示信息：")
                        .setMessage("确定要删除备忘记录吗？")
                        .addAction("取消", new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .addAction(0, "删除", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                LitePal.delete(LogModel.class, adapter2.getItem(position).getId());
                                adapter2.removeAt(position);
                                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        })
                        .show();
                return true;
            }
        });
        // Shown when a query returns no records of that type.
        adapter1.setEmptyView(R.layout.empty_view);
        adapter2.setEmptyView(R.layout.empty_view);
        rvChange.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        tabAdapter = new TabAdapter2(TabModel.getData());
        rvChange.setAdapter(tabAdapter);
        tabAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            // Adding one keeps -1 free to mean "none"; for example, tapping the third tab
            // (position 2) stores 3, and that value is later passed to VoiceActivity.
            checkPos = (position + 1);
            showVideoAd();
        });
        initData();
    }

    @Override
    protected void fragmentAdClose() {
        // Posting to list1's queue runs the navigation on the main thread after the ad-close
        // callback returns.
        list1.post(new Runnable() {
            @Override
            public void run() {
                // A pending button wins first, then a tapped record, and only then does a chosen
                // tab open the audio picker.
                if (clickPos != -1) {
                    switch (clickPos) {
                        case R.id.more1:
                            AllActivity.start(mContext, 0, "全部");
                            break;
                        case R.id.more2:
                            AllActivity.start(mContext, 1, "全部");
                            break;
                        case R.id.search:
                            String txt = etFind.getText().toString().trim();
                            // After trimming, blank or whitespace-only input such as "  " shows an
                            // error tip instead of starting a search.
                            if (TextUtils.isEmpty(txt) || txt.length() <= 0) {
                                showErrorTip(etFind, "请输入备忘录标题");
                            } else {
                                AllActivity.start(mContext, 2, txt);
                            }
                            break;
                        case R.id.qib_create:
                            //进入创建页面
                            LogActivity.showDetail(mContext, 0);
                            break;
                    }
                } else if (clickItem != null) {
                    PlayAudioActivity.showDetail(mContext, clickItem);
                } else {
                    if (checkPos != -1) {
                        pickerMedia.launch(new PickerMediaParameter().audio());
                    }
                }
                // Clearing these two fields stops a later ad close from repeating the same
                // navigation.
                clickItem = null;
                clickPos = -1;
            }
        });
    }

    @OnClick({R.id.search, R.id.qib_create, R.id.more1, R.id.more2})
    public void onClick(View v) {
        // Each id comes from the @OnClick list and is matched by the switch in fragmentAdClose.
        clickPos = v.getId();
        showVideoAd();
    }

    /**
     * Both lists are re-queried and replace the adapters' data; more than four results are cut to
     * the first four, so seven records show items 0 to 3.
     */
    private void initData() {
        models = LitePal.where("type=?", "0").find(LogModel.class);
        models2 = LitePal.where("type=?", "1").find(LogModel.class);
        if (models.size() > 4) {
            adapter1.setNewInstance(models.subList(0, 4));
        } else {
            adapter1.setNewInstance(models);
        }
        if (models2.size() > 4) {
            adapter2.setNewInstance(models2.subList(0, 4));
        } else {
            adapter2.setNewInstance(models2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here lets records created or deleted in other screens appear when the user
        // returns.
        initData();
    }
}
