/*
 * Checks that `OnlineParamUtils.saveParams` writes the params to a disk cache under the product
 * key given to `init`, and that a later `init` with the same key reads them back by name. A
 * missing name or another product key gives null.
 */
package com.nd.hy.android.hermes.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nd.hy.android.hermes.assist.model.OnlineParam;
import com.nd.hy.android.hermes.assist.model.OnlineParamItems;
import com.nd.hy.android.hermes.assist.util.OnlineParamUtils;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Online params saved to the disk cache under the product key and read by name. */
@RunWith(RobolectricTestRunner.class)
public class OnlineParamTest {

    /**
     * Builds a name/value param for the items list.
     */
    private static OnlineParam param(String name, String value) {
        OnlineParam p = new OnlineParam();
        p.setParamName(name);
        p.setParamValue(value);
        return p;
    }

    @Test
    public void savedParamsAreReadBackByNameAfterReinit() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        OnlineParamUtils.init("product-7");
        // Nothing is cached for "product-7" yet, so the lookup is null.
        assertNull(OnlineParamUtils.getParamValueWithParamName("qy_key"));

        OnlineParamItems items = new OnlineParamItems();
        // The `${courseId}` placeholder is stored and read back as is, without being filled in.
        items.setItems(Arrays.asList(param("qy_key", "k-123"), param("course_h5_url", "http://h5/${courseId}")));
        OnlineParamUtils.saveParams(items);

        // A later start reads the cached params from disk.
        OnlineParamUtils.init("product-7");
        assertEquals("k-123", OnlineParamUtils.getParamValueWithParamName("qy_key"));
        assertEquals("http://h5/${courseId}", OnlineParamUtils.getParamValueWithParamName("course_h5_url"));
        assertNull(OnlineParamUtils.getParamValueWithParamName("missing"));

        // Another product key has its own cache.
        OnlineParamUtils.init("product-8");
        // "product-8" has no saved params, even though "product-7" does.
        assertNull(OnlineParamUtils.getParamValueWithParamName("qy_key"));
    }
}
