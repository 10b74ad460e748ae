package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * BleService's queue of GATT operations. Run on its own thread, it starts one operation at a time
 * and the next only after onOperationComplete (or at once when an operation cannot start).
 */
public class CommandPool implements Runnable {

    public enum CommandType {
        write
    }

    private final BluetoothGatt gatt;
    private final LinkedBlockingQueue<Command> commands = new LinkedBlockingQueue<>();
    private boolean busy;

    public CommandPool(Context context, BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public void addCommand(CommandType type, byte[] data, BluetoothGattCharacteristic characteristic) {
        commands.add(new Command(type, data, characteristic));
    }

    public synchronized void onOperationComplete() {
        busy = false;
        notifyAll();
    }

    @Override
    public void run() {
        try {
            while (true) {
                Command command = commands.take();
                synchronized (this) {
                    while (busy) {
                        wait();
                    }
                    busy = true;
                }
                if (!start(command)) {
                    onOperationComplete();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private boolean start(Command command) {
        if (command.characteristic == null) {
            LogUtil.logError("no characteristic for " + command.type);
            return false;
        }
        try {
            command.characteristic.setValue(command.data);
            return gatt.writeCharacteristic(command.characteristic);
        } catch (RuntimeException e) {
            LogUtil.logError(e.toString());
            return false;
        }
    }

    private static class Command {
        final CommandType type;
        final byte[] data;
        final BluetoothGattCharacteristic characteristic;

        Command(CommandType type, byte[] data, BluetoothGattCharacteristic characteristic) {
            this.type = type;
            this.data = data;
            this.characteristic = characteristic;
        }
    }
}
