package com.nd.android.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.nd.android.skin.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Skin engine: a screen on the skin base hooks a Skin into its inflater, and a Skin can only be
 * built once the skin system has loaded its skin package (no loader in the tree sets that yet).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class SkinTest {

    public static class SkinnedActivity extends BaseActivity {
        @Override
        public Skin getSkin() {
            return skin;
        }
    }

    @Test
    public void skinnedScreenRefusesToStartBeforeSkinSystemIsLoaded() {
        assertEquals(Skin.InitStatus.INIT, Skin.initStatus);
        try {
            Robolectric.buildActivity(SkinnedActivity.class).create();
            fail("a skinned screen started without a loaded skin system");
        } catch (IllegalArgumentException e) {
            assertEquals("Skin must init before used! initial state:INIT", e.getMessage());
        }
    }
}
