package com.melberel.ui.view.account;

import com.melberel.bean.AccountInfo;

/**
 * Row actions of the saved-account list.
 */
public interface AccountActionListener {
    void onAccountSelected(AccountInfo accountInfo);

    void onAccountDeleted(AccountInfo accountInfo);
}
