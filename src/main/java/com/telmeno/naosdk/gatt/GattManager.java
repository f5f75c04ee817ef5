/*
 * Manages Bluetooth Low Energy GATT links to several peripherals at once, keyed by device address,
 * and passes their events to an INAOGattListener. Callers are expected to call connect, wait for
 * onConnected, call discoverServices, wait for onServicesDiscovered, and only then read or write.
 * The order matters because read and write find a characteristic's service through the map that
 * discovery fills. The shared BluetoothGattCallback updates connectedGatts and
 * characteristicServices and hands each outcome to the listener on a new thread. The inner
 * connector opens each link; below API 24 with autoConnect it first tries framework members
 * reached by reflection, then falls back to the public connectGatt.
 */
package com.telmeno.naosdk.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements GattInterface for API 18 and above; every public entry point takes the device address
 * string that also keys both maps.
 */
@RequiresApi(api = 18)
public class GattManager extends GattInterface {
    private static final String TAG = "GattManager";
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    /**
     * Holds open GATT objects by device address. An entry is added as soon as connectGatt returns,
     * before the link is up, and removed by closeConnection or clearGatt, so presence means
     * connecting or connected, not just connected.
     */
    private ConcurrentHashMap<String, BluetoothGatt> connectedGatts;
    private INAOGattListener gattListener;
    /**
     * For each device address, maps every characteristic UUID to the UUID of the service that
     * holds it; only onServicesDiscovered writes it, and read and write look things up in it.
     */
    private ConcurrentHashMap<String, HashMap<UUID, UUID>> characteristicServices;
    private GattConnector connector;
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Creates the empty maps and resolves the adapter before the connector exists, so connect can
     * use bluetoothAdapter right after construction.
     */
    public GattManager(Context c, INAOGattListener gattListener) {
        context = c;
        this.gattListener = gattListener;
        connectedGatts = new ConcurrentHashMap<>();
        characteristicServices = new ConcurrentHashMap<>();
        initBluetoothAdapter();
        this.connector = new GattConnector(c);
    }


    /**
     * Implements callback methods for GATT events that the app cares about.  For example,
     * connection change and services discovered.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // Notifications and indications reach only the base implementation; no listener method is
        // called for them.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
        }

        // On success with a non-null value, passes the address, the upper-cased characteristic
        // UUID and the raw bytes to onReadAttribute; any other status, or a null value, becomes
        // onGattError with that status. Each listener call runs on its own new thread, so the
        // Bluetooth callback returns at once, and listener calls have no set order relative to
        // each other.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            if(status == BluetoothGatt.GATT_SUCCESS && characteristic.getValue() != null) {
                Log.d("GattManager", "onCharacteristicRead");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        gattListener.onReadAttribute(gatt.getDevice().getAddress(), characteristic.getUuid().toString().toUpperCase(), characteristic.getValue());
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        gattListener.onGattError(gatt.getDevice().getAddress(), status);
                    }
                }).start();
            }
        }

        // Works like onCharacteristicRead, but reports only the address and the upper-cased UUID;
        // the written bytes are not passed back.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            if(status == BluetoothGatt.GATT_SUCCESS) {
                 Log.d("GattManager", "onCharacteristicWrite");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            gattListener.onWriteAttribute(gatt.getDevice().getAddress(), characteristic.getUuid().toString().toUpperCase());
                        }
                    }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        gattListener.onGattError(gatt.getDevice().getAddress(), status);
                    }
                }).start();
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
            Log.i(TAG, "OnConnectionStateChange: " + gatt.getDevice().getAddress() + " Status: " + status);

            // A status of 133 drops the stored GATT for this address and reports the status to the
            // listener; the state checks below still run afterwards with the same arguments.
            if(status == 133) {
                closeConnection(gatt.getDevice().getAddress());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        gattListener.onGattError(gatt.getDevice().getAddress(), status);
                    }
                }).start();


            }

            // Only a connected state paired with GATT_SUCCESS counts as connected; a connected
            // state with any other status falls to the last branch and is reported through
            // onGattError.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {

                // requestConnectionPriority exists only from API 21, hence the guard; the high
                // priority trades power for lower link latency.
                if(Build.VERSION.SDK_INT >= 21) {
                    gatt.requestConnectionPriority(
                        BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                }

                Log.d(TAG, "Device" + gatt.getDevice().getAddress()  + "connected!");
                // Stores the GATT under its address so discoverServices, read and write can find
                // it; if connect already stored it, the entry is simply replaced.
                connectedGatts.put(gatt.getDevice().getAddress(), gatt);
                Log.d(TAG, "Connection size: " + connectedGatts.size());

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        gattListener.onConnected(gatt.getDevice().getAddress());
                    }
                }).start();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Removes the address from connectedGatts before the listener hears of it, so a
                // listener that reconnects from onDisconnected is not refused by connect's
                // already-connected check.
                closeConnection(gatt.getDevice().getAddress());
                Log.i(TAG, "Disconnected: " + gatt.getDevice().getAddress());
                Log.d(TAG, "Connection size: " + connectedGatts.size());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Exceptions thrown by the listener are caught and logged here, so
                            // they end only this worker thread.
                            gattListener.onDisconnected(gatt.getDevice().getAddress());
                        } catch(Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }).start();


            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                // A connecting state is only logged; the listener is not told.
                Log.d(TAG, "Connecting: " + gatt.getDevice().getAddress());
            } else {
                // Reached for any other state, such as disconnecting, or for a connected state
                // whose status is not GATT_SUCCESS.
                Log.i(TAG, "onGattError");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        gattListener.onGattError(gatt.getDevice().getAddress(), status);
                    }
                }).start();
            }
        }

        // The descriptor, MTU, RSSI and reliable-write events below reach only the base class;
        // none of them is forwarded to the listener.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
        }


        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        // On success, walks every characteristic of every discovered service to build this
        // device's lookup map and the set sent to the listener; on failure, reports the status
        // through onGattError.
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            // New services discovered
            Log.i(TAG, "onService discovered status: "  + status);
            if (status == BluetoothGatt.GATT_SUCCESS)  {
                Log.i(TAG, gatt.getServices().size()  + " services discovered");

                // uuids keeps upper-cased characteristic UUIDs as a set, and cS maps each
                // characteristic to its service. When two services share a characteristic UUID,
                // the set keeps one string and cS keeps the service seen last. Example: services A
                // then B that both hold characteristic X give uuids = {X} and cS = {X → B}, so
                // later reads and writes of X reach only B.
                final HashSet<String>uuids = new HashSet<>();
                HashMap<UUID, UUID> cS = new HashMap<>();
                for (BluetoothGattService service : gatt.getServices()) {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        cS.put(characteristic.getUuid(), service.getUuid());
                        uuids.add(characteristic.getUuid().toString().toUpperCase());
                    }
                }


                // Replaces any earlier map for this address, so a repeated discovery reflects the
                // current service table.
                characteristicServices.put(gatt.getDevice().getAddress(), cS);

                Log.i(TAG, uuids.size() + " characteristics found");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        gattListener.onServicesDiscovered(gatt.getDevice().getAddress(), uuids);
                    }
                }).start();


            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        gattListener.onGattError(gatt.getDevice().getAddress(), status);
                    }
                }).start();
            }
        }
    };


    /**
     * Closes and disconnects the stored GATT and drops it from the map; an address not in the map
     * is ignored, so repeated calls from the callback and from disconnect do nothing extra.
     */
    @RequiresApi(api = 18)
    private void closeConnection(String address) {
        if(connectedGatts.containsKey(address)) {
            connectedGatts.get(address).close();
            connectedGatts.get(address).disconnect();
            connectedGatts.remove(address);
        }
    }

    /**
     * Closes and disconnects every stored GATT, then empties the map in one step. Iterating a
     * ConcurrentHashMap view does not throw even if the callback removes entries meanwhile.
     */
    @Override
    public void clearGatt() {
        Iterator<BluetoothGatt> it = connectedGatts.values().iterator();
        while (it.hasNext()){
            BluetoothGatt g = it.next();
            g.close();
            g.disconnect();
        }
        connectedGatts.clear();
    }



    /**
     * Returns false for an address this object already tracks, and for one the system lists as
     * connected over GATT. Otherwise it resolves the device and opens the link through the
     * connector. True only means a GATT object was created; the real outcome arrives later as
     * onConnected, onDisconnected or onGattError. getRemoteDevice throws IllegalArgumentException
     * for a malformed address.
     */
    @Override
    @RequiresApi(api = 18)
    public boolean connect(String mDeviceAddress, boolean autoConnect) {
        if(connectedGatts.containsKey(mDeviceAddress) && connectedGatts.get(mDeviceAddress) != null) {
            Log.e(this.getClass().getSimpleName(), mDeviceAddress + "already connected !");
            return false;
        } else {
             // getConnectedDevices also reports GATT links that were not opened through this
             // object, which connectedGatts alone would miss.
             for(BluetoothDevice d : bluetoothManager.getConnectedDevices(BluetoothGatt.GATT)) {
                if(d.getAddress().equals(mDeviceAddress)) {
                    Log.e(this.getClass().getSimpleName(), mDeviceAddress + "already connected but can't be used !");
                    return false;
                }
            }
            BluetoothGatt gatt = null;
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mDeviceAddress);
            gatt = connector.connectGatt(device, autoConnect, mGattCallback);
            // Storing the GATT right away makes a second connect for the same address return false
            // while the first is still connecting.
            if(gatt != null)
                connectedGatts.put(device.getAddress(), gatt);
            else
                return false;

            return true;
        }
    }


    /**
     * An unknown address is only logged. A known one goes through closeConnection, which removes
     * the entry at once rather than waiting for the disconnected callback.
     */
    @Override
    @RequiresApi(api = 18)
    public void disconnect(String address) {
        Log.i(this.getClass().getSimpleName(), "call disconnect on: " + address);
        if (connectedGatts.containsKey(address) == false) {
            Log.e(this.getClass().getSimpleName(), address + "already disconnected !");
            return;

        }

        closeConnection(address);
    }

    /**
     * Returns false when no GATT is stored for the address; otherwise returns whether the
     * discovery request was started, with results delivered later to onServicesDiscovered.
     */
    @Override
    public boolean discoverServices(String address) {
        BluetoothGatt g = connectedGatts.get(address);
        boolean result;
        if (g == null) {
            Log.e("GattManager", "discoverServices Gatt null");
            result = false;
        } else {
            result = connectedGatts.get(address).discoverServices();
            Log.i(this.getClass().getSimpleName(), "discover services: " + result);
        }

        return result;
    }

    /**
     * Keeps an existing bluetoothManager and fetches the adapter from it again, so repeat calls
     * skip the system service lookup. Each failure is only logged and leaves the field it could
     * not fill as null.
     */
    @RequiresApi(api = 18)
    public void initBluetoothAdapter() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(this.getClass().getSimpleName(), "Unable to initialize BluetoothManager.");
                return;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(this.getClass().getSimpleName(), "Unable to obtain a BluetoothAdapter.");
            return;
        }

    }

    /**
     * Resolves the characteristic in three steps: the stored GATT, then the service UUID that
     * discovery recorded for this characteristic, then the characteristic inside that service. A
     * miss at any step returns false without sending a request; for example, a read before
     * discovery has finished for this address finds no map. True means the read was queued, and
     * the value arrives through onCharacteristicRead. UUID.fromString throws
     * IllegalArgumentException for text that is not a UUID.
     */
    @Override
    public boolean read(String deviceId, String serviceUUID, String characteristic_uuid) {
        //find device
        BluetoothGatt g = connectedGatts.get(deviceId);
        boolean result;
        if (g == null) {
            result = false;
        } else {
            UUID char_uuid = UUID.fromString(characteristic_uuid);
            HashMap<UUID, UUID> cS = characteristicServices.get(deviceId);
            BluetoothGattService service = (cS == null || cS.get(char_uuid) == null) ? null : g.getService(cS.get(char_uuid));
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(char_uuid);
            result =  characteristic != null && g.readCharacteristic(characteristic);
        }
        return result;
    }

    /**
     * Uses the same three-step lookup as read. The bytes are set on the characteristic object just
     * before writeCharacteristic, which queues the write; completion or error comes through
     * onCharacteristicWrite.
     */
    @Override
    public boolean write(String deviceId, String serviceUUID, String characteristic_uuid, byte[] value) {
        BluetoothGatt g = connectedGatts.get(deviceId);
        boolean result;
        if (g == null) {
            result = false;
        } else {
            HashMap<UUID, UUID> cS = characteristicServices.get(deviceId);
            UUID serviceId = cS == null ? null : cS.get(UUID.fromString(characteristic_uuid));
            BluetoothGattService service = serviceId == null ? null : g.getService(serviceId);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(UUID.fromString(characteristic_uuid));
            if (characteristic != null)
                characteristic.setValue(value);
            result = characteristic != null && g.writeCharacteristic(characteristic);
        }
        return result;
    }


    /**
     * Chooses how to open a GATT link: only API below 24 combined with autoConnect takes the
     * reflection path, and every other case calls connectGatt directly.
     */
    private class GattConnector {

        private final Context context;

        public GattConnector(Context context) {
            this.context = context;
        }

        /**
         * A null device yields null, which connect treats as failure.
         */
        public BluetoothGatt connectGatt(BluetoothDevice device, boolean autoConnect, BluetoothGattCallback callback) {
            if (device == null) {
                return null;
            }

            if (Build.VERSION.SDK_INT < 24 && autoConnect) {
                try {
                    Log.v(getClass().getSimpleName(), "Trying to connectGatt using reflection.");
                    // Follows the chain adapter, manager object, GATT interface object, new
                    // BluetoothGatt, reflected connect. A null at any stage, false from the
                    // reflected connect, or any of the caught reflection exceptions switches to
                    // connectPlain.
                    final Object bluetoothManager = fetchBluetoothManager();
                    final Object bluetoothGatt = fetchBluetoothGatt(bluetoothManager);
                    if (bluetoothGatt == null) {
                        Log.w(getClass().getSimpleName(), "Couldn't get iBluetoothGatt object");
                        return connectPlain(callback, device, autoConnect);
                    }

                    final BluetoothGatt gatt = connectViaConstructor(bluetoothGatt, device);
                    if (gatt == null) {
                        Log.w(getClass().getSimpleName(), "Couldn't create BluetoothGatt object");
                        return connectPlain(callback, device, autoConnect);
                    }

                    if (!connectViaReflection(gatt, callback, autoConnect)) {
                        Log.w(getClass().getSimpleName(), "Connection using reflection failed, closing gatt");
                        // The GATT built through reflection is closed before falling back, so only
                        // the plain connection's GATT remains in use.
                        gatt.close();
                        return connectPlain(callback, device, autoConnect);
                    }

                    // This returns the gatt only when connectViaReflection succeeded.
                    return gatt;
                } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | InstantiationException | NoSuchFieldException e) {
                    Log.w(getClass().getSimpleName(), "Error during reflection" + e);
                    return connectPlain(callback, device, autoConnect);
                }
            }

            return connectPlain(callback, device, autoConnect);
        }

        /**
         * From API 23 the transport is fixed to LE; on earlier versions the call without a
         * transport argument is used.
         */
        private BluetoothGatt connectPlain(BluetoothGattCallback callback, BluetoothDevice device, boolean autoConnect) {
            Log.v(getClass().getSimpleName(), "Connecting without reflection");
            if (Build.VERSION.SDK_INT >= 23) {
                return device.connectGatt(context, autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
            } else {
                return device.connectGatt(context, autoConnect, callback);
            }
        }

        /**
         * Takes the first declared BluetoothGatt constructor and picks the arguments by its
         * parameter count: with four parameters TRANSPORT_LE is added; any other count gets only
         * the context, the GATT interface object and the device.
         */
        @TargetApi(23)
        private BluetoothGatt connectViaConstructor(Object bluetoothGatt, BluetoothDevice device) throws IllegalAccessException, InvocationTargetException, InstantiationException {
            Constructor<?> constructor = BluetoothGatt.class.getDeclaredConstructors()[0];
            constructor.setAccessible(true);

            Log.v(getClass().getSimpleName(), "Found constructor with args count = " + constructor.getParameterTypes().length);
            if (constructor.getParameterTypes().length == 4) {
                return (BluetoothGatt) constructor.newInstance(context, bluetoothGatt, device, BluetoothDevice.TRANSPORT_LE);
            } else {
                return (BluetoothGatt) constructor.newInstance(context, bluetoothGatt, device);
            }
        }

        /**
         * Returns null when there is no default adapter, and fetchBluetoothGatt then returns null
         * as well.
         */
        private Object fetchBluetoothManager() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                return null;
            }

            Class<? extends BluetoothAdapter> adapterClass = bluetoothAdapter.getClass();
            Method getBluetoothManagerMethod = getAccessibleMethod(adapterClass, "getBluetoothManager");
            return getBluetoothManagerMethod.invoke(bluetoothAdapter);
        }

        private Object fetchBluetoothGatt(Object bluetoothManager) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
            if (bluetoothManager == null) {
                return null;
            }

            Class<?> bluetoothManagerClass = bluetoothManager.getClass();
            Method getBluetoothGattMethod = getAccessibleMethod(bluetoothManagerClass, "getBluetoothGatt");
            return getBluetoothGattMethod.invoke(bluetoothManager);
        }

        /**
         * getDeclaredMethod finds only a parameterless method declared on that exact class;
         * otherwise it throws NoSuchMethodException, which connectGatt catches.
         */
        private Method getAccessibleMethod(Class<?> aClass, String name) throws NoSuchMethodException {
            Method method = aClass.getDeclaredMethod(name);
            method.setAccessible(true);
            return method;
        }

        /**
         * Copies the caller's autoConnect choice into the GATT object's mAutoConnect field before
         * the connect call below.
         */
        private void setAutoConnect(BluetoothGatt gatt, boolean autoConnect) throws NoSuchFieldException, IllegalAccessException {
            Field autoConnectField = gatt.getClass().getDeclaredField("mAutoConnect");
            autoConnectField.setAccessible(true);
            autoConnectField.setBoolean(gatt, autoConnect);
        }

        /**
         * Invokes connect(Boolean, BluetoothGattCallback) by reflection with true and the
         * callback. Its Boolean result is returned; false makes connectGatt close this GATT and
         * fall back to connectPlain.
         */
        private boolean connectViaReflection(BluetoothGatt gatt, BluetoothGattCallback callback, boolean autoConnect) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, NoSuchFieldException {
            Log.v(getClass().getSimpleName(), "Connecting using reflection");
            setAutoConnect(gatt, autoConnect);

            final Method connectMethod = gatt.getClass().getDeclaredMethod("connect", Boolean.class, BluetoothGattCallback.class);
            connectMethod.setAccessible(true);

            return (Boolean) connectMethod.invoke(gatt, true, callback);
        }

    }

}
