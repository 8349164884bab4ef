/*
 * Tests SimpleConfigManager's fetch and ConfigDiskCache's persistence. The first test registers a
 * "Theme" config with a fixed answer and a listener that asks for the UI thread, and waits for
 * that listener. It then checks getConfig, and has a second cache over the manager's directory
 * read the value back from disk. The second test checks that deleteCache empties both an entry
 * written by an earlier cache and one written by itself.
 */
package com.aliyun.alink.business.configmanager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static com.dalnotra.DalnotraSmart.AppTestSupport.await;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SimpleConfigManagerTest {

    @Test
    public void configIsFetchedInTheBackgroundAndKeptOnDisk() throws Exception {
        SimpleConfigManager manager = SimpleConfigManager.getInstance(RuntimeEnvironment.getApplication());
        final AtomicReference<Object> changed = new AtomicReference<>();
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
        assertEquals("{\"color\":\"blue\"}", await(changed));
        assertEquals("{\"color\":\"blue\"}", manager.getConfig("Theme"));
        // a new cache over the same directory (as after a restart) reads it back
        String directory = manager.context.getCacheDir().getPath() + "/config_manager/";
        // Registered as "Theme", the value is read back from disk under the key "theme".
        assertEquals("{\"color\":\"blue\"}", new ConfigDiskCache(RuntimeEnvironment.getApplication(), directory).readCache("theme"));
    }

    @Test
    public void deletedCacheReadsEmpty() {
        String directory = RuntimeEnvironment.getApplication().getCacheDir().getPath() + "/config_delete/";
        // written by an earlier run
        new ConfigDiskCache(RuntimeEnvironment.getApplication(), directory).writeCache("key", "old");
        ConfigDiskCache cache = new ConfigDiskCache(RuntimeEnvironment.getApplication(), directory);
        // Deleting removes what the earlier instance wrote over the same directory, so the read
        // gives "".
        cache.deleteCache();
        assertEquals("", cache.readCache("key"));
        // Writing and deleting again shows the delete also clears this instance's own entries.
        cache.writeCache("key", "new");
        cache.deleteCache();
        assertEquals("", cache.readCache("key"));
    }
}
