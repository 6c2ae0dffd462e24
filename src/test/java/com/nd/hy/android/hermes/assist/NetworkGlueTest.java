package com.nd.hy.android.hermes.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.hy.android.hermes.assist.base.BizErrorHandler;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.hermes.assist.base.FallbackClient;
import com.nd.hy.android.hermes.assist.model.AppMarketEvaluateCreateVO;
import com.nd.hy.android.hermes.assist.model.AppMarketEvaluateVo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.converter.JacksonConverter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import server.StandInServer;

/**
 * The Retrofit 1 client fallback picks a working client and remembers it per host and
 * method; server errors come out as BizException with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkGlueTest {

    interface EvaluateApi {
        @POST("/app_market_evaluates")
        Response create(@Body AppMarketEvaluateCreateVO vo);

        @GET("/app_market_evaluates/latest")
        AppMarketEvaluateVo latest(@Query("terminal") int terminal, @Query("package_name") String pkg,
                                   @Query("version") String version);

        @GET("/app_market_evaluates/oldest")
        AppMarketEvaluateVo oldest();
    }

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void fallbackClientIsRememberedAndErrorsBecomeBizExceptions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The endpoint comes from the `app.server.url` system property. Unknown JSON fields are
        // ignored, and HTTP errors go through `BizErrorHandler`.
        EvaluateApi api = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("app.server.url") + "/v1")
                .setClient(new FallbackClient(context))
                .setConverter(new JacksonConverter(new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)))
                .setErrorHandler(new BizErrorHandler())
                .build().create(EvaluateApi.class);

        AppMarketEvaluateCreateVO vo = new AppMarketEvaluateCreateVO();
        vo.setOperateType(2);
        vo.setPackageName("pkg.glue");
        vo.setTerminal(1);
        vo.setVersion("1.0");
        // The record is created first, so the `latest` query below has something to find.
        api.create(vo);
        // `operateType` 2, sent in the created record, is read back.
        assertEquals(2, api.latest(1, "pkg.glue", "1.0").getOperateType());
        // The first client type (OkHttp) worked and is kept for this host and method.
        assertEquals(0, context.getSharedPreferences("CACHE_CLIENT_TYPE", Context.MODE_PRIVATE).getInt("127.0.0.1_GET", -1));

        try {
            // No record exists for "pkg.none", so this call fails with the server's "no record"
            // message.
            api.latest(1, "pkg.none", "1.0");
            fail("expected a business error");
        } catch (Exception e) {
            // Accepts the `BizException` either thrown directly or as the cause of a wrapping
            // exception.
            Throwable cause = e instanceof BizException ? e : e.getCause();
            assertTrue(String.valueOf(e), cause instanceof BizException);
            assertEquals("no record", cause.getMessage());
        }
    }

    /** An error answer whose body is no error JSON comes out as a BizException with the retry message. */
    @Test
    public void errorWithAnotherBodyBecomesTheRetryMessage() {
        // Same client, converter and error handler as in the first test.
        EvaluateApi api = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("app.server.url") + "/v1")
                .setClient(new FallbackClient(RuntimeEnvironment.getApplication()))
                .setConverter(new JacksonConverter(new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)))
                .setErrorHandler(new BizErrorHandler())
                .build().create(EvaluateApi.class);
        try {
            api.oldest();
            fail("expected a business error");
        } catch (Exception e) {
            Throwable cause = e instanceof BizException ? e : e.getCause();
            assertTrue(String.valueOf(e), cause instanceof BizException);
            // A body that cannot be read as an error gives this fixed retry message instead of a
            // server message.
            assertEquals("数据解析错误，请重试", cause.getMessage());
        }
    }
}
