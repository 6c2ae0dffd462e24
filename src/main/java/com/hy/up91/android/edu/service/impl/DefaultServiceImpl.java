/*
 * Implements ApiServiceHolder.BaseApi with only the API clients inherited from BaseServiceImpl.
 */
package com.hy.up91.android.edu.service.impl;

import com.hy.up91.android.edu.service.ApiServiceHolder;

public class DefaultServiceImpl extends BaseServiceImpl implements ApiServiceHolder.BaseApi {

}
