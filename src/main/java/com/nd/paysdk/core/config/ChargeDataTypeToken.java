/*
 * Gson type token that gives ChargeSignChecker the reflective Type of ChargeData.
 */
package com.nd.paysdk.core.config;

import com.google.gson.reflect.TypeToken;
import com.nd.paysdk.model.ChargeData;

final class ChargeDataTypeToken extends TypeToken<ChargeData> {
}
