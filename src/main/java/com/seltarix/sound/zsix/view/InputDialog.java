/*
 * Dialog that lists ChangeAdapter items in a four-column grid and lets one of them be checked.
 * When the sure button is tapped, it passes the checked position and that item's type string to an
 * OnSureListener. Views are built in onCreate, so the grid exists only once the dialog is created.
 * The setters return the dialog so calls can be chained.
 */
package com.seltarix.sound.zsix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.adapter.ChangeAdapter;
import com.seltarix.sound.zsix.decoration.GridSpaceItemDecoration;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class InputDialog extends Dialog {
    private String mTitle;
    private String mHint;
    private String mContent = "";
    private OnSureListener onSureListener;
    private ChangeAdapter changeAdapter;
    /**
     * pos and type keep position 0 and the preset type string until a click is accepted, then keep
     * the last accepted choice.
     */
    private int pos = 0;
    private String type="正常";

    public InputDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);
        initView();
    }


    public InputDialog setDialogTitle(String title) {
        mTitle = title;
        return this;
    }

    public InputDialog setDialogHint(String hint) {
        mHint = hint;
        return this;
    }

    public InputDialog setDialogContent(String content) {
        mContent = content;
        return this;
    }

    private void initView() {
        RecyclerView recyclerView = findViewById(R.id.list1);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Four spans to match the layout manager, with 14 dp turned into pixels for both gaps.
        recyclerView.addItemDecoration(new GridSpaceItemDecoration(4, QMUIDisplayHelper.dp2px(getContext(), 14), QMUIDisplayHelper.dp2px(getContext(), 14)));
        recyclerView.setAdapter(changeAdapter = new ChangeAdapter());
        changeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The choice changes only when updateCheckPosition returns true; otherwise the
                // previous position and type stay.
                if (changeAdapter.updateCheckPosition(position)) {
                    pos = position;
                    type = changeAdapter.getItem(position).getType();
                }
            }
        });

        // The listener is called without a null check, so setOnSureListener must be called before
        // the button can be tapped.
        findViewById(R.id.qtv_dialog_sure).setOnClickListener(v -> onSureListener.onSureClick(pos, type));

    }

    public interface OnSureListener {
        void onSureClick(int pos,String type);
    }

    public InputDialog setOnSureListener(OnSureListener onSureListener) {
        this.onSureListener = onSureListener;
        return this;
    }
}
