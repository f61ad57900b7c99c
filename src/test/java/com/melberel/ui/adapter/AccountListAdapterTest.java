/*
 * Builds AccountListAdapter over two accounts with a listener that records each call, takes row
 * views from a plain ListView parent, checks that a recycled row is rebound to its new account,
 * and checks that clicks on the name and the delete icon reach the listener with that row's
 * account.
 */
package com.melberel.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melberel.bean.AccountInfo;
import com.melberel.ui.view.account.AccountActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The saved-account list shows each username; tapping the name selects, the icon deletes. */
@RunWith(RobolectricTestRunner.class)
public class AccountListAdapterTest {

    @Test
    public void rowsShowUsernamesAndTapsReachTheListener() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();
        // The listener turns each callback into a string, so the order and the account of both
        // calls can be checked in one assert.
        AccountListAdapter adapter = new AccountListAdapter(context,
                Arrays.asList(new AccountInfo("ann", 1), new AccountInfo("bob", 1)), new AccountActionListener() {
                    public void onAccountSelected(AccountInfo account) {
                        calls.add("selected " + account.getUsername());
                    }

                    public void onAccountDeleted(AccountInfo account) {
                        calls.add("deleted " + account.getUsername());
                    }
                });
        ListView list = new ListView(context);
        // A null convertView makes the adapter inflate a new row.
        View row = adapter.getView(0, null, list);
        assertEquals("ann", name(row).getText().toString());
        row = adapter.getView(1, row, list); // a recycled row shows its new account
        assertEquals("bob", name(row).getText().toString());

        // Both clicks go to the recycled row, so the listener must receive bob, the account bound
        // last.
        name(row).performClick();
        row.findViewById(id("ig_account_list_delete_iv")).performClick();
        assertEquals(Arrays.asList("selected bob", "deleted bob"), calls);
    }

    private static TextView name(View row) {
        return row.findViewById(id("ig_account_list_tv"));
    }

    /**
     * Row view ids are resolved by name in the app package's resources.
     */
    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.telnora.rsyj");
    }
}
