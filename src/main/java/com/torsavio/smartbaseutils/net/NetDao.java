/*
 * Base class for one remote resource: a subclass names the URI and implements doNet, which can
 * call get, post or delete. Those methods build an OkHttp request and pass it to executeRequest.
 * executeRequest builds and caches the client on first use, adds headers, runs the call
 * synchronously, and parses the JSON body into the response type found by getTargetClass.
 * getObservable and getObservableByPolling wrap doNet for RxJava with retries, and failures
 * surface as MarsNetException.
 */
package com.torsavio.smartbaseutils.net;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.torsavio.smartbaseutils.net.defaults.ClientConfig;
import com.torsavio.smartbaseutils.net.defaults.DefaultClientConfig;
import com.torsavio.smartbaseutils.net.okhttp.interceptor.LoggingInterceptor;
import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;
import com.torsavio.smartbaseutils.utils.CollectionUtils2;
import com.torsavio.smartbaseutils.utils.JsonParser2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.Header;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public abstract class NetDao<Resp extends MarsNetEntity,Req> {

    private final String TAG = "MarsBaseOKDao";

    protected OkHttpClient okHttpClient;
    private JsonParser2 parser = new JsonParser2();

    public Observable<Resp> getObservableByPolling(final int delay,final Req request){
        // interval emits once after the first delay, then every delay ms. flatMap merges the
        // per-tick requests, so a request slower than the delay can overlap the next one.
        return Observable.interval(delay, TimeUnit.MILLISECONDS)
                .flatMap(new Func1<Long, Observable<Resp>>() {
                    @Override
                    public Observable<Resp> call(Long aLong) {
                        return getObservable(request);
                    }
                });
    }

    public Observable<Resp> getObservable(final Req request) {
        // doNet runs on whichever thread subscribes. When it throws, the retry operator asks
        // RetryPredicate, passing the attempt count, whether to subscribe again, and each
        // resubscription calls doNet afresh.
        return Observable.create(new Observable.OnSubscribe<Resp>() {
            @Override
            public void call(Subscriber<? super Resp> subscriber) {
                try {
                    subscriber.onNext(doNet(request));
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).retry(new RetryPredicate(3));
    }


    public Resp request(Req request) throws MarsNetException {
        return doNet(request);
    }

    protected abstract Resp doNet(Req request) throws MarsNetException;

    protected abstract String getResourceUri();


    public List<Header> constructHeadList(){
        return new ArrayList<>(0);
    }

    public ClientConfig getClientConfig(){
        return new DefaultClientConfig();
    }

    public List<Interceptor> getInterceptor(){
        return new ArrayList<>(0);
    }

    protected OkHttpClient.Builder buildClient(){
        // A null config from an override falls back to the defaults; the timeouts are read in
        // seconds.
        ClientConfig clientConfig = getClientConfig()==null?new DefaultClientConfig():getClientConfig();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(clientConfig.getConnectTimeout(), TimeUnit.SECONDS)
                .writeTimeout(clientConfig.getWriteTimeout(), TimeUnit.SECONDS)
                .readTimeout(clientConfig.getReadTimeout(), TimeUnit.SECONDS)
                ;
        List<Interceptor> list = getInterceptor();
        if(!CollectionUtils2.isEmpty(list)){
            for (Interceptor interceptor:list){
                builder.addInterceptor(interceptor);
            }
        }
        // The logging interceptor is added after the custom interceptors, so it sees each request
        // after they have changed it.
        if(clientConfig.isLogEnabled()){
            builder.addInterceptor(new LoggingInterceptor());
        }
        return builder;
    }

    @Nullable
    private Resp executeRequest(Request.Builder psRequest) throws MarsNetException{
        // The client is built once and then kept, so config or interceptor overrides only take
        // effect if they are in place before the first request.
        if(okHttpClient == null){
            okHttpClient = buildClient().build();
        }
        List<Header> headers = constructHeadList();
        for(Header head:headers){
           // Headers with an empty name or an empty value are skipped.
           if(!TextUtils.isEmpty(head.getName()) && !TextUtils.isEmpty(head.getValue())){
               psRequest.addHeader(head.getName(),head.getValue());
           }
        }
        try {
            // execute blocks until the response arrives, so this must run off the main thread.
            Response response = okHttpClient.newCall(psRequest.build()).execute();
            if(response.isSuccessful()){
                String result = readFromInputStream(response);
                return parser.fromJson(result,getTargetClass());
            }else{
                response.close();
                // A non-2xx response becomes a MarsNetException carrying the HTTP code and its
                // reason phrase, or a fallback text when the phrase is empty.
                throw new MarsNetException(response.code(),!TextUtils.isEmpty(response.message())?response.message():"请求失败");
            }
        } catch (IOException e) {
            // Transport errors carry code 9999 instead of an HTTP status.
            throw new MarsNetException(9999,e.getMessage());
        }
    }

    public Resp get() throws MarsNetException{
        Request.Builder request = new Request.Builder().url(getResourceUri());
        return executeRequest(request);
    }

    public Resp post(Object t) throws MarsNetException{
        String paramsStr = null;
        try {
            paramsStr  = parser.toJson(t);
        } catch (JsonProcessingException e1) {
            e1.printStackTrace();
        }
        // The body is the JSON form of t, sent with a UTF-8 JSON content type.
        MediaType xmlType= MediaType.parse("application/json; charset=UTF-8");
        final RequestBody xml = RequestBody.create(xmlType, paramsStr);
        Request.Builder request = new Request.Builder().url(getResourceUri())
                .post(xml);
        return executeRequest(request);
    }

    public Resp delete(Object t) throws MarsNetException{
        String paramsStr = null;
        try {
            paramsStr  = parser.toJson(t);
        } catch (JsonProcessingException e1) {
            e1.printStackTrace();
        }
        MediaType xmlType= MediaType.parse("application/json; charset=UTF-8");
        final RequestBody xml = RequestBody.create(xmlType, paramsStr);
        // Sends the same JSON body as post, using the DELETE method.
        Request.Builder request = new Request.Builder().url(getResourceUri())
                .delete(xml);
        return executeRequest(request);
    }

    // 沿父类链找到带泛型参数的父类，取第一个泛型参数作为响应类型
    protected Class<Resp> getTargetClass() {
        Class<?> actualTypes = null;
        Class clazz = this.getClass();
        Type superclass = clazz.getGenericSuperclass();
        // Example: for UserDao extends NetDao<UserResp, X>, the generic superclass is already
        // parameterized, so the loop is skipped and types[0] is UserResp. For CachedDao extends
        // UserDao, the loop first steps up once to UserDao. The first type argument must be a
        // concrete class, or the cast fails.
        while (superclass instanceof Class) {
            clazz = clazz.getSuperclass();
            superclass = clazz.getGenericSuperclass();

            if (clazz == Object.class) {
                break;
            }
        }

        ParameterizedType type = (ParameterizedType) superclass;
        Type[] types = type.getActualTypeArguments();
        actualTypes = (Class<?>) types[0];


        return (Class<Resp>) actualTypes;
    }

    public String readFromInputStream(Response response) {
        InputStream in = response.body().byteStream();
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        String line = null;
        try {
            // readLine drops line breaks, so the lines are joined with no separator, and the
            // reader decodes with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(in));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        }catch (IOException e) {
            // After an IOException the method still returns whatever text was read before it.
            Log.w(TAG, "String readFromInputStream(HttpResponse resp) IOException" + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.d(TAG, "String readFromInputStream(HttpResponse resp) close IOException 不影响功能" + e.getMessage());
                }
            }
        }
        return sb.toString();
    }

}
