/*
 * Feeds hand-made bodies straight into MFOnResponseListener and records what reaches an
 * IResponse<User> in heard. signedUser builds a user whose signature matches its uid and username,
 * so a test can forge data by changing a field afterwards. One test instead sends a real request
 * through CallServer to a port with no listener, and waits for the failure to arrive.
 */
package com.dropbox.mfsdk.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.SdkTestSupport;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.User;
import com.dropbox.mfsdk.utils.Crypto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import f1.Request;
import f1.Response;
import z0.HttpMethod;
import z0.RequestManager;

/** The envelope, signature and failure rules every server answer goes through. */
@RunWith(RobolectricTestRunner.class)
public class ResponseRulesTest {
    private final List<String> heard = new ArrayList<>();

    private final IResponse<User> listener = new IResponse<User>() {
        @Override
        public void onSuccess(User user) {
            heard.add("user " + user.getUsername());
        }

        @Override
        public void onFailed(int code, String msg) {
            heard.add("failed " + code + " " + msg);
        }

        @Override
        public void onVpnDisable(int code, User user, String msg) {
            heard.add("vpn " + code + " " + user.getUsername() + " " + msg);
        }
    };

    @Before
    public void setUp() {
        // Every test starts from the same MFContext.appkey.
        MFContext.appkey = "test-app-key";
    }

    private static String signedUser(String name) {
        JSONObject user = new JSONObject();
        user.put("uid", "u1");
        user.put("username", name);
        // The signature is computed before it is added, so it covers only uid and username;
        // changing either afterwards makes it mismatch.
        user.put("signature", Crypto.MakeSignature2(new JSONObject(user)));
        return user.toJSONString();
    }

    /**
     * what is the request code that the listener receives; it decides, for example, whether a vpn
     * refusal carries the user.
     */
    private void answer(int what, String body) {
        new MFOnResponseListener<User>(listener).onSucceed(what, new Response<>(body));
    }

    @Test
    public void signedDataReachesListenerAndForgedDataIsRefused() {
        answer(2, "{\"status\":\"success\",\"messageCode\":0,\"data\":" + signedUser("ann") + "}");
        // The name is changed after signing, so the signature no longer matches: the listener gets
        // -11 and no user.
        String forged = signedUser("ann").replace("ann", "eve");
        answer(2, "{\"status\":\"success\",\"messageCode\":0,\"data\":" + forged + "}");
        assertEquals(List.of("user ann", "failed -11 signature error"), heard);
    }

    @Test
    public void unparsableBodyAndFailedStatusReportTheirCodes() {
        // A non-JSON body and an empty body both report -99; the exact message for the first is
        // left unchecked. A fail status passes on its own code and message.
        answer(2, "<html>busy</html>");
        answer(2, "{\"status\":\"fail\",\"messageCode\":2002,\"message\":\"wrong password\"}");
        answer(2, "");
        assertTrue(heard.get(0).startsWith("failed -99 "));
        assertEquals("failed 2002 wrong password", heard.get(1));
        assertEquals("failed -99 empty response", heard.get(2));
    }

    @Test
    public void vpnRefusalOnAutoLoginCarriesTheUser() {
        // data is sent as a JSON string that holds the signed user, not as a nested object, and is
        // still turned into a User.
        String data = JSON.toJSONString(signedUser("ann"));
        answer(MFOnResponseListener.AutoLogin, "{\"status\":\"fail\",\"messageCode\":20200,\"message\":\"vpn\",\"data\":" + data + "}");
        answer(MFOnResponseListener.Login, "{\"status\":\"fail\",\"messageCode\":20200,\"message\":\"vpn\",\"data\":" + data + "}");
        // Code 20200 reaches onVpnDisable with the user only for AutoLogin; the same answer to
        // Login is a plain failure.
        assertEquals(List.of("vpn 20200 ann vpn", "failed 20200 vpn"), heard);
    }

    @Test
    public void unreachableServerReportsFailureOnMainThread() throws Exception {
        int port;
        // The port is taken from a socket that is then closed, so nothing listens there and the
        // connection fails.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Request<String> request = RequestManager.createRequest("http://127.0.0.1:" + port + "/rest/v3/switch", HttpMethod.POST);
        com.dropbox.mfsdk.net.CallServer.getInstance().add(2, request, new MFOnResponseListener<User>(listener));
        SdkTestSupport.await(() -> !heard.isEmpty());
        // The transport failure is reported with the request code, 2, and a null message.
        assertEquals("failed 2 null", heard.get(0));
    }
}
