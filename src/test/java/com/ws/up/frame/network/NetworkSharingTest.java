/*
 * Exercises NetworkSharing's share-string creation and joining against a local ApiServer, whose
 * address replaces SysConfig.apiRoot before each test. Each call reports through a
 * PullStatus.ResultCallback captured by Answer and awaited with a ten-second limit, so calls can
 * be checked in order although results arrive asynchronously. signIn registers an account that
 * later calls act as. Tests then check status codes, roles and share configs for direct shares,
 * token shares, duplicate joins and malformed or refused input.
 */
package com.ws.up.frame.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.ws.stub.ApiServer;
import com.ws.up.config.SysConfig;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ErrorCodes;
import com.ws.up.frame.PullStatus;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkSharing.SharedNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkSharingTest {
    private final ApiServer server = new ApiServer();
    private final NetworkSharing sharing = new NetworkSharing();

    /** One callback's answer, awaited. */
    static class Answer<T> implements PullStatus.ResultCallback<T> {
        final CountDownLatch done = new CountDownLatch(1);
        int status;
        String message;
        T result;

        @Override
        public void Ret(int status, String message, T result) {
            this.status = status;
            this.message = message;
            this.result = result;
            // countDown comes after the three writes, so a thread returning from await sees all of
            // them set.
            done.countDown();
        }

        Answer<T> await() throws InterruptedException {
            // Fails with no answer if Ret is not called within ten seconds, instead of hanging the
            // test.
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void startServer() throws Exception {
        // start's return value becomes the API root used by the account and sharing calls.
        SysConfig.apiRoot = server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private UniId signIn(String account) throws InterruptedException {
        Answer<UniId> a = new Answer<>();
        // Registering also signs the account in, which bob's join below relies on; result is the
        // new user id.
        CoreData.getInstance().account.register(account, "pw", a);
        return a.await().result;
    }

    private Answer<SharedNetwork> join(String shareString) throws InterruptedException {
        Answer<SharedNetwork> a = new Answer<>();
        sharing.joinNetwork(shareString, "phone", "pkg.native", a);
        return a.await();
    }

    @Test
    public void directShareIsJoinedByAnotherUser() throws Exception {
        UniId netId = CoreData.getInstance().currentNetwork().getNetId();
        UniId ann = signIn("ann");
        Answer<String> share = new Answer<>();
        // A direct share of the current network from ann; the share string comes back as the
        // answer's result.
        sharing.generateShareString(new SharedNetwork(netId, ann, false, null, null), "pkg", share);
        assertEquals(PullStatus.OK, share.await().status);

        signIn("bob");
        Answer<SharedNetwork> joined = join(share.result);
        assertEquals(PullStatus.OK, joined.status);
        assertEquals(netId, joined.result.netId);
        // Bob joins with the user role, and the local network list records that role.
        assertEquals("user", joined.result.role);
        assertEquals("user", CoreData.getInstance().networks.getNetwork(netId).getRole());

        Answer<SharedNetwork> again = join(share.result);
        // Joining the same share again is refused as a duplicate with no result.
        assertEquals(ErrorCodes.Join.DUPLICATE, again.status);
        assertNull(again.result);
    }

    @Test
    public void tokenShareGivesItsRoleInfo() throws Exception {
        UniId netId = CoreData.getInstance().currentNetwork().getNetId();
        signIn("ann");
        SharedNetwork token = new SharedNetwork(netId, "network.user.role.member");
        Answer<String> share = new Answer<>();
        sharing.generateShareString(token, "pkg", share);
        assertEquals(PullStatus.OK, share.await().status);

        // Joining a token share returns its role info: role, network, share id and a forever share
        // type.
        Answer<SharedNetwork> info = join(share.result);
        assertEquals(PullStatus.OK, info.status);
        assertEquals("network.user.role.member", info.result.role);
        assertEquals(netId, info.result.netId);
        assertEquals(token.shareId, info.result.shareId);
        assertEquals("network.share.type.forever", info.result.shareConfig.shareType);

        Answer<String> twoHours = new Answer<>();
        // 7200000 ms is two hours; the end time must be more than 7100000 ms past now, leaving 100
        // seconds of slack for the calls in between.
        sharing.generateShareString(new SharedNetwork(netId, "network.user.role.member", 7200000L), "pkg", twoHours);
        Answer<SharedNetwork> temp = join(twoHours.await().result);
        assertEquals(PullStatus.OK, temp.status);
        assertTrue(temp.result.shareConfig.endUtc > System.currentTimeMillis() + 7100000L);
    }

    @Test
    public void badStringsUnknownTokensAndTheLocalUserAreRefused() throws Exception {
        Answer<String> local = new Answer<>();
        sharing.generateShareString(new SharedNetwork(UniId.LOCAL, null), "pkg", local);
        // The local network cannot be shared and gives the parse-error code.
        assertEquals(PullStatus.ERROR_DATA_PARSE, local.await().status);
        // With no one signed in, even a join is refused with the parse-error code.
        assertEquals(PullStatus.ERROR_DATA_PARSE, join("anything").status);

        signIn("ann");
        // Once signed in, a string that is not a share address gives invalid param.
        assertEquals(PullStatus.ERROR_INVALID_PARAM, join("no share url").status);
        // A share address whose body is %7B%7D, an empty JSON object, also gives invalid param.
        assertEquals(PullStatus.ERROR_INVALID_PARAM, join(SharedNetwork.baseUrl + "?body=%7B%7D").status);
        String unknownToken = SharedNetwork.baseUrl + "?body=" + java.net.URLEncoder.encode("{\"tokenID\":\"" + new UniId(7, 7) + "\"}", "UTF-8");
        // A well-formed body naming a token the server does not know gives the canceled share
        // code.
        assertEquals(ErrorCodes.Share.CANCELED, join(unknownToken).status);
        Answer<String> noNet = new Answer<>();
        sharing.generateShareString(new SharedNetwork(new UniId("bad"), null), "pkg", noNet);
        // A network id built from the string bad gives invalid param.
        assertEquals(PullStatus.ERROR_INVALID_PARAM, noNet.await().status);

        // a role info that lacks its role is a parse error, not a success with no network
        HttpServer noRole = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noRole.createContext("/", exchange -> {
            // The stub reports code 0 with role info that names only a network.
            byte[] reply = ("{\"code\":0,\"userRoleInfo\":{\"networkID\":\"" + new UniId(7, 7) + "\"}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        noRole.start();
        // Port 0 let the OS choose a free port, read back here; startServer sets apiRoot again
        // before the next test.
        SysConfig.apiRoot = "http://127.0.0.1:" + noRole.getAddress().getPort();
        Answer<SharedNetwork> parsed = join(unknownToken);
        // join has already awaited its answer, so stopping the stub cannot cut the reply off.
        noRole.stop(0);
        assertEquals(PullStatus.ERROR_DATA_PARSE, parsed.status);
        assertNull(parsed.result);
    }
}
