package com.telmeno.naosdk.fota;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listener notified of the current state of the Beaconconf operations and of the current state of each beacon.
 */
public abstract class IBeaconConfListener {
  /**
   * Called when missions are found.
   * @param missions the list of missions found
   */
  public abstract void onMissionsFound(ArrayList<BeaconConfMission> missions);

  /**
   * Called when the state of a mission changed.
   * @param missionId the id of the mission
   * @param newState the new state of the mission
   */
  public abstract void onMissionStateChanged(int missionId, MissionState newState);

  /**
   * Called when the state of a beacon changed.
   * @param beaconId the id of the beacon
   * @param newState the new state of the beacon
   */
  public abstract void onBeaconStateChanged(int beaconId, BeaconState newState);

  /**
   * Called when a flash loss is detected on a beacon.
   * @param beaconId the id of the beacon
   */
  public abstract void onBeaconFlashLostDetected(int beaconId);

  /**
   * Called when the version of a beacon is found
   * @param beaconId the id of the beacon
   * @param version the version found
   */
  public abstract void onBeaconVersionFound(int beaconId, BluespotVersion version);

  /**
   * Called when beacons are seen.
   * @param nbBeaconsSeen the number of beacons seen
   */
  public abstract void onBeaconsSeen(int nbBeaconsSeen);

  /**
   * Java face of a native listener object; each call forwards to native code along with the stored
   * handle.
   */
  private static final class CppProxy extends IBeaconConfListener
  {
    private final long nativeRef;
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    private CppProxy(long nativeRef)
    {
      // A zero handle is refused because every native call depends on it.
      if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
      this.nativeRef = nativeRef;
    }

    private native void nativeDestroy(long nativeRef);
    public void destroy()
    {
      // getAndSet makes destruction happen once even if destroy and finalize both run or race
      // across threads.
      boolean destroyed = this.destroyed.getAndSet(true);
      if (!destroyed) nativeDestroy(this.nativeRef);
    }
    /**
     * Finalization releases the native object if destroy was never called.
     */
    protected void finalize() throws java.lang.Throwable
    {
      destroy();
      super.finalize();
    }

    @Override
    public void onMissionsFound(ArrayList<BeaconConfMission> missions)
    {
      // Only checked when assertions are enabled; otherwise a destroyed proxy still passes its
      // stale handle to native code.
      assert !this.destroyed.get() : "trying to use a destroyed object";
      native_onMissionsFound(this.nativeRef, missions);
    }
    private native void native_onMissionsFound(long _nativeRef, ArrayList<BeaconConfMission> missions);

    @Override
    public void onMissionStateChanged(int missionId, MissionState newState)
    {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      native_onMissionStateChanged(this.nativeRef, missionId, newState);
    }
    private native void native_onMissionStateChanged(long _nativeRef, int missionId, MissionState newState);

    @Override
    public void onBeaconStateChanged(int beaconId, BeaconState newState)
    {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      native_onBeaconStateChanged(this.nativeRef, beaconId, newState);
    }
    private native void native_onBeaconStateChanged(long _nativeRef, int beaconId, BeaconState newState);

    @Override
    public void onBeaconFlashLostDetected(int beaconId)
    {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      native_onBeaconFlashLostDetected(this.nativeRef, beaconId);
    }
    private native void native_onBeaconFlashLostDetected(long _nativeRef, int beaconId);

    @Override
    public void onBeaconVersionFound(int beaconId, BluespotVersion version)
    {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      native_onBeaconVersionFound(this.nativeRef, beaconId, version);
    }
    private native void native_onBeaconVersionFound(long _nativeRef, int beaconId, BluespotVersion version);

    @Override
    public void onBeaconsSeen(int nbBeaconsSeen)
    {
      assert !this.destroyed.get() : "trying to use a destroyed object";
      native_onBeaconsSeen(this.nativeRef, nbBeaconsSeen);
    }
    private native void native_onBeaconsSeen(long _nativeRef, int nbBeaconsSeen);
  }
}
