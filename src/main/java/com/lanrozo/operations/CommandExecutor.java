/*
 * Runs a worker thread with its own Looper and turns queued Handler messages into gateway sends.
 * call() blocks in Looper.loop() until stop(), so it needs a thread of its own; other code posts
 * to getHandler(). Each message's what is a bit mask from CommandTypes, and its obj is a
 * CommandInformation or module payload. handleMessage handles STOP first, which cancels queued
 * repeats or sends a stop IR. Otherwise it sends module data, then a single command, then requeues
 * the same obj for repeating. smoothRepeat is set by the command step and read by the send and
 * repeat steps, so those steps must keep that order.
 */
package com.lanrozo.operations;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.htc.htcircontrol.HtcIrData;
import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.NotificationHandler;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.data.device.Code;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.gateways.OnBoardIRGateway;
import com.lanrozo.gateways.gc.GCGateway;
import com.lanrozo.gateways.network.HTTPGateway;
import com.lanrozo.modules.GatewayService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class CommandExecutor implements Callable<Integer>, Handler.Callback {
	private static final String LOG_TAG = CommandExecutor.class.getSimpleName();
	
	/**
	 * Bit flags combined into Message.what, e.g. REPEAT_COMMAND is 16|1 = 17 and
	 * REPEAT_COMMAND_ENTRANCE is 256|16|1 = 273. removeMessages matches what exactly, so repeats
	 * must be posted with these exact combined values to be cancellable by STOP.
	 */
	public static class CommandTypes{
		public static final int COMMAND = 1;
		public static final int COMMAND_MODULE = 2;
		public static final int REPEAT = 16;
		public static final int REPEAT_COMMAND = REPEAT|COMMAND;
		public static final int ENTRANCE = 256;
		public static final int REPEAT_COMMAND_ENTRANCE = ENTRANCE|REPEAT|COMMAND;
		public static final int STOP = 1<<12;
		public static final int STOP_REPEAT = STOP|REPEAT;
		public static final int STOP_REPEAT_ENTRANCE = STOP_REPEAT|ENTRANCE;
	}
	
	private Looper looper;
	private Handler handler;
	/**
	 * Holds the smooth-repeat decision for the message being handled, and is reset at the start of
	 * every handleMessage call.
	 */
	private boolean smoothRepeat = false;
	
	/**
	 * looper is only assigned once call() has started on the worker thread.
	 */
	public void stop() {
		this.looper.quit();
	}

	/**
	 * Stays null until call() has created the handler.
	 */
	public Handler getHandler() {
		return this.handler;
	}

	@Override
	public Integer call() throws Exception {
		// Binds a queue to the current thread, so the handler created next delivers every message
		// to handleMessage on this same thread.
		Looper.prepare();
		
		this.looper = Looper.myLooper();
		this.handler = new Handler(looper, this);
		
		Looper.loop();
		return 0;
	}

	/**
	 * Loads the device list, then that device's own device<id>.xml, finds the code by type and
	 * name, and sends it over the device's path. It returns without sending when the device or
	 * code is missing. A repeat above 0 overrides the code's stored repetition count, while -1
	 * keeps it.
	 */
	private void encapsulateSendCommand(Long devID, String codeType, String codeName, int repeat){
		Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
		Device d = devices.getDevice(devID);
		if(d!=null){
			com.lanrozo.data.device.Device device = (com.lanrozo.data.device.Device) GlobalApplication.dataManager.getDataObjectModelById(String.valueOf(devID), 
					com.lanrozo.data.device.Device.class, "device"+d.getId()+".xml");
			if(device!=null){
				Code c = device.getCode(codeType, codeName);
				if(c!=null){
					String command = c.getContent();
					int repetition;
					if(repeat>0)
						repetition=repeat;
					else
						repetition=c.getRepetition();
					// An unlinked path sends nothing and only fires a FAILURE status event.
					if(d.getPath().isLinked()){
						// The gateway class picks the format. On-board IR gets an HtcIrData frame
						// and HTTP gets the raw string. Any other gateway gets GC bytes that carry
						// the repetition count.
						if(d.getPath().getGateway() instanceof OnBoardIRGateway){
							HtcIrData convertedCommand = ConvertCodetoHTC.getConvertCommand(command, codeType);
							d.getPath().getGateway().sendData(convertedCommand, d.getPath(), null);
						}
						else{
							if(d.getPath().getGateway() instanceof HTTPGateway){
								d.getPath().getGateway().sendData(command, d.getPath(), null);
							}
							else{
								byte []convertedcommand = ConvertCodetoGC.getConvertCommand(command, codeType, repetition);
								// The messageId parameter is added only for a smooth repeat with a
								// repeat count, which handleMessage passes as 15.
								if(smoothRepeat && repeat>0){
									Map<String, Object> otherParams = new HashMap<String, Object>();
									otherParams.put("messageId", 1);
									d.getPath().getGateway().sendData(convertedcommand, d.getPath(), otherParams);
								}
								else
									d.getPath().getGateway().sendData(convertedcommand, d.getPath(), null);
							}
						}
					}
					else
						BusProvider.get().fire(new SendStatusEvent(null, null, SendStatus.FAILURE));
				}
			}
		}
	}
	
	/**
	 * A stop is sent only to a linked GC gateway whose output type is IR; for any other device
	 * this does nothing.
	 */
	private void sendStopIRCommand(Long devId) {
		Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
		Device d = devices.getDevice(devId);
		if(d!=null && d.getPath().isLinked() && d.getPath().getGateway() instanceof GCGateway
				&& d.getPath().getOutputType().equalsIgnoreCase("IR")){
			((GCGateway)d.getPath().getGateway()).sendStopIR(d.getPath());
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		Devices devices;
		Device d;
		CommandInformation command;

		smoothRepeat = false;
		
		if((msg.what&CommandTypes.ENTRANCE)==CommandTypes.ENTRANCE){
			Log.i(LOG_TAG, "Entrance made it into CommandExecutor");
		}
		if((msg.what&CommandTypes.STOP)==CommandTypes.STOP){
			Log.v(LOG_TAG, "Stop bit was set");
			if((msg.what&CommandTypes.ENTRANCE)==CommandTypes.ENTRANCE){
				Log.v(LOG_TAG, "Entrance was also set.  removing entrance commands");
				// This drops only pending messages whose what is exactly 273; the branch below
				// drops only those with what 17.
				this.handler.removeMessages(CommandTypes.REPEAT_COMMAND_ENTRANCE);
				StartApplicationLaunch.updateStatusHandler.obtainMessage(NotificationHandler.MESSAGE, NotificationHandler.MessageNotification.HIDE, 0).sendToTarget();
			}
			else if((msg.what&CommandTypes.REPEAT)==CommandTypes.REPEAT){
				Log.v(LOG_TAG, "Entrance was NOT! set. removing non-entrance repeating");
				this.handler.removeMessages(CommandTypes.REPEAT_COMMAND);
				StartApplicationLaunch.updateStatusHandler.obtainMessage(NotificationHandler.MESSAGE, NotificationHandler.MessageNotification.HIDE, 0).sendToTarget();
			}
			else{
				Log.v(LOG_TAG, "NEED TO SEND STOP IR COMMAND");
				// A bare STOP expects obj to be a CommandInformation; the cast throws otherwise.
				sendStopIRCommand(((CommandInformation)msg.obj).getRecpientID());
			}
		}
		else{
			devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
			// The module, command and repeat bits are tested independently, so a what carrying
			// several runs each matching block in turn.
			if((msg.what&CommandTypes.COMMAND_MODULE)==CommandTypes.COMMAND_MODULE){
				if (msg.obj instanceof GatewayService.ModuleCommandInfo){
					GatewayService.ModuleCommandInfo moduleData = (GatewayService.ModuleCommandInfo) msg.obj;

					d = devices.getDevice(moduleData.recipient);
					try {
						if (d.getPath()!=null && d.getPath().isLinked())
							d.getPath().getGateway().sendData(moduleData.data, d.getPath(), moduleData.otherParams);
						Log.v(LOG_TAG, "SENT DATA AT : "+String.valueOf(new Date().getTime()));
					} catch (Exception e) {
						Log.w(LOG_TAG, "Failed to Process CommandInformation Message",e);
					}
				}
			}
			if((msg.what&CommandTypes.COMMAND)==CommandTypes.COMMAND){
				if (msg.obj instanceof CommandInformation){
					command = (CommandInformation) msg.obj;
					
					d = devices.getDevice(command.getRecpientID());
					// Smooth repeat needs a repeating command with a repeat delay of 0, sent to a
					// linked GC gateway with IR output.
					smoothRepeat = command.isCommandRepeat() && command.getRepeatDelay()==0
							&& d!=null && d.getPath().isLinked() && d.getPath().getGateway() instanceof GCGateway
							&& d.getPath().getOutputType().equalsIgnoreCase("IR");
					try {
						// The first pass passes -1, because the command's smoothRepeat flag is
						// only set in the repeat block below. Each requeued pass then passes 15.
						encapsulateSendCommand(command.getRecpientID(), command.getCodeType(), command.getCodeName(), (smoothRepeat&&command.isSmoothRepeat())?15:-1);
						Log.v(LOG_TAG, "SENT DATA AT : "+String.valueOf(new Date().getTime()));
					} catch (Exception e) {
						Log.w(LOG_TAG, "Failed to Process CommandInformation Message",e);
					}
				}
			}
			if((msg.what&CommandTypes.REPEAT)==CommandTypes.REPEAT){
				if (msg.obj instanceof CommandInformation){
					command = (CommandInformation) msg.obj;

					double repeatDelay = command.getRepeatDelay();
					
					// Worked trace for what 17 on a smooth device: the first pass sends with the
					// code's own repetition, sets the flag and requeues after 300 ms. Each later
					// pass sends with 15 and requeues after 500 ms.
					if(smoothRepeat){
						if (command.isSmoothRepeat()){
							final int delay = 500;
							this.handler.sendMessageDelayed(this.handler.obtainMessage(msg.what, msg.obj), delay);
							Log.v(LOG_TAG, "Repeating Command - Adding to queue in "+String.valueOf(delay)+" ms");
						}
						else{
							command.setSmoothRepeat(true);
							final int delay = 300;
							this.handler.sendMessageDelayed(this.handler.obtainMessage(msg.what, msg.obj), delay);
							Log.v(LOG_TAG, "Repeating Command - Adding to queue in "+String.valueOf(delay)+" ms");
						}
					}
					else if (!command.isEntrance() && !command.isFirstTapCompleted()){
						command.setFirstTapCompleted(true);
						int delay = 300;
						this.handler.sendMessageDelayed(this.handler.obtainMessage(msg.what, msg.obj), delay);
						Log.v(LOG_TAG, "Repeating Command - Adding to queue in "+String.valueOf(delay)+" ms");
					}
					else{
						// The cast truncates, e.g. 250.7 gives 250 ms. Below 1 ms, the steady 500 ms
						// interval of the smooth sequence is used instead.
						long delay = (long) repeatDelay;
						if (delay <= 0)
							delay = 500;
						this.handler.sendMessageDelayed(this.handler.obtainMessage(msg.what, msg.obj), delay);
						Log.v(LOG_TAG, "Repeating Command - Adding to queue in "+String.valueOf(delay)+" ms");
					}
				}
			}	
		}
		
		return true;
	}
}
