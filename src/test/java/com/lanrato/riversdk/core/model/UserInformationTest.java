/*
 * Three tests of login storage. The first writes a login answer, account, flag and role through
 * UserInformation's storage and checks what UserInformation then reports. It goes on to check what
 * clearInfo, a new start, keeps and what resetUserInformation, a logout, drops. The second checks
 * the saved-account list of a fresh BaseLoginStorage: newest entry first, one entry per name, and
 * removal. The third writes keys into an older preferences store and checks that GlobalLoginDao
 * reads them back, then parses a saved-account string in the older format.
 */
package com.lanrato.riversdk.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanrato.riversdk.SharedPrefsHelper;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.globallogin.GlobalLoginDao;
import com.lanrato.riversdk.login.BaseLoginStorage;
import com.lanrato.riversdk.update.CryptoHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserInformationTest {

    @Test
    public void loginStateIsKeptAndCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserInformation info = UserInformation.getInstance();
        info.init(context);
        // The storage comes from the initialised UserInformation, so writes through it are what
        // the getters below read.
        BaseLoginStorage dao = info.getLoginDao();

        JSONObject answer = new JSONObject()
                .put("UID", "10001").put("LOGIN_ACCOUNT", "player@mus").put("LOGIN_TOKEN", "tok")
                .put("GAME_TOKEN", "gt").put("TIMESTAMP", "1700000000");
        dao.onSaveUserData(context, UserType.GOOGLE_TYPE, answer);
        dao.saveAccount(context, "", "", UserType.GOOGLE_TYPE);
        dao.setLoggedInFlag(context, true);
        // inGameServer is expected to be true after this role save and false again after
        // clearInfo.
        dao.saveRoleData(context, "s1", "r9", "Knight", "12");

        assertTrue(info.getLoginStatus());
        assertEquals("10001", info.getUserId());
        assertEquals("player@mus", info.getLoginAccount());
        assertEquals("tok", info.getLoginToken());
        assertEquals(UserType.GOOGLE_TYPE, info.getCurUserType());
        assertTrue(info.inGameServer());
        assertEquals(UserType.GOOGLE_TYPE, UserType.toUserType(dao.getUserType(context)));

        // A new start: logged out and out of game, but the account stays for the automatic login.
        info.clearInfo(context);
        assertFalse(info.getLoginStatus());
        assertFalse(info.inGameServer());
        assertEquals("10001", info.getUserId());
        // clearInfo must leave the auto-login flag set.
        assertTrue(dao.isAutoLogon(context));

        // A logout: the session is gone.
        info.resetUserInformation();
        assertEquals("", info.getUserId());
        assertEquals("", info.getLoginToken());
        assertEquals(UserType.NULL_TYPE, info.getCurUserType());
    }

    @Test
    public void savedAccountsKeepNewestFirstWithoutDuplicates() {
        Context context = RuntimeEnvironment.getApplication();
        BaseLoginStorage dao = new BaseLoginStorage();
        dao.saveCredentials(context, "alice", "encA");
        dao.saveCredentials(context, "bob", "encB");
        // Saving an existing name again moves it to the front with the new password instead of
        // adding a second entry, so the count stays 2.
        dao.saveCredentials(context, "alice", "encA2");
        assertEquals("alice", dao.getAllAccounts(context).get(0).getUsername());
        assertEquals("encA2", dao.getAllAccounts(context).get(0).getPwd());
        assertEquals(2, dao.getAllAccounts(context).size());
        dao.removeAccount(context, "alice");
        assertEquals("bob", dao.getAllAccounts(context).get(0).getUsername());
        assertEquals(1, dao.getAllAccounts(context).size());

        // A name with '-' is kept whole, and can be removed.
        dao.saveCredentials(context, "john-doe", "encJ");
        assertEquals("john-doe", dao.getAllAccounts(context).get(0).getUsername());
        dao.removeAccount(context, "john-doe");
        // After the removal only the earlier remaining entry is left, so the count is back to 1.
        assertEquals(1, dao.getAllAccounts(context).size());
    }

    @Test
    public void anOlderVersionsLoginIsMovedToTheCommonStoreAndKept() {
        Context context = RuntimeEnvironment.getApplication();
        String oldStore = "RIVERSDK_GLOBAL_LOGIN_SP_STORAGE";
        SharedPrefsHelper.putString(context, oldStore, "PREF_USERTYPE", "GOOGLE_TYPE");
        SharedPrefsHelper.putBoolean(context, oldStore, "PREF_AUTO_LOGON_FLAG", true);
        // Reading twice shows that the values are still found after the first read, which moves
        // them from the older store.
        for (int read = 0; read < 2; read++) {
            assertEquals("GOOGLE_TYPE", GlobalLoginDao.INSTANCE.getUserType(context));
            assertTrue(GlobalLoginDao.INSTANCE.isAutoLogon(context));
        }
        // Its saved list may hold a name with '-' and an entry with no password.
        CryptoHelper.getInstance().init(context);
        // Entries are separated by commas. The first joins a name that itself contains '-' to its
        // encrypted password with another '-', and the second is a bare name with no password.
        GlobalLoginDao.INSTANCE.setString(context, "PREF_ACCOUNTS",
                "john-doe-" + CryptoHelper.getInstance().encrypt("pw") + ",guest");
        List<UserInfo> accounts = GlobalLoginDao.INSTANCE.getAllAccounts(context);
        assertEquals("john-doe", accounts.get(0).getUsername());
        assertEquals("pw", accounts.get(0).getPwd());
        assertEquals("guest", accounts.get(1).getUsername());
    }
}
