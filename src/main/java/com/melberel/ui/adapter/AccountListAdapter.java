/*
 * Backs a list of saved accounts with one row per AccountInfo, using ItemViewHolder to inflate or
 * reuse the accountListItem layout. In each row, the name text and the delete icon carry their
 * AccountInfo as a view tag. A single shared click handler reports a tap on the text as a
 * selection and a tap on the image as a deletion to the AccountActionListener.
 */
package com.melberel.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melberel.bean.AccountInfo;
import com.melberel.ui.ResourceIds;
import com.melberel.ui.ResourceIds.ViewIds;
import com.melberel.ui.view.account.AccountActionListener;
import com.melberel.util.ItemViewHolder;

import java.util.List;

public class AccountListAdapter extends BaseAdapter implements OnClickListener {
    private Context context;
    private List<AccountInfo> accountList;
    private AccountActionListener listener;

    public AccountListAdapter(Context context, List<AccountInfo> accountList, AccountActionListener listener) {
        this.context = context;
        this.accountList = accountList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.accountList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.accountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is passed along so that a recycled row is reused instead of inflated again.
        // Tags and listeners are reset on every call because the row may have shown a different
        // account before.
        ItemViewHolder holder = ItemViewHolder.obtain(context, convertView, parent,
                ResourceIds.LayoutIds.accountListItem);
        TextView accountTv = (TextView) holder.findViewByName(ViewIds.accountListTv);
        ImageView deleteIv = (ImageView) holder.findViewByName(ViewIds.accountListDeleteIv);

        AccountInfo accountInfo = accountList.get(position);

        accountTv.setText(accountInfo.getUsername());
        accountTv.setTag(accountInfo);
        accountTv.setOnClickListener(this);

        deleteIv.setTag(accountInfo);
        deleteIv.setOnClickListener(this);

        return holder.getItemView();
    }

    @Override
    public void onClick(View v) {
        // The view's type tells which control was tapped, and its tag tells which account. With a
        // null listener, taps do nothing.
        if (v instanceof TextView) {
            if (listener != null) {
                listener.onAccountSelected((AccountInfo) v.getTag());
            }
        } else if (v instanceof ImageView) {
            if (listener != null) {
                listener.onAccountDeleted((AccountInfo) v.getTag());
            }
        }
    }

    /**
     * This only swaps the reference. The caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setAccountList(List<AccountInfo> accountList) {
        this.accountList = accountList;
    }
}
