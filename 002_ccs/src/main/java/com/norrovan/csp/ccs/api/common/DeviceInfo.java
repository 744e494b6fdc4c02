/*
 * Describes the client device of a request as its type, serial and name. The no-argument
 * constructor with setters serves bean-style mapping, the three-argument one builds it in code,
 * and neither checks for null.
 */
package com.norrovan.csp.ccs.api.common;

/**
 * The client device of a request, from the Device-* headers. Kept in the session as JSON.
 */
public class DeviceInfo {

	/**
	 * Typed as DeviceType rather than text, so only values of that type can be held.
	 */
	private DeviceType deviceType;
	private String deviceSerial;
	private String deviceName;

	public DeviceInfo() {
	}

	public DeviceInfo(DeviceType deviceType, String deviceSerial, String deviceName) {
		this.deviceType = deviceType;
		this.deviceSerial = deviceSerial;
		this.deviceName = deviceName;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceSerial() {
		return deviceSerial;
	}

	public void setDeviceSerial(String deviceSerial) {
		this.deviceSerial = deviceSerial;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
