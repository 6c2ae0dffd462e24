/*
 * Checks the order in which the chat is set up: `QiYuUtils.init` stays uninitialised until the
 * saved online params hold `qy_key`, and after that it applies the avatar and options to
 * `Unicorn`. Opening a chat is then checked through the `Unicorn.opened` record.
 */
package com.nd.hy.android.hermes.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nd.hy.android.hermes.assist.model.OnlineParam;
import com.nd.hy.android.hermes.assist.model.OnlineParamItems;
import com.nd.hy.android.hermes.assist.util.OnlineParamUtils;
import com.nd.hy.android.hermes.assist.util.QiYuUtils;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The customer-service chat (QiYu) starts only when the online param "qy_key" is there,
 * and opens a chat with the source the screen hands in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatEntryTest {

    @Test
    public void chatStartsOnlyWithTheOnlineKey() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // The product key chooses which online-param cache the lookups below read.
        OnlineParamUtils.init("chat-product");
        // No `qy_key` is saved for this product yet, so init does not complete.
        QiYuUtils.init(null);
        assertFalse(QiYuUtils.isInit());

        OnlineParam key = new OnlineParam();
        key.setParamName("qy_key");
        key.setParamValue("app-key-1");
        OnlineParamItems items = new OnlineParamItems();
        items.setItems(Collections.singletonList(key));
        OnlineParamUtils.saveParams(items);
        // With the key saved, init completes, and the avatar URL given here becomes `rightAvatar`.
        QiYuUtils.init("http://avatar/1.png");
        assertTrue(QiYuUtils.isInit());
        assertEquals("http://avatar/1.png", Unicorn.getOptions().uiCustomization.rightAvatar);
        assertFalse(Unicorn.getOptions().isDefaultLoadMsg);

        ConsultSource source = new ConsultSource("course/12", "课程详情", "custom info string");
        QiYuUtils.startChat(RuntimeEnvironment.getApplication(), source);
        // Takes the argument array of the latest chat opened; index 1 holds the consult source.
        Object[] opened = Unicorn.opened.get(Unicorn.opened.size() - 1);
        assertSame(source, opened[1]);
        // `startChat` sets `canQuitQueue` on the source it was given.
        assertTrue(source.sessionLifeCycleOptions.canQuitQueue);
    }
}
