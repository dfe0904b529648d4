/*
 * Declares one callback that receives an XBeacon reported as found.
 */
package com.zalteTix;

public interface XBeaconScanerListener {
	
	void onxBeaconFound(XBeacon xBeacon);

}
