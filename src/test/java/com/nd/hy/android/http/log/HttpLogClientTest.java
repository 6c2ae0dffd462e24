/*
 * Checks two parts of the HTTP log package under Robolectric. A Retrofit POST that has no body,
 * sent through HttpLogClient, must reach the server as an empty body. HttpDnsResolver must resolve
 * a literal address. The server route registered once for the class echoes the path id and the
 * received body as JSON, so the test reads back exactly what the server got.
 */
package com.nd.hy.android.http.log;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.client.Response;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpLogClientTest {

    /**
     * A Retrofit interface with one bodyless POST. The {id} segment is filled from the argument,
     * so touch("42") posts to /v1/touch/42.
     */
    interface TouchApi {
        @POST("/v1/touch/{id}")
        Response touch(@Path("id") String id);
    }

    @BeforeClass
    public static void server() {
        // call.params holds the value matched by {id}, and call.body is what the server received;
        // for the first test the reply is {"id":"42","body":""}.
        StandInServer.start().route("POST", "/v1/touch/{id}", (call, srv) ->
                StandInServer.Reply.json(new JSONObject().put("id", call.params.get("id"))
                        .put("body", call.body)));
    }

    @Test
    public void postWithoutBodyIsSentWithAnEmptyBody() throws Exception {
        // The endpoint is read from the system property named by StandInServer.URL_PROPERTY, so
        // server() must have started the server before this runs.
        TouchApi api = new RestAdapter.Builder()
                .setEndpoint(System.getProperty(StandInServer.URL_PROPERTY))
                .setClient(new HttpLogClient(RuntimeEnvironment.getApplication()))
                .build().create(TouchApi.class);

        Response response = api.touch("42");

        assertEquals(200, response.getStatus());
        // Reads the whole response stream as UTF-8 and parses it back into the echoed JSON.
        JSONObject echo = new JSONObject(new String(response.getBody().in().readAllBytes(), "UTF-8"));
        assertEquals("42", echo.getString("id"));
        // getString throws on a missing key, so this passes only when the server recorded a body
        // and that body was an empty string.
        assertEquals("", echo.getString("body"));
    }

    @Test
    public void httpDnsResolverAnswersThroughTheService() throws Exception {
        HttpDnsResolver resolver = HttpDnsResolver.getInstance(RuntimeEnvironment.getApplication());
        resolver.configure("account", new ArrayList<String>(), true);

        // The lookup is given a dotted IPv4 literal, and the first address returned must be that
        // same literal.
        List<InetAddress> addresses = resolver.lookup("127.0.0.1");

        assertEquals("127.0.0.1", addresses.get(0).getHostAddress());
    }
}
