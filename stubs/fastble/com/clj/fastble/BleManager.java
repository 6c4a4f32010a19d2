// A small replacement for the FastBle library's BleManager, written for this app, on Android's own Bluetooth LE
// classes: scans run on the adapter's BluetoothLeScanner (with the rule's service filter and timeout), connections
// on BluetoothDevice.connectGatt; notify and write run one at a time on each connection (write in 20-byte packets).
// Every callback comes on the main thread. The other side is whatever the adapter reaches (under Robolectric: what
// a test adds through the Bluetooth shadows).
package com.clj.fastble;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressLint("MissingPermission")
public class BleManager {
    private static final BleManager INSTANCE = new BleManager();
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Both timeouts are fixed here; FastBle uses the same defaults but lets setConnectOverTime and
     * setOperateTimeout change them, and this stub has no such setters.
     */
    private static final long CONNECT_TIMEOUT = 10000, OPERATE_TIMEOUT = 5000;
    /**
     * Writes are always split into 20-byte packets; FastBle lets setSplitWriteNum change the
     * packet size and has write overloads that send the data unsplit.
     */
    private static final int PACKET = 20;

    private Application context;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private final Map<String, Connection> connections = new LinkedHashMap<>();
    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private final Runnable scanTimeout = this::cancelScan;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public boolean isSupportBle() {
        return context != null && BluetoothAdapter.getDefaultAdapter() != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private static void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else main().post(task);
    }

    public void scan(final BleScanCallback callback) {
        BluetoothLeScanner scanner = isBlueEnable() ? BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() : null;
        if (scanner == null || scanCallback != null) {
            onMain(() -> callback.onScanStarted(false));
            return;
        }
        List<ScanFilter> filters = null;
        // Only the rule's service UUIDs and scan timeout take effect; the device-name and MAC
        // filters that FastBle applies from its scan rule are not used by this stub.
        if (scanRule.getServiceUuids() != null && scanRule.getServiceUuids().length > 0) {
            filters = new ArrayList<>();
            for (UUID uuid : scanRule.getServiceUuids()) filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        scanResults.clear();
        bleScanCallback = callback;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                onMain(() -> found(this, result));
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                onMain(() -> {
                    for (ScanResult result : results) found(this, result);
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                onMain(() -> {
                    if (scanCallback == this) cancelScan();
                });
            }
        };
        onMain(() -> callback.onScanStarted(true));
        scanner.startScan(filters, new ScanSettings.Builder().build(), scanCallback);
        if (scanRule.getScanTimeOut() > 0) main().postDelayed(scanTimeout, scanRule.getScanTimeOut());
    }

    private void found(ScanCallback from, ScanResult result) {
        if (scanCallback != from) return;
        for (BleDevice d : scanResults) if (d.getMac().equals(result.getDevice().getAddress())) return;
        BleDevice device = new BleDevice(result.getDevice(), result.getRssi());
        scanResults.add(device);
        bleScanCallback.onScanning(device);
    }

    /** Stops the running scan, if any, and reports what it found. */
    public void cancelScan() {
        if (scanCallback == null) return;
        main().removeCallbacks(scanTimeout);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.getBluetoothLeScanner() != null) adapter.getBluetoothLeScanner().stopScan(scanCallback);
        scanCallback = null;
        final BleScanCallback callback = bleScanCallback;
        final List<BleDevice> results = new ArrayList<>(scanResults);
        bleScanCallback = null;
        onMain(() -> callback.onScanFinished(results));
    }

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        if (!isBlueEnable() || context == null) {
            onMain(() -> callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth not enable!")));
            return null;
        }
        Connection connection = new Connection(bleDevice, callback);
        onMain(callback::onStartConnect);
        // autoConnect is always false here, whereas FastBle passes the scan rule's auto-connect
        // setting on to connectGatt.
        connection.gatt = bleDevice.getDevice().connectGatt(context, false, connection, BluetoothDevice.TRANSPORT_LE);
        main().postDelayed(connection.timeout, CONNECT_TIMEOUT);
        return connection.gatt;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Connection c : connections.values()) list.add(c.device);
        return list;
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        Connection c = connections.get(bleDevice.getMac());
        return c == null ? null : c.gatt;
    }

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        final Connection c = connections.get(bleDevice.getMac());
        if (c == null) {
            onMain(() -> callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!")));
            return;
        }
        c.enqueue(new Op() {
            BluetoothGattCharacteristic characteristic;

            @Override
            boolean start() {
                characteristic = c.find(uuidService, uuidNotify);
                if (characteristic == null || !c.gatt.setCharacteristicNotification(characteristic, true)) return false;
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
                if (descriptor == null) {
                    onResult(BluetoothGatt.GATT_SUCCESS);
                    return true;
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return c.gatt.writeDescriptor(descriptor);
            }

            @Override
            void onResult(int status) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
                    return;
                }
                c.notifies.put(characteristic.getUuid(), callback);
                c.done(this);
                callback.onNotifySuccess();
            }

            @Override
            void onFail(BleException e) {
                callback.onNotifyFailure(e);
            }
        });
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, final BleWriteCallback callback) {
        final Connection c = connections.get(bleDevice.getMac());
        if (c == null || data == null || data.length == 0) {
            onMain(() -> callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    c == null ? "This device not connect!" : "data is Null!")));
            return;
        }
        final int total = (data.length + PACKET - 1) / PACKET;
        c.enqueue(new Op() {
            BluetoothGattCharacteristic characteristic;
            byte[] packet;
            int current;

            @Override
            boolean start() {
                characteristic = c.find(uuidService, uuidWrite);
                return characteristic != null && next();
            }

            private boolean next() {
                packet = Arrays.copyOfRange(data, current * PACKET, Math.min(data.length, (current + 1) * PACKET));
                current++;
                characteristic.setValue(packet);
                return c.gatt.writeCharacteristic(characteristic);
            }

            @Override
            void onResult(int status) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
                    return;
                }
                callback.onWriteSuccess(current, total, packet);
                if (current == total) c.done(this);
                else if (!next()) fail(new BleException(BleException.ERROR_CODE_OTHER, "gatt writeCharacteristic fail"));
                else c.restartTimeout();
            }

            @Override
            void onFail(BleException e) {
                callback.onWriteFailure(e);
            }
        });
    }

    public void disconnect(BleDevice bleDevice) {
        Connection c = connections.get(bleDevice.getMac());
        if (c != null) {
            c.active = true;
            c.gatt.disconnect();
        }
    }

    public void destroy() {
        cancelScan();
        for (Connection c : new ArrayList<>(connections.values())) {
            c.active = true;
            c.gatt.disconnect();
            c.gatt.close();
        }
        connections.clear();
    }

    /** One GATT operation; start() false means it could not be sent. */
    private abstract static class Op {
        Connection connection;

        abstract boolean start();

        abstract void onResult(int status);

        abstract void onFail(BleException e);

        void fail(BleException e) {
            connection.done(this);
            onFail(e);
        }
    }

    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifies = new HashMap<>();
        final ArrayDeque<Op> queue = new ArrayDeque<>();
        final Runnable timeout = this::onTimeout;
        BluetoothGatt gatt;
        Op current;
        boolean connected;
        boolean active;

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        BluetoothGattCharacteristic find(String service, String characteristic) {
            BluetoothGattService s = gatt.getService(UUID.fromString(service));
            return s == null ? null : s.getCharacteristic(UUID.fromString(characteristic));
        }

        void enqueue(Op op) {
            op.connection = this;
            onMain(() -> {
                queue.add(op);
                if (current == null) runNext();
            });
        }

        private void runNext() {
            current = queue.poll();
            if (current == null) return;
            restartTimeout();
            if (!current.start()) current.fail(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support this operation"));
        }

        void restartTimeout() {
            main().removeCallbacks(timeout);
            main().postDelayed(timeout, OPERATE_TIMEOUT);
        }

        void done(Op op) {
            if (current != op) return;
            main().removeCallbacks(timeout);
            current = null;
            runNext();
        }

        private void onTimeout() {
            if (!connected) {
                gatt.disconnect();
                gatt.close();
                callback.onConnectFail(device, new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
            } else if (current != null) {
                current.fail(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            onMain(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!g.discoverServices()) {
                        g.disconnect();
                        g.close();
                        fail(status);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    g.close();
                    if (!connected) {
                        fail(status);
                        return;
                    }
                    connected = false;
                    connections.remove(device.getMac());
                    queue.clear();
                    if (current != null) current.fail(new BleException(BleException.ERROR_CODE_OTHER, "device disconnected"));
                    callback.onDisConnected(active, device, g, status);
                } else if (status != BluetoothGatt.GATT_SUCCESS && !connected) {
                    g.close();
                    fail(status);
                }
            });
        }

        private void fail(int status) {
            main().removeCallbacks(timeout);
            callback.onConnectFail(device, new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            onMain(() -> {
                if (connected) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    g.disconnect();
                    g.close();
                    fail(status);
                    return;
                }
                main().removeCallbacks(timeout);
                connected = true;
                connections.put(device.getMac(), this);
                callback.onConnectSuccess(device, g, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            onMain(() -> {
                if (current != null) current.onResult(status);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            onMain(() -> {
                if (current != null) current.onResult(status);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(characteristic.getUuid(), value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            changed(characteristic.getUuid(), characteristic.getValue());
        }

        private void changed(UUID uuid, byte[] value) {
            final byte[] data = value == null ? null : value.clone();
            onMain(() -> {
                BleNotifyCallback notify = notifies.get(uuid);
                if (notify != null) notify.onCharacteristicChanged(data);
            });
        }
    }
}
