/*
 * Reacts to NAO SDK wake-up callbacks by starting or stopping the SmartPark singleton and
 * recording events in the SmartPark log file. Entering the GPS area clears the log and then starts
 * SmartPark; exiting coverage stops it; exiting a beacon area is passed on to SmartPark; the other
 * callbacks only log.
 */
package com.telmeno.smartparksample.smartpark;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;
import com.pritalia.helper.Logger;

public class SPWakeUpNotifier extends NAOWakeUpNotifier {

	private static final Logger LOGGER = Logger.getLogger(SmartPark.class);
	
	@Override
	public void onEnterBeaconArea()
	{
		// TODO: add code here to handle entering a beacon area:
		// Enabling BLE scanning etc
		SPLogFileHelper.writeTxtToLogFile(getContext(), "onEnterBeaconArea");
	}

	@Override
	public void onExitBeaconArea() {

		// TODO: add code here to handle exiting a beacon area:
		// Disabling BLE scanning etc
		SmartPark.getInstance(getContext()).onExitBeaconArea();
		Log.writeToLog(getClass().getSimpleName(), "onExitBeaconArea");
		SPLogFileHelper.writeTxtToLogFile(getContext(), "onExitBeaconArea");
	}

	@Override
	public void onEnterGPSArea() {
        // Deleting first leaves the file holding only events since the latest GPS-area entry.
        SPLogFileHelper.deleteLogFileIfExists(getContext());
        Log.writeToLog(getClass().getSimpleName(), "onEnterGPSArea");
        LOGGER.papertrail(getContext(), "Enter GPS Area", "SmartPark");
        SmartPark.getInstance(getContext()).start();
	}

	@Override
	public void onExitGPSArea() {
		Log.writeToLog(getClass().getSimpleName(), "onExitGPSArea");
		SPLogFileHelper.writeTxtToLogFile(getContext(), "onExitGPSArea");
	}

	@Override
	public void onExitCoverage() {
		Log.writeToLog(getClass().getSimpleName(), "onExitCoverage");
		SPLogFileHelper.writeTxtToLogFile(getContext(), "onExitCoverage");
        LOGGER.papertrail(getContext(), "Enter GPS Area", "SmartPark");
        // Pairs with the start in onEnterGPSArea.
        SmartPark.getInstance(getContext()).stop();
	}
}
