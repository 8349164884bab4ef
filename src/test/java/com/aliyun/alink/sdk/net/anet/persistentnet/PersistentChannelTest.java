/*
 * Each test starts CloudServer and a new WsfServer, then polls the main looper in 20 ms rounds
 * through idle and await while background work reaches the servers. The channel server's methods
 * list is counted by name to see binds and unbinds, and its activations counter shows whether a
 * new connection was made. Pushed status changes are caught both by an EventBus subscription on
 * this test object and through two app screens that read the pushed state.
 */
package com.aliyun.alink.sdk.net.anet.persistentnet;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.LinkSDK;
import com.aliyun.alink.business.alink.ALinkBusiness;
import com.aliyun.alink.business.alink.ALinkConstant;
import com.aliyun.alink.business.alink.ALinkRequest;
import com.aliyun.alink.business.alink.ALinkResponse;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.bean.DeviceData;
import com.dalnotra.DalnotraSmart.bean.LockList;
import com.dalnotra.DalnotraSmart.bean.StatusChange;
import com.dalnotra.DalnotraSmart.ui.home.HomeFragment;
import com.dalnotra.DalnotraSmart.ui.home.lock.SensorDetailActivity;
import com.dalnotra.DalnotraSmart.ui.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudServer;
import standin.wsf.WsfServer;

import static com.dalnotra.DalnotraSmart.AppTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The persistent channel from the app's start (DalnotraApplication) against the stand-in cloud and
 * its channel server: login binds the channel, ALinkBusiness requests get their replies, and a
 * device status change in the cloud reaches EventBus as a StatusChange.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistentChannelTest {
    private WsfServer server;
    /**
     * Holds the latest StatusChange from EventBus; null until one arrives, which is what the wait
     * loop checks.
     */
    private final AtomicReference<Object> statusChange = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        CloudServer.start();
        server = WsfServer.start();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        CloudServer.stop();
    }

    @Subscribe
    public void onStatusChange(StatusChange event) {
        statusChange.set(event);
    }

    @Test
    public void loginBindsTheChannelAndStatusChangesComeDownIt() throws Exception {
        // Taking the count before login makes the loop wait for a new bind rather than one already
        // recorded.
        int binds = count("user.channel.bind");
        login();
        // At most 500 rounds of about 20 ms each, around 10 s, before the assertion below reports
        // no bind.
        for (int i = 0; i < 500 && count("user.channel.bind") == binds; i++) {
            idle();
        }
        assertTrue("no user.channel.bind", count("user.channel.bind") > binds);
        // At least one connection must have been activated on the channel server by now.
        assertTrue(server.activations.get() >= 1);

        // The subscription starts only after the bind, so the event it catches comes from the
        // change set below.
        EventBus.getDefault().register(this);
        // earlier tests' clients may hold bindings of the same user: repeat until this one's bind is in
        for (int i = 0; i < 2000 && statusChange.get() == null; i++) {
            // The status is set again every 100 rounds, about every 2 s, within up to 2000 rounds,
            // about 40 s in all.
            if (i % 100 == 0) {
                CloudServer.setStatus("LK0001", "LockState", "2");
            }
            idle();
        }
        StatusChange event = (StatusChange) await(statusChange);
        assertEquals("LK0001", event.getUuid());
        // The pushed LockState value arrives as the same string 2 that was set in the cloud.
        assertEquals("2", event.getData().getLockState().getValue());

        // an open sensor screen shows the pushed state
        LockList sensor = new LockList();
        sensor.setUuid("MG0001");
        sensor.setModel("DALNOTRA_SECURITY_MAGNET");
        Intent intent = new Intent().putExtra("device", new DeviceData()).putExtra("lock", sensor);
        // The screen gets a DeviceData and the magnet sensor as extras; the loop below waits for
        // its first status text so the later change is known to come from the push.
        SensorDetailActivity screen = Robolectric.buildActivity(SensorDetailActivity.class, intent).setup().get();
        TextView status = screen.findViewById(R.id.tv_status);
        for (int i = 0; i < 500 && !"在线".equals(status.getText().toString()); i++) {
            idle();
        }
        // Only after the screen shows its first state is the sensor set off in the cloud, and the
        // loop waits for the text that goes with it.
        CloudServer.setStatus("MG0001", "onlineState", "off");
        for (int i = 0; i < 500 && !"不在线".equals(status.getText().toString()); i++) {
            idle();
        }
        assertEquals("不在线", status.getText().toString());

        // and the home list the gateway's
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home fragment is found by its tag home, and its device list fills later, so the loop
        // waits until it is not empty.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
        for (int i = 0; i < 500 && home.getmListDeviceTotal().isEmpty(); i++) {
            idle();
        }
        CloudServer.setStatus("GW0001", "onlineState", "off");
        // The first entry is taken as the gateway and that same DeviceData object is polled, so
        // the test expects the push to update the object in place.
        DeviceData gateway = home.getmListDeviceTotal().get(0);
        for (int i = 0; i < 500 && !"off".equals(gateway.getOnlineState().getValue()); i++) {
            idle();
        }
        assertEquals("off", gateway.getOnlineState().getValue());

        // logout unbinds the channel
        int unbinds = count("user.channel.unbind");
        final AtomicReference<Object> done = new AtomicReference<>();
        // onSuccess stores true and onFailure stores the message, so a failed logout makes the
        // assertion below show the message instead of true.
        AlinkLoginBusiness.getInstance().logout(null, new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onFailure(int code, String message) {
                done.set(message);
            }
        });
        assertEquals(true, await(done));
        for (int i = 0; i < 500 && count("user.channel.unbind") == unbinds; i++) {
            idle();
        }
        assertTrue("no user.channel.unbind", count("user.channel.unbind") > unbinds);
    }

    @Test
    public void alinkRequestGetsItsReplyOnTheSameConnection() throws Exception {
        login();
        AtomicReference<Object> reply = new AtomicReference<>();
        // After login the request goes over the channel; 1000 is the code of a successful reply.
        new ALinkBusiness(listener(reply)).request(new ALinkRequest(ALinkConstant.METHOD_GetAlinkTime));
        ALinkResponse response = (ALinkResponse) await(reply);
        assertEquals("1000", response.getResult().code);
        // data is turned into JSON and parsed back so its time field can be read whatever Java
        // type data has.
        assertNotNull(JSON.parseObject(JSON.toJSONString(response.getResult().data)).getString("time"));

        // a second start of the SDK keeps the channel it has
        int activations = server.activations.get();
        // The activations count was taken before this second start; comparing it afterwards shows
        // no new connection was opened.
        LinkSDK.start();
        // Clearing reply makes await wait for the second answer instead of returning the first.
        reply.set(null);
        new ALinkBusiness(listener(reply)).request(new ALinkRequest(ALinkConstant.METHOD_GetAlinkTime));
        assertEquals("1000", ((ALinkResponse) await(reply)).getResult().code);
        assertEquals(activations, server.activations.get());
    }

    @Test
    public void replyCodeOtherThan1000FailsTheRequest() throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        ALinkRequest request = new ALinkRequest(ALinkConstant.METHOD_GetAlinkTime);
        // An empty token makes the reply code differ from 1000, which sends the request to
        // onFailed instead of onSuccess.
        request.addRequestParam("token", "");
        new ALinkBusiness(listener(reply)).request(request);
        Object[] failed = (Object[]) await(reply);
        assertEquals("INVOKE_SERVER_ERROR", ((ALinkResponse) failed[0]).getResult().code);
    }

    private int count(String method) {
        int n = 0;
        // Counts how many recorded method names on the channel server equal the given one.
        for (String m : server.methods) {
            n += method.equals(m) ? 1 : 0;
        }
        return n;
    }

    /**
     * onFailed wraps the error in an Object[] so a caller of await can tell a failure from a
     * success by its type.
     */
    private static ALinkBusiness.IListener listener(final AtomicReference<Object> reply) {
        return new ALinkBusiness.IListener() {
            @Override
            public void onSuccess(ALinkRequest request, ALinkResponse response) {
                reply.set(response);
            }

            @Override
            public void onFailed(ALinkRequest request, ALinkResponse error) {
                reply.set(new Object[] { error });
            }

            @Override
            public boolean needUISafety() {
                return false;
            }
        };
    }


    /**
     * One polling round: run everything queued on the main looper, then give other threads 20 ms.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    private static Object await(AtomicReference<Object> ref) throws InterruptedException {
        // 1000 rounds of idle at about 20 ms each give about 20 s before the assertion reports no
        // answer.
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            idle();
        }
        assertNotNull("no answer in 20 s", ref.get());
        return ref.get();
    }
}
