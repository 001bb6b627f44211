/*
 * Shows saved accounts in a RecyclerView, one row each, with the username followed by its origin
 * in parentheses and a sign-in button. The row layout and view IDs are looked up by name in the
 * host package at runtime. A tap on a row's button passes that row's username and origin to the
 * listener given at construction.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.mfsdk.entry.MFSimpleAccount;

import java.util.List;

public class MFLocalAccountAdapter extends RecyclerView.Adapter<MFLocalAccountAdapter.LocalAccountHolder> {

    private final Context mContext;
    private final List<MFSimpleAccount> mData;
    private final OnItemClickListener mListener;

    public MFLocalAccountAdapter(Context context, List<MFSimpleAccount> data, OnItemClickListener listener) {
        this.mContext = context;
        // The list is kept by reference, so later changes to it appear only after the adapter is
        // notified.
        this.mData = data;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public LocalAccountHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root's layout_* attributes from the XML are not
        // applied.
        View view = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("mf_item_local_account", "layout", mContext.getPackageName()), null);
        return new LocalAccountHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LocalAccountHolder holder, int position) {
        // For example, username "user1" with origin "guest" shows as "user1(guest)".
        holder.account.setText(mData.get(position).getUsername() + "(" + mData.get(position).getFrom() + ")");
        holder.signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at click time, not captured at bind time, so the row
                    // reports the item it shows now even after items have moved.
                    mListener.onItemClick(mData.get(holder.getAdapterPosition()).getUsername(), mData.get(holder.getAdapterPosition()).getFrom());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return mData == null ? 0 : mData.size();
    }

    class LocalAccountHolder extends RecyclerView.ViewHolder {
        private final TextView account;
        private final Button signIn;

        public LocalAccountHolder(@NonNull View itemView) {
            super(itemView);
            // Both views are found once per holder and reused each time the holder is bound to a
            // new row.
            account = itemView.findViewById(mContext.getResources().getIdentifier("mf_account", "id", mContext.getPackageName()));
            signIn = itemView.findViewById(mContext.getResources().getIdentifier("mf_sign_in", "id", mContext.getPackageName()));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String username, String from);
    }

}
