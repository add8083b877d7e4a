/*
 * A serializable carrier for one step of a command sequence, holding fields for a code send,
 * delay, message, variable or wake-on-LAN step. CommandExecutor requeues the same instance as
 * msg.obj on every repeat, and it records repeat progress on it through smoothRepeat and
 * firstTapCompleted. That state therefore persists across the passes of one repeat.
 */
package com.lanrozo.operations;

import java.io.Serializable;

// gets passed to the Command operation since it 
// must hold the information necessary not just for
// a single command but for a number of sequenced 
// commands that may include a delay
public class CommandInformation implements Serializable{
	/**
	 * A fixed identifier, so Java serialization does not derive one from the class shape; changing
	 * it makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 8358115940054706250L;
	
	private Long recpientID;
	private String recpientName;
	private String codeName;
	private String codeType;
	private boolean delay = false;
	private double delayValue;
	/**
	 * With a repeatDelay of 0 and a linked GC IR device, this selects smooth repeat in
	 * CommandExecutor.
	 */
	private boolean commandRepeat = false;
	/**
	 * Starts false; CommandExecutor sets it after the first smooth send, and from then on each
	 * send asks the gateway for 15 repetitions.
	 */
	private boolean smoothRepeat = false;
	/**
	 * Set by CommandExecutor after the first non-smooth repeat, so only that first gap is 300 ms.
	 */
	private boolean firstTapCompleted = false;
	/**
	 * Milliseconds between non-smooth repeats; CommandExecutor truncates it to a long and uses 500
	 * when the result is 0 or less.
	 */
	private double repeatDelay;
	private boolean message = false;
	private String title;
	private String text;
	private boolean show;
	/**
	 * When true, CommandExecutor skips the 300 ms first-tap gap.
	 */
	private boolean entrance =  false;
	private boolean setVariable = false;
	private String variableName;
	private String variableValue;
	private boolean wol = false;
	private String macAddress;

	public Long getRecpientID() {
		return recpientID;
	}

	public void setRecpientID(Long recpientID) {
		this.recpientID = recpientID;
	}

	public String getCodeName() {
		return codeName;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	public String getRecpientName() {
		return recpientName;
	}

	public void setRecpientName(String recpientName) {
		this.recpientName = recpientName;
	}

	public boolean isDelay() {
		return delay;
	}

	public void setDelay(boolean delay) {
		this.delay = delay;
	}

	public double getDelayValue() {
		return delayValue;
	}

	public void setDelayValue(double delayValue) {
		this.delayValue = delayValue;
	}

	public boolean isCommandRepeat() {
		return commandRepeat;
	}

	public void setCommandRepeat(boolean commandRepeat) {
		this.commandRepeat = commandRepeat;
	}

	public boolean isSmoothRepeat() {
		return smoothRepeat;
	}

	public void setSmoothRepeat(boolean smoothRepeat) {
		this.smoothRepeat = smoothRepeat;
	}

	public boolean isFirstTapCompleted() {
		return firstTapCompleted;
	}

	public void setFirstTapCompleted(boolean firstTapCompleted) {
		this.firstTapCompleted = firstTapCompleted;
	}

	public double getRepeatDelay() {
		return repeatDelay;
	}

	public void setRepeatDelay(double repeatDelay) {
		this.repeatDelay = repeatDelay;
	}
	
	public void setEntrance(boolean ent){
		this.entrance = ent;
	}
	
	public boolean isEntrance(){
		return this.entrance;
	}

	public boolean isMessage() {
		return message;
	}

	public void setMessage(boolean message) {
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public boolean isSetVariable() {
		return setVariable;
	}

	public void setVariable(boolean setVariable) {
		this.setVariable = setVariable;
	}

	public void setVariableName(String variableName){
		this.variableName = variableName;
	}
	
	public String getVariableName(){
		return this.variableName;
	}
	
	public void setVariableValue(String variableValue){
		this.variableValue = variableValue;
	}
	
	public String getVariableValue(){
		return this.variableValue;
	}

	public boolean isWakeOnLan() {
		return wol;
	}

	public void setWakeOnLan(boolean wol) {
		this.wol = wol;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}
}
