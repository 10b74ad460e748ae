package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the smart bed's BLE side (a device that cannot be had here; not rebuilt), on
 * Robolectric's Bluetooth shadows. It advertises its name to the LE scanner and takes GATT
 * connections to its address (through the Radio shadow, which a run registers with
 * {@code @Config(shadows = BleBed.Radio.class)}). Its settings are the router it can reach and
 * the address it then reports (ip, port: the system properties kksmartbed.bed.ip and
 * kksmartbed.bed.port, loopback by default).
 * <ul>
 * <li>"KSWF" beds: service ...e0, Wi-Fi credentials written to ...e2 as 0D0A "ssid:..pwd:.." 0A0D
 * (in packets of any size). The bed then drops the link to join the router; on the next
 * connection, once notifications on ...e1 are enabled, it sends its JSON (Bed_MOD, Productkey,
 * Devicename, IP, Port) followed by CR LF, in 20-byte notifications, if it joined.</li>
 * <li>"MK_" beds: characteristics c303 (write) and c305 (notify) in service c300 (the stand-in's
 * own choice; the app looks only at the characteristics). JSON commands: {"cmd":241,"data":
 * Base64 of {"ssid","password",..}} is answered "OK_" + address; {"cmd":242} is answered with the
 * router report {"ip","rssi","routerSSID","version"} if it joined, else not at all.</li>
 * </ul>
 * Everything it sends, and every GATT callback, reaches the app later on the main looper, as
 * from a radio.
 */
public class BleBed {

    static final UUID KSWF_SERVICE = UUID.fromString("d973f2e0-b19e-11e2-9e96-0800200c9a66");
    static final UUID KSWF_NOTIFY = UUID.fromString("d973f2e1-b19e-11e2-9e96-0800200c9a66");
    static final UUID KSWF_WRITE = UUID.fromString("d973f2e2-b19e-11e2-9e96-0800200c9a66");
    static final UUID MK_SERVICE = UUID.fromString("0000c300-0000-1000-8000-00805f9b34fb");
    static final UUID MK_NOTIFY = UUID.fromString("0000c305-0000-1000-8000-00805f9b34fb");
    static final UUID MK_WRITE = UUID.fromString("0000c303-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final Map<String, BleBed> ON_AIR = new ConcurrentHashMap<>();

    public final String name;
    public final String mac;
    public final String routerSsid;
    public final String routerPassword;
    public String ip = System.getProperty("kksmartbed.bed.ip", "127.0.0.1");
    public String port = System.getProperty("kksmartbed.bed.port", "20000");
    public String model = "3";
    public String productKey = "kksmartbed";

    /** The credentials last written to the bed. */
    public volatile String givenSsid;
    public volatile String givenPassword;
    private volatile boolean joined;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final boolean mk;
    private BluetoothGatt link;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyChar;

    public BleBed(String name, String mac, String routerSsid, String routerPassword) {
        this.name = name;
        this.mac = mac;
        this.routerSsid = routerSsid;
        this.routerPassword = routerPassword;
        this.mk = name.startsWith("MK_");
    }

    /** Starts advertising: every LE scan from now on reports the bed. */
    public BleBed start() {
        ON_AIR.put(mac, this);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        return this;
    }

    public boolean joined() {
        return joined;
    }

    private synchronized void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        app = shadow.getGattCallback();
        link = gatt;
        BluetoothGattService service = new BluetoothGattService(mk ? MK_SERVICE : KSWF_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyChar = new BluetoothGattCharacteristic(mk ? MK_NOTIFY : KSWF_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyChar);
        service.addCharacteristic(new BluetoothGattCharacteristic(mk ? MK_WRITE : KSWF_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyChar);
        shadow.setGattCallback(new Air(app));
        later(() -> shadow.notifyConnection(mac));
    }

    /** Bytes the phone wrote to the bed's write characteristic. */
    private synchronized void heard(byte[] bytes) {
        received.write(bytes, 0, bytes.length);
        byte[] all = received.toByteArray();
        try {
            if (mk) {
                JSONObject command = new JSONObject(new String(all, StandardCharsets.UTF_8));
                received.reset();
                if (command.getInt("cmd") == 241) {
                    JSONObject wifi = new JSONObject(new String(Base64.decode(command.getString("data"), Base64.DEFAULT), StandardCharsets.UTF_8));
                    given(wifi.getString("ssid"), wifi.getString("password"));
                    send(("OK_" + mac).getBytes(StandardCharsets.UTF_8));
                } else if (command.getInt("cmd") == 242 && joined) {
                    send(new JSONObject().put("ip", ip).put("rssi", "-45").put("routerSSID", givenSsid)
                            .put("version", "1.0.0").toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (all.length >= 4 && all[0] == 0x0D && all[1] == 0x0A
                    && all[all.length - 2] == 0x0A && all[all.length - 1] == 0x0D) {
                received.reset();
                String text = new String(all, 2, all.length - 4, StandardCharsets.UTF_8);
                int pwd = text.indexOf("pwd:");
                given(text.substring("ssid:".length(), pwd), text.substring(pwd + "pwd:".length()));
                // restarts its radio to join the router: the phone sees the link drop
                ShadowBluetoothGatt shadow = Shadow.extract(link);
                later(() -> shadow.notifyDisconnection(mac));
            }
        } catch (Exception e) {
            // not a whole command yet
        }
    }

    private void given(String ssid, String password) {
        givenSsid = ssid;
        givenPassword = password;
        joined = ssid.equals(routerSsid) && password.equals(routerPassword);
        System.out.println("[ble bed " + name + "] Wi-Fi \"" + ssid + "\" given; joined: " + joined);
    }

    /** The phone enabled notifications: a KSWF bed that joined its router now tells its address. */
    private synchronized void subscribed() {
        if (!mk && joined) {
            String reply = "{\"Bed_MOD\":\"" + model + "\",\"Productkey\":\"" + productKey + "\",\"Devicename\":\""
                    + name + "\",\"IP\":\"" + ip + "\",\"Port\":\"" + port + "\"}\r\n";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < bytes.length; i += 20) {
                send(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
            }
        }
    }

    /** Sends bytes as one notification of the bed's notify characteristic. */
    public synchronized void send(byte[] bytes) {
        BluetoothGatt gatt = link;
        BluetoothGattCallback callback = app;
        BluetoothGattCharacteristic characteristic = notifyChar;
        later(() -> {
            characteristic.setValue(bytes);
            callback.onCharacteristicChanged(gatt, characteristic, bytes);
        });
    }

    private static void later(Runnable radio) {
        new Handler(Looper.getMainLooper()).post(radio);
    }

    /** The air between phone and bed: hands the app's GATT callbacks on later, and listens in. */
    private class Air extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Air(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            later(() -> app.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            later(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            later(() -> app.onMtuChanged(gatt, mtu, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            later(() -> app.onCharacteristicWrite(gatt, characteristic, status));
            later(() -> heard(value));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            boolean enable = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            later(() -> app.onDescriptorWrite(gatt, descriptor, status));
            if (enable) {
                later(BleBed.this::subscribed);
            }
        }
    }

    /** The Bluetooth device shadow that puts connections to a started bed's address through to it. */
    @Implements(BluetoothDevice.class)
    public static class Radio extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice device;

        @Implementation
        protected String getName() {
            BleBed bed = ON_AIR.get(device.getAddress());
            return bed != null ? bed.name : super.getName();
        }

        @Implementation
        protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
            return reach(super.connectGatt(context, autoConnect, callback));
        }

        @Implementation
        protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback, int transport) {
            return reach(super.connectGatt(context, autoConnect, callback, transport));
        }

        @Implementation
        protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback, int transport, int phy) {
            return reach(super.connectGatt(context, autoConnect, callback, transport, phy));
        }

        private BluetoothGatt reach(BluetoothGatt gatt) {
            BleBed bed = ON_AIR.get(device.getAddress());
            if (bed != null) {
                bed.accept(gatt);
            }
            return gatt;
        }
    }
}
