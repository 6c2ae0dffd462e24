/*
 * Sends SumAction through RequestViewDelegate and stores whatever the RequestCallback receives in
 * one shared slot. submit pumps the main looper until that slot is set, so each test reads the
 * outcome right after calling it and must clear the slot between submissions. The mode field picks
 * the result: the sum, an IOException or a HermesException.
 */
package com.nd.hy.android.hermes.frame;

import com.nd.hy.android.hermes.frame.action.Action;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.exception.HermesException;
import com.nd.hy.android.hermes.frame.view.RequestViewDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** An Action runs through the request manager and its result reaches the RequestCallback. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = TestHermesApp.class)
public class ActionRequestTest {

    public static class SumAction implements Action<Integer> {
        int a;
        int b;
        String mode;

        public SumAction() {
        }

        SumAction(int a, int b, String mode) {
            this.a = a;
            this.b = b;
            this.mode = mode;
        }

        @Override
        public Integer execute() throws Exception {
            // "io" and "biz" select the two failure paths; any other mode, null included, returns
            // a + b, so 2 and 40 give 42.
            if ("io".equals(mode)) {
                throw new IOException("no route");
            }
            if ("biz".equals(mode)) {
                throw new HermesException("余额不足");
            }
            return a + b;
        }
    }

    private final AtomicReference<Object> outcome = new AtomicReference<>();

    private void submit(SumAction action) {
        RequestViewDelegate delegate = new RequestViewDelegate(this, null);
        delegate.submitAction(action, new RequestCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                outcome.set(result);
            }

            @Override
            public void onFail(MessageProvider error) {
                outcome.set(error);
            }
        });
        // Waits until either callback has fired, so submit never returns without an outcome.
        Loopers.idleUntil(() -> outcome.get() != null);
    }

    @Test
    public void actionFieldsTravelAndResultReachesCallback() {
        submit(new SumAction(2, 40, "sum"));
        assertEquals(42, outcome.get());
    }

    @Test
    public void failuresReachOnFailWithTheirMessage() {
        submit(new SumAction(1, 1, "io"));
        // For an IOException the error handed to onFail is the CONNECTION constant itself,
        // compared by identity.
        assertSame(RequestCallback.ErrorTypeEnum.CONNECTION, outcome.get());

        // Clearing the slot keeps the next submit from returning at once with the previous
        // outcome.
        outcome.set(null);
        submit(new SumAction(1, 1, "biz"));
        // A HermesException reaches the callback with its own message.
        assertEquals("余额不足", ((RequestCallback.MessageProvider) outcome.get()).getMessage());
    }
}
