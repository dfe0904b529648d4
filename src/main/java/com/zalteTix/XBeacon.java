/*
 * Holds one scanned beacon's values through plain setters and getters. It parses and checks
 * nothing itself, so any field never set keeps its default of null or 0.
 */
package com.zalteTix;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * A beacon found by a scan: what its advertisement says, and the device to connect to. Battery,
 * interval, power and calibrated RSSI are advertised from software version 9 on, 0 before.
 */
public class XBeacon {
	/**
	 * A signed Java byte, so a version above 127 reads back negative unless it is masked with &
	 * 0xFF.
	 */
	private byte mSoftwareVersion;
	private String mName;
	/**
	 * A java.util.UUID, so two beacons' UUIDs compare equal by value through equals.
	 */
	private UUID mUUID;
	private String mAddress;
	private int mRssi;
	private int mMajor;
	private int mMinor;
	private BluetoothDevice mDevice;
	/**
	 * Signed like mSoftwareVersion; a caller that needs 0 to 255 must mask the value.
	 */
	private byte mBattery;
	private int mInterval;
	/**
	 * Also a signed byte, which suits an RSSI value that is usually negative.
	 */
	private byte mCalibratedRssi;
	private int mPower;

	public byte getSoftwareVersion() {
		return mSoftwareVersion;
	}

	public void setSoftwareVersion(byte softwareVersion) {
		mSoftwareVersion = softwareVersion;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public UUID getUUID() {
		return mUUID;
	}

	public void setUUID(UUID uuid) {
		mUUID = uuid;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		mAddress = address;
	}

	public int getRssi() {
		return mRssi;
	}

	public void setRssi(int rssi) {
		mRssi = rssi;
	}

	public int getMajor() {
		return mMajor;
	}

	public void setMajor(int major) {
		mMajor = major;
	}

	public int getMinor() {
		return mMinor;
	}

	public void setMinor(int minor) {
		mMinor = minor;
	}

	public BluetoothDevice getDevice() {
		return mDevice;
	}

	public void setDevice(BluetoothDevice device) {
		mDevice = device;
	}

	public byte getBattery() {
		return mBattery;
	}

	public void setBattery(byte battery) {
		mBattery = battery;
	}

	public int getInterval() {
		return mInterval;
	}

	public void setInterval(int interval) {
		mInterval = interval;
	}

	public byte getCalibratedRssi() {
		return mCalibratedRssi;
	}

	public void setCalibratedRssi(byte calibratedRssi) {
		mCalibratedRssi = calibratedRssi;
	}

	public int getPower() {
		return mPower;
	}

	public void setPower(int power) {
		mPower = power;
	}
}
