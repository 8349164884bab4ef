package com.aliyun.alink.business.configmanager;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimpleConfigManagerTest {

    @Test
    public void configIsFetchedInTheBackgroundAndKeptOnDisk() throws Exception {
        SimpleConfigManager manager = SimpleConfigManager.getInstance(RuntimeEnvironment.getApplication());
        final AtomicReference<String> changed = new AtomicReference<>();
        manager.registerConfig("Theme", SimpleConfigManager.MODE_BACK_TO_FRONT, new SimpleConfigManager.IConfigRequest() {
            @Override
            public String doRequest() {
                return "{\"color\":\"blue\"}";
            }
        }, new SimpleConfigManager.IOnConfigChangedListener() {
            @Override
            public boolean needUIThread() {
                return true;
            }

            @Override
            public void onConfigChanged(String value) {
                changed.set(value);
            }
        });
        for (int i = 0; i < 500 && changed.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("{\"color\":\"blue\"}", changed.get());
        assertEquals("{\"color\":\"blue\"}", manager.getConfig("Theme"));
        // a new cache over the same directory (as after a restart) reads it back
        String directory = manager.context.getCacheDir().getPath() + "/config_manager/";
        assertEquals("{\"color\":\"blue\"}", new ConfigDiskCache(RuntimeEnvironment.getApplication(), directory).readCache("theme"));
    }
}
