package me.braderio.app;

import static org.junit.Assert.assertEquals;

import me.braderio.app.request.DeviceTools;
import me.braderio.app.request.JsonRequest;
import me.braderio.app.request.Requests;

import org.json.JSONObject;
import org.junit.Test;

/** The client rules the jobs rest on: the stored session, refusals without it, JsonRequest's "". */
public class RequestsTest extends ServerTestBase {

    private String status(String body) throws Exception {
        return new JSONObject(body).getString("status");
    }

    @Test
    public void sessionIsKeptAcrossNewRequestsInstances() throws Exception {
        new Requests(context).login(USER, PASSWORD);
        JSONObject info = new JSONObject(new Requests(context).getUserInfo(USER_PK));
        assertEquals(USER, info.getJSONObject("user").getString("username"));
        assertEquals("ok", status(new Requests(context).getFeed("0", "")));
    }

    @Test
    public void serverRefusesCallsWithoutASession() throws Exception {
        assertEquals("fail", status(new Requests(context).getFeed("0", "")));
        new Requests(context).login(USER, PASSWORD);
        new DeviceTools(context).logout();
        assertEquals("fail", status(new Requests(context).getUserInfo(USER_PK)));
        assertEquals("fail", status(new Requests(context).Follow("107")));
        assertEquals(false, server.follows(USER_PK, "107"));
    }

    @Test
    public void jsonRequestGivesEmptyOnFailure() {
        String contact = server.url() + "/api/contact.aspx";
        assertEquals("", new JsonRequest(contact, "act=unknown").SendRequest());
        server.stop();
        assertEquals("", new JsonRequest(contact, "act=new&s=abc&m=hello there&d=1").SendRequest());
    }
}
