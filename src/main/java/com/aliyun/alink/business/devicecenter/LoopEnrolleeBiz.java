/*
 * Drives one enrollee device through its server-side states until it reaches success or failure.
 * start() checks the data, registers a status listener once and loads the status configs if
 * needed, then calls loopState(), which picks the next request from data.status. The request
 * listeners either arm a timeout timer and a 5-second status poll or post a final result; pushed
 * status changes replace data and re-enter loopState(). data, uuid and both timers are shared by
 * the caller, the request listeners, the status listener and the timer threads. Every result
 * reaches the callback through EventHandler on the main looper.
 */
package com.aliyun.alink.business.devicecenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeBusiness;
import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeConfigStatus;
import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeData;
import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeStatus;
import com.aliyun.alink.business.devicecenter.deviceenrollee.IDeviceEnrolleeListener;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.Timer;
import java.util.TimerTask;

public class LoopEnrolleeBiz {

    /**
     * Current enrollee record; the status listener replaces it with each matching push, and
     * loopState() and StatusPollTask read it.
     */
    DeviceEnrolleeData data = null;
    private DeviceEnrolleeCallback callback = null;
    /**
     * Package-visible so the request listeners can post results through it.
     */
    EventHandler eventHandler = null;
    private EnrolleeStatusListener statusListener = null;
    private Timer statusPollTimer = null;
    private Timer timeoutTimer = null;
    private final int defaultTimeout = 60;
    private final int defaultRetry = 60;
    /**
     * Set only when an ACTIVED push carries a uuid in statusExtra; EnrolleeFinishListener reports
     * it, so it stays null if no push carried one.
     */
    String uuid = null;

    public LoopEnrolleeBiz(DeviceEnrolleeData enrolleeData) {
        ALog.d("AlinkDC_LoopEnrolleeBiz", "LoopEnrolleeBiz(), creator, " + enrolleeData.toString());
        data = enrolleeData;
        eventHandler = new EventHandler();
    }

    public void setCallback(DeviceEnrolleeCallback callback) {
        this.callback = callback;
    }

    public void start() {
        ALog.d("AlinkDC_LoopEnrolleeBiz", "start(),call");
        // Missing data or an empty id fails at once through the constructor's handler, with no
        // listener registered and no request sent.
        if (null == data || TextUtils.isEmpty(data.id)) {
            ALog.d("AlinkDC_LoopEnrolleeBiz", "start(), enrollee data is empty");
            DCErrorCode error = DCErrorCode.PARAMS_ERROR();
            error.desc = "enrollee data is empty";
            eventHandler.sendEvent(EVENT_FAIL, error);
        } else {
            if (null == eventHandler) {
                eventHandler = new EventHandler();
            }

            // Registered only once, so calling start() again does not add a second listener;
            // stop() clears it.
            if (null == statusListener) {
                statusListener = new EnrolleeStatusListener();
                DeviceEnrolleeBusiness.getInstance().registerDeviceEnrolleeListener(statusListener);
            }

            // A fresh record with no status begins with the add request.
            if (null == data.status) {
                data.status = DeviceEnrolleeStatus.START;
            }

            // status configs are fetched first when not yet loaded
            DeviceEnrolleeConfigStatus tmpConfig = DeviceEnrolleeBusiness.getInstance().getStatusConfig(DeviceEnrolleeStatus.ONLINING);
            // The ONLINING config serves as the probe: if it is absent, the enrollee list is
            // fetched and EnrolleeStartConfigListener calls loopState() on success.
            if (null == tmpConfig) {
                ALog.d("AlinkDC_LoopEnrolleeBiz", "start(), config is empty");
                DeviceEnrolleeBusiness.getInstance().reqEnrolleeListGet(new EnrolleeStartConfigListener(this));
            } else {
                loopState();
            }
        }
    }

    /**
     * Receives status pushes for all enrollees and acts only on the one whose id equals data.id.
     */
    class EnrolleeStatusListener implements IDeviceEnrolleeListener {

        private EnrolleeStatusListener() {
        }

        @Override
        public void onDeviceFound(DeviceEnrolleeData foundData) {
            ALog.d("AlinkDC_LoopEnrolleeBiz", "EnrolleeDeviceListener : onDeviceStatusChange(),  " + (null == foundData ? "" : foundData.toString()));
        }

        @Override
        public void onDeviceStatusChange(DeviceEnrolleeData enrolleeData) {
            ALog.d("AlinkDC_LoopEnrolleeBiz", "EnrolleeDeviceListener : onDeviceStatusChange(),  " + enrolleeData.toString());
            if (null != enrolleeData && !TextUtils.isEmpty(enrolleeData.id) && enrolleeData.id.equals(data.id)) {
                ALog.d("AlinkDC_LoopEnrolleeBiz", "EnrolleeDeviceListener : onDeviceStatusChange(), match");

                if (null == enrolleeData.status) {
                    ALog.d("AlinkDC_LoopEnrolleeBiz", "EnrolleeDeviceListener : onDeviceStatusChange(), state is null");
                } else {
                    // data is replaced before the switch so that loopState() acts on the pushed
                    // status.
                    data = enrolleeData;
                    eventHandler.sendEvent(EVENT_STATUS, enrolleeData.status);
                    switch (enrolleeData.status) {
                        // These stop any running poll and timer, then loopState() sends the add,
                        // activate or delete request for the new status.
                        case START:
                        case TOBEACTIVE:
                        case ONLINEFAILURE: {

                            cancelStatePoll();
                            cancelTimeoutTimer();
                            loopState();
                        }
                        break;
                        // Timers are cancelled here and again inside loopState(), which requests
                        // deletion and then reports success.
                        case FINISHED: {

                            cancelStatePoll();
                            cancelTimeoutTimer();
                            loopState();
                        }
                        break;
                        case ACTIVED: {
                            // The uuid is taken before loopState(), whose ACTIVED branch cancels
                            // the timers and requests deletion; EnrolleeFinishListener then
                            // reports this uuid.
                            if (null != enrolleeData.statusExtra && enrolleeData.statusExtra.containsKey("uuid")) {
                                uuid = enrolleeData.statusExtra.getString("uuid");
                            } else {
                                ALog.d("AlinkDC_LoopEnrolleeBiz", "onDeviceStatusChange: actived , but not found uuid");
                            }

                            loopState();
                        }
                        break;
                        // ACTIVEFAILURE stops the timers here, then loopState takes its
                        // re-activate branch, as data.status is now ACTIVEFAILURE.
                        case ACTIVEFAILURE: {
                            cancelStatePoll();
                            cancelTimeoutTimer();
                            loopState();
                        }
                        break;
                        // Any other status, such as ONLINING or ACTIVING, is only reported; the
                        // running poll and timer keep going.
                        default:

                            break;
                    }
                }
            }
        }

    }

    /**
     * Unregisters the status listener and cancels both timers; the callback stays set, so results
     * from requests already sent still arrive.
     */
    public void stop() {
        ALog.d("AlinkDC_LoopEnrolleeBiz", "stop(),call");
        if (null != statusListener) {
            DeviceEnrolleeBusiness.getInstance().unregisterDeviceEnrolleeListener(statusListener);
            statusListener = null;
        }
        // eventHandler stays set, so an in-flight listener can still post its result.

        cancelStatePoll();
        cancelTimeoutTimer();
    }

    /**
     * Maps data.status to one step. data.status must be non-null, which start() and the status
     * listener ensure. A status with no case here does nothing.
     */
    final void loopState() {
        ALog.d("AlinkDC_LoopEnrolleeBiz", "loopState(),call,"+data.status.name());

        switch (data.status) {

            case START: {
                ALog.d("AlinkDC_LoopEnrolleeBiz", "loopState(),Start, req add");
                // On success EnrolleeAddListener arms the ONLINING timeout and the poll; on
                // failure it calls failHandle().
                DeviceEnrolleeBusiness.getInstance().reqEnrolleeAddDevice(data.model, data.mac, data.sn, data.isEnrolleeAddFromApp, new EnrolleeAddListener(this));
            }
            break;

            // A record that is already ONLINING skips the add request and arms the timer and poll
            // directly.
            case ONLINING: {
                ALog.d("AlinkDC_LoopEnrolleeBiz", "loopState(), ONLINING");
                int timeout = getStatusTimeout(DeviceEnrolleeStatus.ONLINING);
                //setup timeout timer
                setupTimeoutTimer(timeout);
                //start polling
                startStatePoll();
            }
            break;

            // Both states send the activation request; EnrolleeActiveListener then arms the
            // ACTIVING timeout and poll, or fails.
            case TOBEACTIVE:
            case ACTIVEFAILURE: {
                ALog.d("AlinkDC_LoopEnrolleeBiz", "loopState(), TOBEACTIVE/ACTIVEFAILURE,req active");
                DeviceEnrolleeBusiness.getInstance().reqEnrolleeActive(data.model, data.mac, data.sn, new EnrolleeActiveListener(this));
            }
            break;

            case ACTIVING: {
                ALog.d("AlinkDC_LoopEnrolleeBiz", "loopState(), ONLINING");

                int timeout = getStatusTimeout(DeviceEnrolleeStatus.ACTIVING);
                //setup timeout timer
                setupTimeoutTimer(timeout);
                //start polling
                startStatePoll();
            }
            break;

            case ONLINEFAILURE: {
                //tell dc failure
                ALog.d("AlinkDC_LoopEnrolleeBiz", "loopState(), ONLINEFAILURE,req del");
                // EnrolleeDeleteListener reports ENROLLEE_ONLINEFAILURE whatever the delete result
                // is.
                DeviceEnrolleeBusiness.getInstance().reqEnrolleeDelete(data.model, data.mac, data.sn, new EnrolleeDeleteListener(this));
            }
            break;

            // Both end states stop polling before the delete request; EnrolleeFinishListener
            // reports success with uuid whatever the delete result is.
            case ACTIVED:
            case FINISHED: {

                //notify success
                ALog.d("AlinkDC_LoopEnrolleeBiz", "loopState(), ACTIVED/FINISHED,req del");
                cancelStatePoll();
                cancelTimeoutTimer();
                DeviceEnrolleeBusiness.getInstance().reqEnrolleeDelete(data.model, data.mac, data.sn, new EnrolleeFinishListener(this));
            }
            break;
        }
    }

    /**
     * Failure path for the add and activate requests: both timers are stopped before the error is
     * posted, so no further poll is scheduled.
     */
    void failHandle(DCErrorCode error) {
        ALog.d("AlinkDC_LoopEnrolleeBiz", "failHandle(), code = " + error.toString());
        cancelTimeoutTimer();
        cancelStatePoll();
        eventHandler.sendEvent(EVENT_FAIL, error);
    }

    /**
     * Each call creates a new daemon Timer whose first poll runs at once and then every 5000 ms
     * until cancelStatePoll().
     */
    final void startStatePoll() {
        ALog.d("AlinkDC_LoopEnrolleeBiz", "curDeviceStatePoll(), set");

        TimerTask poll = new StatusPollTask(this);
        statusPollTimer = new Timer(true);
        statusPollTimer.schedule(poll, 0, 5000);
    }

    /**
     * Null-safe and repeatable, so callers may cancel without checking whether a poll was started.
     */
    private void cancelStatePoll() {
        ALog.d("AlinkDC_LoopEnrolleeBiz", "cancelCurStatePoll()");
        if (null != statusPollTimer) {
            statusPollTimer.cancel();
        }
        statusPollTimer = null;
    }

    /**
     * One-shot daemon timer after timeout seconds, e.g. 60 gives 60000 ms; a timeout of 0,
     * returned when no config is set, fires at once. TimeoutTask only logs.
     */
    void setupTimeoutTimer(int timeout) {
        ALog.d("AlinkDC_LoopEnrolleeBiz", "setupTimeoutTimer(),set timeout = " + timeout);
        TimerTask timeouts = new TimeoutTask(this);
        timeoutTimer = new Timer(true);
        timeoutTimer.schedule(timeouts, timeout * 1000L);
    }

    private void cancelTimeoutTimer() {
        ALog.d("AlinkDC_LoopEnrolleeBiz", "cancelTimeoutTimer()");

        if (null != timeoutTimer) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
    }

    /**
     * Message codes carried in msg.what; handleMessage maps them to onStatusChange, onSuccess and
     * onFail.
     */
    final static int EVENT_STATUS = 1;
    final static int EVENT_SUCCESS = 2;
    final static int EVENT_FAIL = 3;

    /**
     * Bound to the main looper, so callbacks run on the main thread whichever thread posts the
     * event.
     */
    class EventHandler extends Handler {
        public EventHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Events are dropped while no callback is set, such as before setCallback().
            if (null != msg && null != callback) {
                switch (msg.what) {
                    case EVENT_FAIL: {
                        callback.onFail((DCErrorCode) msg.obj);
                    }
                    break;
                    case EVENT_SUCCESS: {
                        callback.onSuccess((String) msg.obj);
                    }
                    break;
                    case EVENT_STATUS: {
                        callback.onStatusChange((DeviceEnrolleeStatus) msg.obj);
                    }
                    break;
                }
            }
        }

        public void sendEvent(int event, Object obj) {
            Message msg = obtainMessage();
            msg.what = event;
            msg.obj = obj;
            // Each event is delivered 10 ms later; events posted one after another keep their
            // order.
            sendMessageDelayed(msg, 10L);
        }
    }

    /**
     * Returns the configured timeout in seconds for a status; a null status, a missing config or a
     * non-positive value gives 0, e.g. timeout 90 gives 90 and timeout -1 gives 0.
     */
    int getStatusTimeout(DeviceEnrolleeStatus status) {
        int timeout = 0;
        if (null != status) {
            DeviceEnrolleeConfigStatus tmpConfig = DeviceEnrolleeBusiness.getInstance().getStatusConfig(status);
            if (null != tmpConfig && tmpConfig.timeout > 0) {
                timeout = tmpConfig.timeout;
            }
        }
        return timeout;
    }
}
