package com.nd.paysdk.webpay.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.nd.paysdk.core.log.Logger;
import com.nd.paysdk.core.r.SdkR$string;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.webpay.mvp.contract.PayResultView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class WebPayPresenter {

    private static final String LOG_TAG = "";
    private PayResultView view;
    /**
     * Set only by setUrlParams and only for a query containing nd_trade_no; while null, the
     * re-append branch in handleUrl never runs.
     */
    private String mUrlParams;

    public WebPayPresenter( PayResultView view  ) {
        this.view = view;
    }

    /**
     * 处理网页中的URL：必要时补全交易参数，或解析URL中的支付结果并验签，通过view显示结果。
     * 返回要加载的URL
     */
    public final String handleUrl(String url) {

        Uri uri = Uri.parse(url);
        if ( uri ==  null) {
            return url;
        }

        // The lower-cased copy serves only the scheme and path tests; the original url keeps its
        // case when params are appended and returned.
        String urlLower = url.toLowerCase();

        if (urlLower.indexOf("http://") == 0
                ||  urlLower.indexOf("https://") == 0) {

            //缺少交易参数时补上之前保存的参数
            String failedUrl = "LoginedToPay.ashx".toLowerCase();
            if (urlLower.indexOf( failedUrl ) > 0 && !url.contains("nd_trade_no") && !TextUtils.isEmpty(mUrlParams)) {
                if( !url.contains("?")) {
                    url = url + "?" + mUrlParams;
                } else {
                    url = url + "&" + mUrlParams;
                }
                return url;
            }

            //从URL中读取交易状态和交易结果
            String trade_state = uri.getQueryParameter("nd_trade_state");
            String trade_result = uri.getQueryParameter("nd_trade_result");


            Logger.d( LOG_TAG , "tradeState:" +  trade_state );
            Logger.d( LOG_TAG , "tradeResult(base64):" + trade_result);

            // URLs without both result parameters are ordinary navigation and load unchanged, with
            // no result shown.
            if(TextUtils.isEmpty(trade_state) || TextUtils.isEmpty( trade_result)) {
                return url;
            }

            byte[] chargeDataBase64 = null;
            try {
                 chargeDataBase64 = Base64.decode( trade_result.getBytes("UTF-8"), Base64.DEFAULT);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }

            if ( chargeDataBase64 == null ) {
                Logger.e( "" );
                view.showResult( PayState.Fail, -1, view.getContext().getString(SdkR$string.nd_pay_result_failed_result_invalid) );
                return url;
            }

            try {
                trade_result = new String( chargeDataBase64, "UTF-8" );
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Logger.d( LOG_TAG , "tradeResult:" + trade_result);

            //解析data的值 并验签
            TreeMap<String, Object> tradeResultmap = new TreeMap<String,Object>();

            // Pairs without a value, such as flag or key=, split to one element and are skipped.
            String[] arrResult = trade_result.split("&");
            String sign = "";


            for (String keyValue : arrResult) {
                String[] keyValueSplit = keyValue.split("=");
                if (keyValueSplit.length <= 1) {
                    continue;
                }

                String key = keyValueSplit[0];
                String value = keyValueSplit[1];

                //签名参数不参与验签
                if ( "sign".equalsIgnoreCase(key)) {
                    sign = value;
                    continue;
                }

                //subject 和 body 先做 url decode 再参与验签
                if ("subject".equalsIgnoreCase(key) || "body".equalsIgnoreCase(key) ) {
                    try {
                        value = URLDecoder.decode( value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                tradeResultmap.put( key , value );
            }

            Logger.d( "paramSign:" + sign );
            String checkSign = computeSign(tradeResultmap,"");
            Logger.d( "checkSign:" + checkSign );

            //验证通过
            if (sign.equalsIgnoreCase( checkSign ) ){

                Logger.d("");

                // Any state other than SUCCESS, in any case, is a failure; a c_trade_state_code
                // value becomes the format argument of the failure message.
                if ( trade_state.equalsIgnoreCase("SUCCESS") ) {
                    Logger.d("");
                    view.showResult(PayState.Success, 0, view.getContext().getString(SdkR$string.nd_pay_result_success));
                } else {
                    Logger.e( "" );
                    if ( tradeResultmap.containsKey("c_trade_state_code") ) {
                        view.showResult( PayState.Fail, -1,  view.getContext().getString(SdkR$string.nd_pay_result_failed_with_code, tradeResultmap.get("c_trade_state_code") ) );
                    } else {
                        view.showResult( PayState.Fail, -1,  view.getContext().getString(SdkR$string.nd_pay_result_failed ) );
                    }
                }
            }else {
                Logger.e( "" );
                view.showResult( PayState.Fail , -1,  view.getContext().getString(SdkR$string.nd_pay_result_failed_sign_invalid)) ;
                return url;
            }
        }

        // url is only altered in the re-append branch; every other path returns it as received.
        return url;
    }

    public final void setUrlParams(String url) {

        if (!TextUtils.isEmpty(url) && url.indexOf("?") > 0) {
            String[] strUrl = url.split("\\?");
            if ( strUrl.length == 2) {
                if ( strUrl[1].contains("nd_trade_no") ) {
                    mUrlParams = strUrl[1];
                }
            }
        }

        Logger.d("mUrlParams:" + mUrlParams);
    }


    /**
     * 计算参数签名
     */
    private static String computeSign(TreeMap<String, Object> params, String signKey) {

        StringBuilder paramStr = new StringBuilder();

        Iterator iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String value = String.valueOf(params.get(key));
            if (value == null || value.equals("")) {
                continue;
            }
            paramStr.append("&").append(key).append("=").append(value.toString());
        }

        paramStr.append("&key=").append(signKey);

        MessageDigest messageDigest = null;
        String retStr = null;

        try {
            messageDigest = MessageDigest
                    .getInstance("");
            byte[] byteTemp = messageDigest.digest(paramStr.toString().substring(1).getBytes("UTF-8"));
            retStr = formatBytes(byteTemp, 0, byteTemp.length).toLowerCase();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retStr;
    }

    /**
     * Concatenates the per-byte formatting of val[start] through val[start+length-1].
     */
    private static String formatBytes(byte[] val, int start, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < (start + length); i++) {
            sb.append(String.format("", val[i]));
        }
        return sb.toString();
    }

    //获取网络连接状态
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            } else {
                NetworkInfo info2 = connectivity.getActiveNetworkInfo();
                if (info2 != null && info2.isAvailable()
                        && info2.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 尝试打开支付宝客户端进行支付
     */
    public final boolean tryOpenAlipay( String url ) {

        try{

            String SCHEME_LIST[][] = new String[][] {
                    //支付宝支付客户端跳转协议
                    {"alipays://", "com.eg.android.AlipayGphone"}
            };

            //尝试启动Alipay
            for( int i = 0; i < SCHEME_LIST.length;i ++ ) {

                String scheme = SCHEME_LIST[i][0];
                String packName = SCHEME_LIST[i][1];

                if (url.toLowerCase().startsWith( scheme )) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    //判断能够处理该协议
                    final PackageManager packageManager = view.getContext().getPackageManager();

                    List<ResolveInfo> list = packageManager.queryIntentActivities( intent,0);
                    // A missing package throws NameNotFoundException here, which the outer catch
                    // turns into false.
                    PackageInfo packageInfo = packageManager.getPackageInfo(packName, 0);
                    if (list != null && list.size() > 0 && packageInfo != null) {
                        view.getContext().startActivity( intent );
                        Logger.d( "启动支付宝客户端进行支付" );
                        return true;
                    }
                }
            }
        }catch ( Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
