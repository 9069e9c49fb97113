/*
 * Drives the login screen's saved-accounts popup. Two accounts are saved straight into the user
 * database, then the app is started. One account is picked from the popup to fill the fields, and
 * another is deleted from it. The database is opened with the app helper's name and version, so
 * the test reads the same rows the app writes and can check what the delete left.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.utils.UserDao;
import com.syrora.smallhost.utils.UserInfoDbHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SavedAccountsTest extends HomeTestCase {

    @Test
    public void pickingASavedAccountFillsItInAndForgettingOneDropsIt() {
        UserDao users = new UserDao(RuntimeEnvironment.getApplication(), UserInfoDbHelper.databaseName, null,
                UserInfoDbHelper.databaseVersion);
        users.saveUser("13800000001", "111111", 0);
        users.saveUser("13800000002", "222222", 0);
        Activity login = startApp();
        // At start the field must hold the account saved second, not the one saved first.
        assertEquals("13800000002", text(login, R.id.etv_login_username));

        click(login, R.id.ly_login_user_select);
        ListView list = savedAccounts();
        assertEquals(2, list.getChildCount());
        // Child 1 is the account saved first, and picking it must fill both the username and the
        // password.
        click(list.getChildAt(1), R.id.textview);
        assertEquals("13800000001", text(login, R.id.etv_login_username));
        assertEquals("111111", text(login, R.id.etv_login_password));

        click(login, R.id.ly_login_user_select);
        // Deleting child 0 removes the account saved second, leaving only the first in the
        // database and one row in the reopened popup.
        click(savedAccounts().getChildAt(0), R.id.delete);
        assertArrayEquals(new String[] { "13800000001" }, users.getUsernames());
        assertEquals(1, savedAccounts().getChildCount());
    }

    /** The list of saved accounts the login screen shows, laid out. */
    private static ListView savedAccounts() {
        // Lets the popup finish laying out its rows first, because getChildCount and getChildAt
        // see only rows already laid out.
        idle(Duration.ZERO);
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
