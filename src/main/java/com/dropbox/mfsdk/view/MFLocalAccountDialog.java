/*
 * A dialog that lists saved accounts through MFLocalAccountAdapter, with a width cap and a close
 * control. onCreate inflates the layout found by name, sets it as the content, narrows the window,
 * and then calls initView to wire up the RecyclerView, its divider and the close button. The
 * listener is handed straight to the adapter, so choosing an account does not close the dialog by
 * itself; only the close control does that here.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.dropbox.mfsdk.entry.MFSimpleAccount;
import com.dropbox.mfsdk.utils.ResourceUtils;
import com.dropbox.mfsdk.utils.ConvertUtils;

import java.util.List;

public class MFLocalAccountDialog extends Dialog {

    private final List<MFSimpleAccount> mData;
    private final MFLocalAccountAdapter.OnItemClickListener mListener;

    public MFLocalAccountDialog(@NonNull Context context, List<MFSimpleAccount> data, MFLocalAccountAdapter.OnItemClickListener listener) {
        super(context);
        // Both values are stored until onCreate builds the adapter, so the list should be filled
        // before the dialog is first shown.
        this.mData = data;
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(getContext().getResources()
                .getIdentifier("mf_local_account_dialog", "layout", getContext().getPackageName()), null, false);
        setContentView(view);
        Window window = getWindow();
        //dialog最大宽度
        Rect rect = new Rect();
        View decorView = window.getDecorView();
        // Reads the part of the screen not covered by system bars, which bounds the width below.
        decorView.getWindowVisibleDisplayFrame(rect);
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is the smaller of 411dp converted to pixels and the visible frame width. For
        // example, 822px on a 720px frame gives 720.
        params.width = Math.min(ConvertUtils.dp2px(getContext(), 411), rect.width());
        window.setAttributes(params);

        // Runs after setContentView, since the findViewById calls in initView can only find views
        // once the content is set.
        initView();

    }

    private void initView() {
        RecyclerView recyclerView = findViewById(getContext().getResources()
                .getIdentifier("mf_recycler", "id", getContext().getPackageName()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each onCreate builds a new adapter over the same list and listener.
        recyclerView.setAdapter(new MFLocalAccountAdapter(getContext(), mData, mListener));
        // vertical divider between items
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // The divider drawable comes from a resource looked up by name instead of the default list
        // divider.
        itemDecoration.setDrawable(ResourceUtils.getDrawable(getContext(), "mf_divider"));
        recyclerView.addItemDecoration(itemDecoration);
        View close = findViewById(getContext().getResources()
                .getIdentifier("mf_close", "id", getContext().getPackageName()));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog. The listener is not called.
                MFLocalAccountDialog.this.dismiss();
            }
        });
    }
}
