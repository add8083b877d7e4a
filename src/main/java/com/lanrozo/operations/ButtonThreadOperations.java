/*
 * Turns button presses and releases into handler messages. startCommandListener records the press
 * time and queues one of three things: the push command, the toggle's next command, or each
 * executable command with cumulative delays, repeat flags and an optional trailing hide-message.
 * stopCommandListener records the release time and queues the release command. For repeatable
 * buttons it also queues stop messages once the hold has reached the minimum. Device commands go
 * to the application's command handler with type bits combined in the message's what; messages,
 * Wake-on-LAN and variable updates go to the status handler. The press and release times are
 * static, so every instance shares them.
 */
package com.lanrozo.operations;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.NotificationHandler;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.panel.AutoEnter;
import com.lanrozo.data.panel.Command;
import com.lanrozo.data.panel.Delay;
import com.lanrozo.data.panel.Executable;
import com.lanrozo.data.panel.HasExecutableCommands;
import com.lanrozo.data.panel.PushRelease;
import com.lanrozo.data.panel.Repeat;
import com.lanrozo.data.panel.Toggle;
import com.lanrozo.gateways.gc.GCGateway;

public class ButtonThreadOperations {

    private static final String LOG_TAG = "BUTTON_THREAD";
    /**
     * Both limits are milliseconds: a repeat stop needs at least 200 ms between press and release,
     * and a hold that is too short is checked again after 100 ms.
     */
    public static final int repeatMinStartTime = 200;
    public static final int repeatMinStopTime = 100;
    /**
     * Static and written by every instance's listeners, so a press on one instance changes the
     * hold time another instance computes.
     */
    public static long startCommandTime;
    public static long stopCommandTime;

    public synchronized void stopCommandListener(final Object viewObject) {

        Log.v(LOG_TAG, "Stopping Command Listener");

        stopCommandTime = System.currentTimeMillis();

        if (PushRelease.class.isInstance(viewObject) && ((PushRelease) viewObject).isPushRelease()) {
            // check push release
            Executable execCommand = ((PushRelease) viewObject).getReleaseCommand();
            CommandInformation commandInfo = execCommand.getCommandInformation();
            addToQueue(commandInfo, 0);
        }

        if ((Repeat.class.isInstance(viewObject) && ((Repeat) viewObject).isRepeatable())) {
            // Check to make sure button is held for minimum time
            if (stopCommandTime - startCommandTime >= repeatMinStartTime) {

                Devices devices = (Devices) GlobalApplication.dataManager.
                        getDataObjectModelById(null, Devices.class, "devices.xml");

                // IR commands to linked GC gateways without repeat delay get a front-of-queue stop message
                for (Executable ex : ((Repeat) viewObject).getExecutableCommands()) {
                    if (ex instanceof Command) {

                        CommandInformation command = ex.getCommandInformation();
                        // Commands whose recipient yields no device are skipped here; the STOP bit
                        // puts the message at the front of the command queue.
                        Device d = devices.getDevice(command.getRecpientID());
                        if (Repeat.class.isInstance(viewObject) && ((Repeat) viewObject).isRepeatable() &&
                                ((Repeat) viewObject).getRepeatDelay() == 0 &&
                                d != null && d.getPath().isLinked() &&
                                d.getPath().getGateway() instanceof GCGateway &&
                                d.getPath().getOutputType().equalsIgnoreCase("IR")) {
                            // STOP is 0x1000, the front-of-queue bit tested in addToQueue.
                            addToQueue(CommandExecutor.CommandTypes.STOP, command);
                        }
                    }
                }

                // STOP_REPEAT_ENTRANCE is 0x1110: front-of-queue, entrance 0x100 and repeat 0x10.
                // STOP_REPEAT is 0x1010, the same without entrance.
                if (AutoEnter.class.isInstance(viewObject)) {
                    addToQueue(CommandExecutor.CommandTypes.STOP_REPEAT_ENTRANCE);
                } else {
                    addToQueue(CommandExecutor.CommandTypes.STOP_REPEAT);
                }
            } else {
                try {
                    // new Handler() binds to the calling thread's Looper and throws if that thread
                    // has none, which the catch below logs; the retry runs this whole method again
                    // with a fresh release time.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopCommandListener(viewObject);
                        }
                    }, repeatMinStopTime);
                } catch (Exception e) {
                    Log.w(LOG_TAG, "An error occurred while stopping command.");
                }
            }
        }
    }

    public synchronized void startCommandListener(Object viewObject) {

        Log.v(LOG_TAG, "Starting Command Listener");

        startCommandTime = System.currentTimeMillis();

        // Delay in seconds, accumulated across Delay entries; it is multiplied by 1000 when the
        // message is scheduled.
        double delayTime = 0;

        if (PushRelease.class.isInstance(viewObject) && ((PushRelease) viewObject).isPushRelease()) {
            // check push release
            Executable execCommand = ((PushRelease) viewObject).getPushCommand();
            CommandInformation commandInfo = execCommand.getCommandInformation();
            addToQueue(commandInfo, 0);
        } else if (Toggle.class.isInstance(viewObject) && ((Toggle) viewObject).isToggle()) {
            // check toggle
            Executable execCommand = ((Toggle) viewObject).getNextCommand();
            // A toggle without commands has nothing to send.
            if (execCommand != null) {
                CommandInformation commandInfo = execCommand.getCommandInformation();
                addToQueue(commandInfo, 0);
            }
        } else if (HasExecutableCommands.class.isInstance(viewObject)) {
            boolean messageSent = false;
            for (Executable execCommand : ((HasExecutableCommands) viewObject).getExecutableCommands()) {
                // Delays add up rather than reset, so for A, Delay 1.5, B, Delay 0.5, C the
                // commands are scheduled 0, 1.5 and 2 seconds after the press.
                if (Delay.class.isInstance(execCommand)) {
                    // add time to delay time
                    delayTime += ((Delay) execCommand).getValue();
                } else {
                    CommandInformation commandInfo = execCommand.getCommandInformation();
                    if ((Repeat.class.isInstance(viewObject) && ((Repeat) viewObject).isRepeatable())) {
                        commandInfo.setCommandRepeat(true);
                        commandInfo.setSmoothRepeat(false);
                        commandInfo.setFirstTapCompleted(false);
                        // The repeat interval is the button's repeat delay plus its command
                        // length, times 1000; values 1 and 2 give 3000.
                        commandInfo.setRepeatDelay((((Repeat) viewObject).getRepeatDelay() +
                                ((HasExecutableCommands) viewObject).getCommandLength()) * 1000);
                    }
                    if (AutoEnter.class.isInstance(viewObject)) {
                        commandInfo.setEntrance(true);
                    }

                    if (commandInfo.isMessage() && commandInfo.isShow()) {
                        messageSent = true;
                    }

                    // Each command gets the delay accumulated so far, so commands before the first
                    // Delay go out immediately.
                    addToQueue(commandInfo, delayTime);

                }
            }
            // If any command showed a message, a hide message follows at the total delay, or after
            // 2 seconds when there were no delays at all.
            if (messageSent) {
                if (delayTime == 0) {
                    delayTime = 2;
                }
                CommandInformation commandInfo = new CommandInformation();
                commandInfo.setMessage(true);
                commandInfo.setShow(false);
                addToQueue(commandInfo, delayTime);
            }
        }
    }

    /**
     * Used for stop messages tied to a specific command; the STOP bit decides between
     * front-of-queue and normal delivery.
     */
    private void addToQueue(int what, CommandInformation info) {
        // messages flagged with 0x1000 jump to the front of the queue
        if ((what & CommandExecutor.CommandTypes.STOP) == CommandExecutor.CommandTypes.STOP) {
            Message msg = GlobalApplication.getApplication().getCommandHandler().obtainMessage(what, info);
            GlobalApplication.getApplication().getCommandHandler().sendMessageAtFrontOfQueue(msg);
        } else {
            GlobalApplication.getApplication().getCommandHandler().obtainMessage(what, info).sendToTarget();
        }
    }

    private void addToQueue(CommandInformation info, double delay) {
        Message msg;
        Handler handler;

        // Message, Wake-on-LAN and variable requests go to the status handler with their fields in
        // the message's data bundle. The checks run in this order, so a command flagged as both
        // message and Wake-on-LAN is sent only as a message.
        if (info.isMessage()) {
            msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(NotificationHandler.MESSAGE);
            if (info.isShow()) {
                msg.arg1 = NotificationHandler.MessageNotification.SHOW;
                msg.getData().putString("text", info.getTitle());
                msg.getData().putString("seekbarValue", info.getText());
            } else {
                msg.arg1 = NotificationHandler.MessageNotification.HIDE;
            }
            handler = StartApplicationLaunch.updateStatusHandler;
        } else if (info.isWakeOnLan()) {
            msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(NotificationHandler.WOL);
            msg.getData().putString("macAddress", info.getMacAddress());
            handler = StartApplicationLaunch.updateStatusHandler;
        } else if (info.isSetVariable() && info.getVariableName() != null && info.getVariableValue() != null) {
            msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(NotificationHandler.SET_VARIABLE);
            msg.getData().putString("variableName", info.getVariableName());
            msg.getData().putString("variableValue", info.getVariableValue());
            handler = StartApplicationLaunch.updateStatusHandler;
        }
        else {
            // The type starts as COMMAND and gains the REPEAT bit 0x10 and the ENTRANCE bit 0x100
            // as flagged.
            int what = CommandExecutor.CommandTypes.COMMAND;
            if (info.isCommandRepeat()) {
                what = what | CommandExecutor.CommandTypes.REPEAT;
            }
            if (info.isEntrance()) {
                what = what | CommandExecutor.CommandTypes.ENTRANCE;
            }
            msg = GlobalApplication.getApplication().getCommandHandler().obtainMessage(what, info);
            handler = GlobalApplication.getApplication().getCommandHandler();
        }

        // A delay of exactly zero sends at once. Otherwise the delay in seconds is converted to
        // milliseconds on the uptime clock, e.g. 1.5 becomes 1500, with fractional milliseconds
        // truncated.
        if (delay == 0) {
            //send it now
            handler.sendMessage(msg);
        } else {
            //queue it up
            handler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + (long) (delay * 1000));
        }

    }

    /**
     * Queues a bare type code with no command object, used for the STOP_REPEAT variants; the STOP
     * bit again selects front-of-queue delivery.
     */
    private void addToQueue(int what) {
        if ((what & CommandExecutor.CommandTypes.STOP) == CommandExecutor.CommandTypes.STOP) {
            Message msg = GlobalApplication.getApplication().getCommandHandler().obtainMessage(what);
            GlobalApplication.getApplication().getCommandHandler().sendMessageAtFrontOfQueue(msg);
        } else {
            GlobalApplication.getApplication().getCommandHandler().obtainMessage(what).sendToTarget();
        }
    }

}
