/*
 * Connects an AudioIconFrament to its inflated layout: the constructor looks up each view by id,
 * stores the list and top bar in the fragment's fields and routes both button clicks to onClick;
 * unbind undoes all of this.
 */
package com.seltarix.sound.zsix.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltarix.sound.zsix.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class AudioIconFrament_ViewBinding implements Unbinder {
    private AudioIconFrament target;

    /**
     * Kept so unbind can remove the click listeners it set.
     */
    private View qibRecordView;
    private View qibMyView;

    public AudioIconFrament_ViewBinding(final AudioIconFrament target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent from source or the view is of another
        // type.
        target.list1 = Utils.findRequiredViewAsType(source, R.id.list1, "field 'list1'", RecyclerView.class);
        target.topBar = Utils.findRequiredViewAsType(source, com.npbgso.eaezdsc.hqevyba.R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
        view = Utils.findRequiredView(source, com.npbgso.eaezdsc.hqevyba.R.id.qib_record, "method 'onClick'");
        qibRecordView = view;
        // Rapid repeat clicks are debounced before the view is forwarded to onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, com.npbgso.eaezdsc.hqevyba.R.id.qib_my, "method 'onClick'");
        qibMyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        AudioIconFrament target = this.target;
        // A second unbind call throws, since target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.list1 = null;
        target.topBar = null;

        qibRecordView.setOnClickListener(null);
        qibRecordView = null;
        qibMyView.setOnClickListener(null);
        qibMyView = null;
    }
}
