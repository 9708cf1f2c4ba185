/*
 * Exercises each repository that ManagerProvider hands out, under Robolectric and against the
 * local stub server, checking where each answer comes from (stored data, memory or the server) and
 * what it carries. Every call takes a Reply as its callback, and the test blocks in Reply.await
 * until that callback fires. ManagerProvider keeps its repositories between calls, so setUp
 * releases them, and some tests release them again part-way through to show that data reached
 * storage and was not only held in memory. Two tests change the global http.proxyPort system
 * property to make requests fail or reach another server, and put it back in a finally block.
 */
package com.lanrenia.sdk.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.GameRoleInfo;
import com.lanrenia.sdk.data.model.GiftbagInfo;
import com.lanrenia.sdk.data.model.HelpInfo;
import com.lanrenia.sdk.data.model.NavigationInfo;
import com.lanrenia.sdk.data.model.OrderInfo;
import com.lanrenia.sdk.data.model.OrderInfoFromSP;
import com.lanrenia.sdk.data.model.StatusInfo;
import com.lanrenia.sdk.data.model.UpgradeInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.CachedGiftbagSource;
import com.lanrenia.sdk.repository.CachedHelpSource;
import com.lanrenia.sdk.repository.CachedNavigationSource;
import com.lanrenia.sdk.repository.NavigationSource;
import com.lanrenia.sdk.repository.ServerRepository;
import com.lanrenia.sdk.repository.StatusRepository;
import com.lanrenia.sdk.repository.UserRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ManagerProviderTest {

    /**
     * The Robolectric application, used as the Context for every manager and for reading string
     * resources in assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Drops any repositories left by an earlier test, so each test starts with new managers
        // and empty in-memory caches.
        server = StubServer.start();
        ManagerProvider.releaseManagers();
    }

    @Test
    public void primaryManagerUpgradesOrdersAndNotifies() throws Exception {
        ServerRepository primary = ManagerProvider.getPrimaryManager(app);
        Reply upgrade = new Reply();
        // Version 1 is behind what the stub offers, so the answer carries an UpgradeInfo for
        // version 2 and its download address.
        primary.checkUpgrade(1, "official", upgrade);
        UpgradeInfo info = upgrade.await().data();
        assertEquals(2, info.getVersionCode());
        assertEquals("http://cdn.example/apk/totalwar-1.1.apk", info.getDownloadUrl());

        Reply latest = new Reply();
        // Asking again as version 2, the version just offered, yields no UpgradeInfo but an error
        // answer with code 26 and an empty message.
        primary.checkUpgrade(2, "official", latest);
        assertEquals(26, (int) latest.await().code);
        assertEquals("", latest.message);

        OrderInfo order = new OrderInfo();
        order.setProductID("p1");
        order.setProductName("60 gems & more");
        order.setAmount(6);
        order.setCurrencyCode("USD");
        order.setOrderIDFromCP("cp42");
        order.setExtraData("{\"slot\":1}");
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("s1");
        role.setGameRoleID("r1");
        Reply created = new Reply();
        primary.createOrder(app, "m1", order, role, created);
        // The order ID the stub returns ends with a hyphen and the game's own order ID, so the
        // test checks only that suffix.
        assertTrue(((OrderInfoFromSP) created.await().data()).getOrderID().endsWith("-cp42"));

        Reply notified = new Reply();
        // Notifying payment for an order ID of the same form ends in an error answer with code 41.
        primary.notifyPayment("SP1-cp42", "{}", "sig", "m1", notified);
        assertEquals(41, (int) notified.await().code);

        // The first read gives true and the second gives false, so reading the flag also clears
        // it.
        assertTrue(primary.consumeTermsFlag());
        assertFalse(primary.consumeTermsFlag());
    }

    @Test
    public void unreachableServerGivesTheNetworkMessage() throws Exception {
        // Requests reach the stub server through this proxy setting, so pointing it at port 9
        // makes them fail to connect; the old value is saved for the finally block.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "9");
        try {
            Reply reply = new Reply();
            ManagerProvider.getPrimaryManager(app).checkUpgrade(1, "official", reply);
            // A failed connection is reported with the SDK's network-exception string, both for
            // the upgrade check and for the sync manager's help download.
            assertEquals(app.getString(R.string.acehand_network_exception), reply.await().message);
            Reply help = new Reply();
            ManagerProvider.getSyncManager(app).loadHelp(help);
            assertEquals(app.getString(R.string.acehand_network_exception), help.await().message);
        } finally {
            // Restored even when an assertion fails, so later tests are not left pointed at the
            // dead port.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void statusComesFromLocalThenCacheThenRemoteWhenDirty() throws Exception {
        StatusRepository status = ManagerProvider.getNetworkManager(app);
        Reply local = new Reply();
        // The first load in a new manager reads the stored status, labelled Local Data, with phone
        // status 1.
        status.loadStatus(local);
        assertEquals("Local Data", local.await().message);
        assertEquals(1, ((StatusInfo) local.data()).getPhoneStatus());
        Reply cached = new Reply();
        // A second load is answered from memory.
        status.loadStatus(cached);
        assertEquals("Cached Data", cached.await().message);

        // markDirty sends the next load to the server, which answers phone status 0 and pay method
        // card.
        status.markDirty();
        Reply remote = new Reply();
        status.loadStatus(remote);
        assertEquals("Remote Data", remote.await().message);
        assertEquals(0, ((StatusInfo) remote.data()).getPhoneStatus());
        assertEquals("card", ((StatusInfo) remote.data()).getPayMethod());

        // A new repository created after the release reads Local Data with phone status 0, which
        // shows that the server's answer was written to storage.
        ManagerProvider.releaseManagers();
        Reply saved = new Reply();
        ManagerProvider.getNetworkManager(app).loadStatus(saved);
        assertEquals("Local Data", saved.await().message);
        assertEquals(0, ((StatusInfo) saved.data()).getPhoneStatus());
    }

    @Test
    public void emailCodeIsSentAndChecked() throws Exception {
        Reply sent = new Reply();
        // The EmptyInfo in the answer carries the address the code was sent to.
        ManagerProvider.getSecondaryManager(app).sendEmailCode("alice", "alice@example.com", "reset", sent);
        assertEquals("alice@example.com", ((EmptyInfo) sent.await().data()).getInfo());

        Reply wrong = new Reply();
        // A code that does not match the one the stub sent for this user fails with code 5.
        ManagerProvider.getSecondaryManager(app).submitEmailCode("alice", "000000x", "reset", wrong);
        assertEquals(5, (int) wrong.await().code);
        Reply right = new Reply();
        // server.sentCode reads back the code the stub generated, so the test can submit the real
        // one.
        ManagerProvider.getSecondaryManager(app).submitEmailCode("alice", server.sentCode("alice"), "reset", right);
        assertEquals("alice@example.com", ((EmptyInfo) right.await().data()).getInfo());

        // A reply without the result field is an error, even right after a success.
        HttpServer blank = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system pick a free port; the handler on / takes every path and answers
        // with a body of just {}, whose 2 bytes match the declared length.
        blank.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        blank.start();
        String port = System.getProperty("http.proxyPort");
        // With the proxy pointed here, the next request goes to this blank server in place of the
        // stub.
        System.setProperty("http.proxyPort", String.valueOf(blank.getAddress().getPort()));
        try {
            Reply empty = new Reply();
            ManagerProvider.getSecondaryManager(app).submitEmailCode("alice", "000000", "reset", empty);
            // The HTTP status is 200, yet the answer is an error callback with code -1.
            assertEquals(-1, (int) empty.await().code);
        } finally {
            System.setProperty("http.proxyPort", port);
            // stop(0) closes the blank server at once, without waiting for open exchanges.
            blank.stop(0);
        }
    }

    @Test
    public void sessionManagerRunsTheAccount() throws Exception {
        // isLoginSuccess is static, and clearing it first means the assertion after registration
        // proves that registerUser set it.
        AcehandSDK.isLoginSuccess = false;
        UserRepository session = ManagerProvider.getSessionManager(app);
        Reply registered = new Reply();
        session.registerUser("bob", "raw", "pw", "", registered);
        UserInfo bob = registered.await().data();
        // The returned user keeps the second argument of registerUser as its prinfo.
        assertEquals("raw", bob.getPrinfo());
        assertTrue(AcehandSDK.isLoginSuccess);

        Reply wrong = new Reply();
        session.loginUser("bob", "raw", "nope", "", "", wrong);
        // A wrong password fails with code 6.
        assertEquals(6, (int) wrong.await().code);
        Reply login = new Reply();
        session.loginUser("bob", "raw", "pw", "", "", login);
        assertEquals("bob", ((UserInfo) login.await().data()).getUserName());

        Reply account = new Reply();
        // loadAccount is given the access token from the successful login and returns the same
        // account.
        session.loadAccount(((UserInfo) login.data()).getAccessToken(), account);
        assertEquals("raw", ((UserInfo) account.await().data()).getPrinfo());

        Reply password = new Reply();
        session.updatePassword("pw", "pw2", password);
        // A null code means the call ended in a success callback, because Reply sets code only on
        // errors.
        assertNull(password.await().code);
        Reply code = new Reply();
        session.sendVerifyCode("bob", "bob@example.com", "bind", code);
        assertNull(code.await().code);
        Reply email = new Reply();
        // bindEmail is given the code the stub generated for the earlier sendVerifyCode.
        session.bindEmail("bob", "bob@example.com", server.sentCode("bob"), email);
        assertNull(email.await().code);
        Reply info = new Reply();
        session.updateAccountInfo("bob", "Bob", "bob@example.org", info);
        assertNull(info.await().code);
        Reply me = new Reply();
        session.loadUser(me);
        assertEquals("raw", ((UserInfo) me.await().data()).getPrinfo());
        Reply bound = new Reply();
        // The bound account comes back under the new name, with account type 1, the address given
        // to updateAccountInfo and email status 1.
        session.bindThirdPartyAccount("robert", "raw2", "pw3", "", "", bound);
        UserInfo robert = bound.await().data();
        assertEquals("robert", robert.getUserName());
        assertEquals("1", robert.getAccountType());
        assertEquals("bob@example.org", robert.getEmail());
        assertEquals(1, robert.getEmailStatus());

        Reply relogin = new Reply();
        // The new name then logs in with the password given when binding.
        session.loginUser("robert", "raw", "pw3", "", "", relogin);
        assertNull(relogin.await().code);

        UserInfo guest = new UserInfo();
        guest.setUserName("guest1");
        // guest1 is saved and then updated, and the list puts it ahead of the account that was
        // stored before it.
        session.saveUser(guest);
        session.updateUser(guest);
        Reply list = new Reply();
        session.loadUserList(list);
        List<UserInfo> users = list.await().data();
        assertEquals("guest1", users.get(0).getUserName());
        assertEquals("robert", users.get(1).getUserName());

        // A new session manager loads guest1, so the last saved user was kept in storage.
        ManagerProvider.releaseManagers();
        Reply stored = new Reply();
        ManagerProvider.getSessionManager(app).loadUser(stored);
        assertEquals("guest1", ((UserInfo) stored.await().data()).getUserName());
    }

    @Test
    public void giftbagsComeFromTheServerThenTheCache() throws Exception {
        CachedGiftbagSource storage = ManagerProvider.getStorageManager(app);
        Reply first = new Reply();
        // Claiming gb2 returns a card code that begins with GB.
        storage.loadGiftbag("m7", "token", "gb2", "g1", first);
        assertTrue(((GiftbagInfo) first.await().data()).getCardCode().startsWith("GB"));
        Reply list = new Reply();
        // The list comes from the server and has two entries.
        storage.loadGiftbags("m7", "g1", list);
        assertEquals("Remote Data", list.await().message);
        assertEquals(2, ((List<?>) list.data()).size());

        Reply claimed = new Reply();
        storage.loadGiftbag("m7", "token", "gb1", "g1", claimed);
        GiftbagInfo giftbag = claimed.await().data();
        assertTrue(giftbag.getCardCode().startsWith("GB"));
        // hasGet 1 marks gb1 as claimed.
        assertEquals(1, giftbag.getHasGet());
        Reply again = new Reply();
        storage.loadGiftbag("m7", "token", "gb1", "g1", again);
        // A second claim of gb1 is answered from the cache; here the label is spelled CachedData,
        // with no space.
        assertEquals("CachedData", again.await().message);

        Reply cached = new Reply();
        storage.loadGiftbags("m7", "g1", cached);
        assertEquals("CachedData", cached.await().message);
        // forceRefresh sends the next list load to the server, and its first entry now carries
        // gb1's card code, so the claim is reflected remotely.
        storage.forceRefresh();
        Reply refreshed = new Reply();
        storage.loadGiftbags("m7", "g1", refreshed);
        assertEquals("Remote Data", refreshed.await().message);
        assertEquals(giftbag.getCardCode(), ((List<GiftbagInfo>) refreshed.data()).get(0).getCardCode());

        GiftbagInfo extra = new GiftbagInfo();
        extra.setId("gb9");
        // saveGiftbag adds gb9 to the stored list, which gives three entries on the next load.
        storage.saveGiftbag(extra);
        Reply saved = new Reply();
        storage.loadGiftbags("m7", "g1", saved);
        assertEquals(3, ((List<?>) saved.await().data()).size());
        // After clear, the list loads empty.
        storage.clear();
        Reply cleared = new Reply();
        storage.loadGiftbags("m7", "g1", cleared);
        assertTrue(((List<?>) cleared.await().data()).isEmpty());
    }

    @Test
    public void helpAndAdsAreLoaded() throws Exception {
        CachedHelpSource sync = ManagerProvider.getSyncManager(app);
        Reply help = new Reply();
        // The first help load comes from the server.
        sync.loadHelp(help);
        assertEquals("Remote Data", help.await().message);
        assertTrue(((HelpInfo) help.data()).getContent().startsWith("Contact support"));
        Reply cached = new Reply();
        sync.loadHelp(cached);
        // assertSame shows that the second load hands back the same object as the first, held in
        // memory.
        assertSame(help.data, cached.await().data);
        // After clear, saveHelp stores the given object and the next load returns that same
        // instance.
        sync.clear();
        HelpInfo saved = new HelpInfo();
        sync.saveHelp(saved);
        Reply local = new Reply();
        sync.loadHelp(local);
        assertSame(saved, local.await().data);

        Reply ad = new Reply();
        // For these arguments, the transfer manager's ad comes from local data.
        ManagerProvider.getTransferManager(app).loadAd(1, 2, ad);
        assertEquals("Local Data", ad.await().message);
    }

    /**
     * Adapts a navigation callback, which Reply does not implement, to a Reply and waits for it;
     * the cast to Object selects Reply's onSuccess(String, Object) overload for the tab list.
     */
    private static Reply navigation(CachedNavigationSource config) throws InterruptedException {
        final Reply reply = new Reply();
        config.loadNavigation("m1", "token", "0", new NavigationSource.NavigationCallback() {
            @Override
            public void onSuccess(String source, List<NavigationInfo> navigations) {
                reply.onSuccess(source, (Object) navigations);
            }

            @Override
            public void onError(int code, String message) {
                reply.onError(code, message);
            }
        });
        return reply.await();
    }

    @Test
    public void navigationTabsComeFromResourcesThenFromTheServer() throws Exception {
        CachedNavigationSource config = ManagerProvider.getConfigManager(app);
        // Before any refresh, the four tabs come from the SDK's resources, and the first is titled
        // with acehand_title_personal.
        Reply local = navigation(config);
        assertEquals("Local Data", local.message);
        List<NavigationInfo> tabs = local.data();
        assertEquals(4, tabs.size());
        assertEquals(app.getString(R.string.acehand_title_personal), tabs.get(0).getTitle());

        // After forceRefresh the tabs come from the server, and a page address is saved under
        // yxkj_presonUrl in the SDK_PREFS_ACEHAND preferences.
        config.forceRefresh();
        Reply remote = navigation(config);
        assertEquals("Remote Data", remote.message);
        assertEquals("Account", ((List<NavigationInfo>) remote.data()).get(0).getTitle());
        assertEquals("http://service.example/page/account",
                app.getSharedPreferences("SDK_PREFS_ACEHAND", 0).getString("yxkj_presonUrl", null));
    }

    @Test
    public void releaseManagersMakesNewRepositories() {
        ServerRepository primary = ManagerProvider.getPrimaryManager(app);
        UserRepository session = ManagerProvider.getSessionManager(app);
        // Repeated calls return the same instance until releaseManagers; after that, the primary
        // and session getters build new ones.
        assertSame(primary, ManagerProvider.getPrimaryManager(app));
        ManagerProvider.releaseManagers();
        assertNotSame(primary, ManagerProvider.getPrimaryManager(app));
        assertNotSame(session, ManagerProvider.getSessionManager(app));
    }
}
