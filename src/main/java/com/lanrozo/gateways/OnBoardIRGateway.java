/*
 * connect submits the shared BackgroundIRControl task to the application executor. That task
 * starts a HandlerThread, binds a Handler with this gateway as its callback, starts CIRControl,
 * and then blocks until the thread ends. connect waits on the control object's monitor until
 * handleMessage signals it or one second passes, then reports CONNECTED only if CIRControl has
 * started. disconnect stops CIRControl and waits for the task, and sendData transmits HtcIrData
 * and fires a SendStatusEvent on every attempt.
 */
package com.lanrozo.gateways;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.htc.circontrol.CIRControl;
import com.htc.htcircontrol.HtcIrData;
import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.Connection;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.data.devices.Path;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.SendStatusEvent;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Drives the built-in IR transmitter through CIRControl, which runs on its own Looper thread started
 * by a task on the shared executor. There is no IP connection.
 */
public class OnBoardIRGateway extends Gateway implements Handler.Callback {

    private static final String LOG_TAG = "ON_BOARD_GATEWAY";

    /**
     * Looper of the current HandlerThread; the background task sets it and handleMessage quits it.
     */
    private Looper looper;
    /**
     * Most recently submitted background task; disconnect waits on it.
     */
    private Future<Integer> future;
    /**
     * A single instance reused across connects, with each run replacing its CIRControl and
     * handler. Its monitor carries the handshake between connect and handleMessage.
     */
    private final BackgroundIRControl control = new BackgroundIRControl(this);

    public OnBoardIRGateway(String name) {
        // Null host and port -1. createConnection returns null, so the base status and disconnect
        // paths see no connection.
        super(name, null, -1 /* Irrelevant */);
    }

    @Override
    protected Connection createConnection() {
        return null;
    }

    @Override
    public synchronized ConnectionStatus connect() {
        Log.d(LOG_TAG, "Connect");
        if (getConnectionStatus() == ConnectionStatus.CONNECTED) {
            return ConnectionStatus.CONNECTED;
        }
        // Ends any earlier run before a new task is submitted.
        disconnect();
        future = GlobalApplication.executorService.submit(control);

        // Wait for the IR control to report that it has opened
        synchronized (control) {
            try {
                Log.d(LOG_TAG, "start wait");
                control.wait(1000);
                Log.d(LOG_TAG, "end wait");
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (control.getIRControl() != null && control.getIRControl().isStarted()) {
            return ConnectionStatus.CONNECTED;
        } else {
            return ConnectionStatus.NOT_CONNECTED;
        }
    }

    @Override
    public synchronized ConnectionStatus getConnectionStatus() {
        if (control != null
                && control.getIRControl() != null
                && control.getIRControl().isStarted()) {
            return ConnectionStatus.CONNECTED;
        } else {
            return ConnectionStatus.NOT_CONNECTED;
        }
    }

    @Override
    public synchronized boolean disconnect() {
        if (control != null && control.getIRControl() != null) {
            control.getIRControl().stop();
        }

        // call returns only after the HandlerThread ends, which requires its looper to be quit by
        // message code 6. A timeout after one second, an interrupt or a task failure cancels the
        // task with interruption. true is returned in every case.
        if (future != null) {
            try {
                future.get(1000, TimeUnit.MILLISECONDS);
            } catch(Exception e) {
                future.cancel(true);
            }
        }
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the HandlerThread. Code 8 wakes the thread waiting in connect, code 6 quits the
        // looper and so ends the join in call, and every message is reported as handled.
        Log.d(LOG_TAG, "MSG Handle Message : " + String.valueOf(msg.what));
        switch (msg.what) {
            case 8:
                synchronized (control) {
                    control.notifyAll();
                }
                break;
            case 6:
                if (looper != null) {
                    looper.quit();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onReceiveData(byte[] bytes, Connection conn) throws Exception {
        return false;
    }

    @Override
    public String getGatewayType() {
        return Gateways.ON_BOARD_IR;
    }

    @Override
    public boolean sendData(Object data, Path path, Map<String, Object> otherData) {
        // Data other than HtcIrData, or a call made before CIRControl has started, fires FAILURE
        // without transmitting.
        if (!(data instanceof HtcIrData) || getConnectionStatus() == ConnectionStatus.NOT_CONNECTED) {
            BusProvider.get().fire(new SendStatusEvent("ON_BOARD_IR", -1, SendStatus.FAILURE));
            return false;
        }
        control.getIRControl().transmitIRCmd((HtcIrData)data, true);
        // SUCCESS is fired once transmitIRCmd returns without throwing.
        BusProvider.get().fire(new SendStatusEvent("ON_BOARD_IR", -1, SendStatus.SUCCESS));
        return false;
    }

    private void setLooper(Looper looper) {
        this.looper = looper;
    }

    private static class BackgroundIRControl implements Callable<Integer> {

        private OnBoardIRGateway gateway;
        private CIRControl irControl;
        private Handler handler;

        BackgroundIRControl (OnBoardIRGateway gate) {
            gateway = gate;
        }

        public CIRControl getIRControl() {
            return irControl;
        }

        @Override
        public Integer call() throws Exception {
            try {
                Log.d(LOG_TAG, "Starting Looper");
                // Looper.prepare throws if the thread already has a Looper, and executor threads
                // are reused, hence the check.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                // A Looper that has been quit cannot run again, so each run gets a fresh Looper
                // thread.
                HandlerThread thread = new HandlerThread(LOG_TAG);
                thread.start();
                // Stored before the Handler exists so that code 6 in handleMessage can quit this
                // thread's Looper.
                gateway.setLooper(thread.getLooper());
                Log.d(LOG_TAG, "Creating CIRControl");
                // Bound to the new thread's Looper, so CIRControl callbacks arrive in handleMessage
                // on that thread.
                handler = new Handler(thread.getLooper(), gateway);
                irControl = new CIRControl(GlobalApplication.getApplication(), handler);
                irControl.start();
                Log.d(LOG_TAG, "Looping");
                // Blocks the executor thread until the HandlerThread exits, which keeps the future
                // pending while CIRControl is active. Errors are printed and 0 is still returned.
                thread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
}
