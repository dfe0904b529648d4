/*
 * Declares callbacks for beacon connection, disconnection with a status code, characteristic
 * changes and completed writes, implemented by the receiver of these events.
 */
package com.zalteTix;

import java.util.UUID;

public interface XBeaconConnectListener {

	void onxBeaconCharacteristicChanged(UUID charid);

	void onxBeaconConnect(UUID uuid, int major, int minor, int calibratedRssi, int interval, int power, int battery);

	void onxBeaconDisConnect(int status);

	void onWriteDone();

}
