/*
 * Gathers the framework's pluggable implementations through a Builder and validates them. It then
 * hands each one to a static setter on its facade class (Json2Std, JsonUtils, JacksonConverter,
 * NetworkClientOkImpl and so on). Registration happens as a side effect of build(), before the
 * config object is created. Eleven parts are required and are both checked and registered. The
 * four deprecated setters only fill fields that get copied into the finished config; they are
 * neither checked nor registered. The built object just holds the values; none of the shown code
 * reads its fields.
 */
package com.nd.smartcan.frame;

import com.nd.android.smartcan.network.NetworkClientOkImpl;
import com.nd.android.smartcan.network.convert.JacksonConverter;
import com.nd.android.smartcan.networkimp.INetworkClientOkImpl;
import com.nd.android.smartcan.networkimp.INetworkClientOkImplFactory;
import com.nd.android.smartcan.networkimp.convert.IJacksonConverter;
import com.nd.android.smartcan.networkimp.convert.IJacksonConverterFactory;
import com.nd.smartcan.commons.util.helper.IObjectMapperHelper;
import com.nd.smartcan.commons.util.helper.JsTempFileManager;
import com.nd.smartcan.commons.util.helper.MafFileUtil;
import com.nd.smartcan.commons.util.helper.ObjectMapperHelper;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.utilsimp.helper.IJsTempFileManager;
import com.nd.smartcan.commons.utilsimp.helper.IMafFileUtil;
import com.nd.smartcan.commons.utilsimp.language.IJson2Std;
import com.nd.smartcan.commons.utilsimp.language.IJson2StdFactory;
import com.nd.smartcan.commons.utilsimp.language.IJsonUtils;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.RequestDelegateImpl;
import com.nd.smartcan.coreimp.restful.IClientResourceUtils;
import com.nd.smartcan.coreimp.restful.IRequestDelegateImpl;
import com.nd.smartcan.frame.dao.DataRetrieveUtils;
import com.nd.smartcan.frame.view.PageDelegate;
import com.nd.smartcan.frameimp.dao.IDataRetrieveUtils;
import com.nd.smartcan.frameimp.view.IPageDelegate;
import com.nd.smartcan.frameimp.view.IPageDelegateFactory;

/**
 * Immutable snapshot of the builder's values, created only through Builder.build().
 */
public class MafAssembleConfig {

    /**
     * Package-private final fields copied from the builder. json2Std, jacksonConverter,
     * networkClientOk and pageDelegate come from the deprecated setters and stay null unless those
     * are called. The four factories are not stored here.
     */
    final IJson2Std json2Std;
    final IJsonUtils jsonUtils;
    final IJacksonConverter jacksonConverter;
    final INetworkClientOkImpl networkClientOk;
    final IJsTempFileManager jsTempFileManager;
    final IPageDelegate pageDelegate;
    final IMafFileUtil mafFileUtil;
    final IDataRetrieveUtils dataRetrieveUtils;
    final IRequestDelegateImpl requestDelegate;
    final IClientResourceUtils clientResourceUtils;
    final IObjectMapperHelper objectMapperHelper;

    /**
     * Private, so an instance exists only after checkParam and init have passed.
     */
    private MafAssembleConfig(Builder builder) {
        json2Std = builder.json2Std;
        jsonUtils = builder.jsonUtils;
        jacksonConverter = builder.jacksonConverter;
        networkClientOk = builder.networkClientOk;
        jsTempFileManager = builder.jsTempFileManager;
        pageDelegate = builder.pageDelegate;
        mafFileUtil = builder.mafFileUtil;
        dataRetrieveUtils = builder.dataRetrieveUtils;
        requestDelegate = builder.requestDelegate;
        clientResourceUtils = builder.clientResourceUtils;
        objectMapperHelper = builder.objectMapperHelper;
    }

    /**
     * Setters may be called in any order and return the builder for chaining. Calling one twice
     * keeps the last value.
     */
    public static final class Builder {

        /**
         * The deprecated fields are optional: checkParam ignores them and init does not pass them
         * on.
         */
        private IJson2Std json2Std; //json2Std @Deprecated 即将废弃
        private IJsonUtils jsonUtils;
        private IJacksonConverter jacksonConverter; //jacksonConverter @Deprecated 即将废弃
        private INetworkClientOkImpl networkClientOk; //networkClientOk @Deprecated 即将废弃
        private IJsTempFileManager jsTempFileManager;
        private IPageDelegate pageDelegate; //pageDelegate @Deprecated 即将废弃
        private IMafFileUtil mafFileUtil;
        private IDataRetrieveUtils dataRetrieveUtils;
        private IRequestDelegateImpl requestDelegate;
        private IClientResourceUtils clientResourceUtils;
        private IObjectMapperHelper objectMapperHelper;

        /**
         * These four factories, not the deprecated instances above, are what checkParam requires
         * and init registers.
         */
        private IJson2StdFactory json2StdFactory;
        private IPageDelegateFactory pageDelegateFactory;
        private INetworkClientOkImplFactory networkClientOkImplFactory;
        private IJacksonConverterFactory jacksonConverterImpFactory;

        /**
         * Sets only the deprecated instance; it does not satisfy the json2StdFactory requirement.
         */
        @Deprecated
        public Builder json2Std(IJson2Std json2Std) {
            this.json2Std = json2Std;
            return this;
        }

        /**
         * The parameter is stored in json2StdFactory, which init passes to Json2Std.
         */
        public Builder json2StdFactory(IJson2StdFactory json2StdImpFactory) {
            this.json2StdFactory = json2StdImpFactory;
            return this;
        }

        public Builder jsonUtils(IJsonUtils jsonUtils) {
            this.jsonUtils = jsonUtils;
            return this;
        }

        @Deprecated
        public Builder jacksonConverter(IJacksonConverter jacksonConverter) {
            this.jacksonConverter = jacksonConverter;
            return this;
        }

        /**
         * Stored under jacksonConverterImpFactory, the name used in checkParam's error message.
         */
        public Builder jacksonConverterFactory(IJacksonConverterFactory jacksonConverterImpFactory) {
            this.jacksonConverterImpFactory = jacksonConverterImpFactory;
            return this;
        }

        @Deprecated
        public Builder networkClientOk(INetworkClientOkImpl networkClientOk) {
            this.networkClientOk = networkClientOk;
            return this;
        }

        public Builder networkClientOkImplFactory(INetworkClientOkImplFactory networkClientOkImplFactory) {
            this.networkClientOkImplFactory = networkClientOkImplFactory;
            return this;
        }

        @Deprecated
        public Builder pageDelegate(IPageDelegate pageDelegate) {
            this.pageDelegate = pageDelegate;
            return this;
        }

        public Builder pageDelegateFactory(IPageDelegateFactory pageDelegateFactory) {
            this.pageDelegateFactory = pageDelegateFactory;
            return this;
        }

        public Builder jsTempFileManager(IJsTempFileManager jsTempFileManager) {
            this.jsTempFileManager = jsTempFileManager;
            return this;
        }

        public Builder dataRetrieveUtils(IDataRetrieveUtils dataRetrieveUtils) {
            this.dataRetrieveUtils = dataRetrieveUtils;
            return this;
        }

        public Builder requestDelegate(IRequestDelegateImpl requestDelegate) {
            this.requestDelegate = requestDelegate;
            return this;
        }

        public Builder clientResourceUtils(IClientResourceUtils clientResourceUtils) {
            this.clientResourceUtils = clientResourceUtils;
            return this;
        }

        public Builder mafFileUtil(IMafFileUtil mafFileUtil) {
            this.mafFileUtil = mafFileUtil;
            return this;
        }

        public Builder objectMapperHelper(IObjectMapperHelper objectMapperHelper) {
            this.objectMapperHelper = objectMapperHelper;
            return this;
        }

        /**
         * Checking runs before init, so if any required part is missing, the exception is thrown
         * before any static setter is called by this build. Each successful build calls every
         * setter again with the current values.
         */
        public MafAssembleConfig build() throws IllegalArgumentException {
            checkParam();
            init();
            return new MafAssembleConfig(this);
        }

        /**
         * Checks run in a fixed order and throw on the first null found. For example, with both
         * jsonUtils and mafFileUtil unset, the message names only jsonUtils; after setting it, the
         * next build reports mafFileUtil.
         */
        private void checkParam() throws IllegalArgumentException {

            if (null == json2StdFactory) {
                throw new IllegalArgumentException("初始化参数没有设置 json2StdFactory，它必须要设置,不能为空");
            }

            if (null == jsonUtils) {
                throw new IllegalArgumentException("初始化参数没有设置 jsonUtils，它必须要设置,不能为空");
            }

            if (null == jacksonConverterImpFactory) {
                throw new IllegalArgumentException("初始化参数没有设置 jacksonConverterImpFactory，它必须要设置,不能为空");
            }

            if (null == networkClientOkImplFactory) {
                throw new IllegalArgumentException("初始化参数没有设置 networkClientOkImplFactory，它必须要设置,不能为空");
            }

            if (null == jsTempFileManager) {
                throw new IllegalArgumentException("初始化参数没有设置 jsTempFileManager，它必须要设置,不能为空");
            }

            if (null == pageDelegateFactory) {
                throw new IllegalArgumentException("初始化参数没有设置 pageDelegateFactory，它必须要设置,不能为空");
            }

            if (null == mafFileUtil) {
                throw new IllegalArgumentException("初始化参数没有设置 mafFileUtil，它必须要设置,不能为空");
            }

            if (null == dataRetrieveUtils) {
                throw new IllegalArgumentException("初始化参数没有设置 dataRetrieveUtils，它必须要设置,不能为空");
            }

            if (null == requestDelegate) {
                throw new IllegalArgumentException("初始化参数没有设置 requestDelegate，它必须要设置,不能为空");
            }

            if (null == clientResourceUtils) {
                throw new IllegalArgumentException("初始化参数没有设置 clientResourceUtils，它必须要设置,不能为空");
            }

            if (null == objectMapperHelper) {
                throw new IllegalArgumentException("初始化参数没有设置 objectMapperHelper，它必须要设置,不能为空");
            }
        }

        /**
         * Passes each required value to its facade's static setter, one per check above: eleven
         * calls for eleven checks. Only values already confirmed non-null reach these setters.
         */
        private void init() {

            Json2Std.setJson2StdFactory(json2StdFactory);
            JsonUtils.setJsonUtils(jsonUtils);
            JacksonConverter.setJacksonConverterFactory(jacksonConverterImpFactory);
            // The setter name setmNetworkClientOkImplFactory is used as it stands on
            // NetworkClientOkImpl.
            NetworkClientOkImpl.setmNetworkClientOkImplFactory(networkClientOkImplFactory);
            JsTempFileManager.setJsTempFileManager(jsTempFileManager);
            PageDelegate.setPageDelegateFactory(pageDelegateFactory);
            MafFileUtil.setMafFileUtil(mafFileUtil);
            DataRetrieveUtils.setIDataRetrieveUtils(dataRetrieveUtils);
            RequestDelegateImpl.setRequestDelegateImpl(requestDelegate);
            ClientResourceUtils.setIClientResourceUtils(clientResourceUtils);
            // Last registration; after it, build constructs and returns the config.
            ObjectMapperHelper.setObjectMapperHelper(objectMapperHelper);
        }
    }
}
