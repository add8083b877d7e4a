/*
 * Maps the optional elements of settings.xml onto fields through Simple XML annotations and
 * exposes them with plain getters and setters, so an absent element leaves its field null or
 * false. MinionServer reads this object through the data manager: when pairedBox is non-empty and
 * discovery currently sees that device, boxConfigUrl becomes the remote box URL; otherwise no box
 * is used. getHostname is the only accessor that derives its value instead of returning a field.
 */
package com.lanrozo.settings;

import com.lanrozo.utils.ResourceStrings;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The settings.xml document. Every element is optional; the password is stored DES encrypted.
 */
@Root(name = "Settings")
public class Settings {

	/** The sync server these settings were last saved against (R.string.server_name). */
	@Element(name = "server", required = false)
	public String server;

	/**
	 * Only a setter exists here, so this value is written into the file but never read back
	 * through this class.
	 */
	@Element(name = "version", required = false)
	protected String version;

	@Element(name = "username", required = false)
	protected String username;

	@Element(name = "password", required = false)
	protected String password;

	@Element(name = "pin", required = false)
	protected String pin;

	/**
	 * Primitive booleans stay false when their element is missing, so each of these switches
	 * defaults to off.
	 */
	@Element(name = "vibrate", required = false)
	protected boolean vibrate;

	@Element(name = "makeSound", required = false)
	protected boolean makeSound;

	@Element(name = "idleTimerDisable", required = false)
	protected boolean idleTimerDisable;

	@Element(name = "dimScreen", required = false)
	protected boolean dimScreen;

	@Element(name = "parentalLock", required = false)
	protected boolean parentalLock;

	@Element(name = "actionbarShowHideLongTap", required = false)
	protected boolean actionbarShowHideLongTap;

	@Element(name = "disableAutoDiscovery", required = false)
	protected boolean disableAutoDiscovery;

	@Element(name = "pinNavigator", required = false)
	protected boolean pinNavigator;

	@Element(name = "licenseType", required = false)
	protected String licenseType;

	/**
	 * Boxed, so an absent element stays null rather than 0.
	 */
	@Element(name = "currentHandsetId", required = false)
	protected Long currentHandsetId;

	/**
	 * MinionServer passes this to getDiscoveredDevice; null or empty means no box is paired, and
	 * the box is then not used.
	 */
	@Element(name = "pairedBox", required = false)
	protected String pairedBox;

	/**
	 * MinionServer.findBox returns this only while pairedBox is set and discovered; relay requests
	 * append "/" and a path to it, e.g. "/send" or "/messages".
	 */
	@Element(name = "boxConfigUrl", required = false)
	protected String boxConfigUrl;

	public Settings() {
	}

	/**
	 * The sync server's address; until settings are saved once it is the current server_name.
	 */
	public String getHostname() {
		// Only null falls back, and ResourceStrings is read again on each call, so the answer
		// follows the current server_name until server is set.
		return server != null ? server : ResourceStrings.getSERVER_NAME();
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public boolean isMakeSound() {
		return makeSound;
	}

	public void setMakeSound(boolean makeSound) {
		this.makeSound = makeSound;
	}

	public boolean isIdleTimerDisable() {
		return idleTimerDisable;
	}

	public void setIdleTimerDisable(boolean idleTimerDisable) {
		this.idleTimerDisable = idleTimerDisable;
	}

	public boolean isDimScreen() {
		return dimScreen;
	}

	public void setDimScreen(boolean dimScreen) {
		this.dimScreen = dimScreen;
	}

	public boolean isParentalLock() {
		return parentalLock;
	}

	public void setParentalLock(boolean parentalLock) {
		this.parentalLock = parentalLock;
	}

	public boolean isActionbarShowHideLongTap() {
		return actionbarShowHideLongTap;
	}

	public void setActionbarShowHideLongTap(boolean actionbarShowHideLongTap) {
		this.actionbarShowHideLongTap = actionbarShowHideLongTap;
	}

	public boolean isDisableAutoDiscovery() {
		return disableAutoDiscovery;
	}

	public void setDisableAutoDiscovery(boolean disableAutoDiscovery) {
		this.disableAutoDiscovery = disableAutoDiscovery;
	}

	public boolean isPinNavigator() {
		return pinNavigator;
	}

	public void setPinNavigator(boolean pinNavigator) {
		this.pinNavigator = pinNavigator;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	/**
	 * The long is autoboxed into the Long field, and no getter is defined here.
	 */
	public void setCurrentHandsetId(long currentHandsetId) {
		this.currentHandsetId = currentHandsetId;
	}

	public String getPairedBox() {
		return pairedBox;
	}

	public void setPairedBox(String pairedBox) {
		this.pairedBox = pairedBox;
	}

	public String getBoxConfigUrl() {
		return boxConfigUrl;
	}

	public void setBoxConfigUrl(String boxConfigUrl) {
		this.boxConfigUrl = boxConfigUrl;
	}
}
