/*
 * Builds command frames for a Bluetooth-connected device and also supplies byte, CRC and Android
 * helpers. The read, write, EEPROM and config builders hand their frames to MainActivity's
 * asynchronous send queue, and only when MainActivity.DeviceConnected_flg is set. send_cmd wraps a
 * payload in the transport frame with a packet counter and CRC16 and writes it straight to
 * mService. It keeps a copy of that frame so resendLatestMessage can restamp and resend it. EEPROM
 * writes are first compared against the connected receiver's cached EEPROM blob, and
 * checkPageOffset splits any write that crosses a 128-byte page. Multi-byte numbers are big-endian
 * throughout, via NumberToArray and ArrayToInteger.
 */
package com.alnenix.icarusblueplus.functions;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.other.ConnectConfigTimer;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

@SuppressWarnings({"WeakerAccess", "RedundantSuppression", "unused"})
public class Functions {
    public static final String TAG = "Functions";
    // Last complete frame built by send_cmd, reused by resendLatestMessage; it is null until
    // send_cmd has run once.
    public static byte[] sendArrayCopy;
    // Set to true by resendLatestMessage; nothing in this class sets it back to false.
    public static boolean messageResend = false;
    // Activity registered through setCurrentActivity; it is null until then.
    private static Activity mCurrentActivity = null;

    // Builds a 4-byte read request of 'R', module, address and length, each cut to its low byte,
    // so address 300 is sent as 44. When no device is connected, the request is dropped without
    // notice.
    public static void send_read_multi(int module, int address, int length) {
        byte[] send_array = new byte[4];
        send_array[0] = 'R';
        send_array[1] = (byte) module;
        send_array[2] = (byte) address;
        send_array[3] = (byte) length;
        if (MainActivity.DeviceConnected_flg) {
            MainActivity.asyncBluetoothSendTask.addToQueue(send_array, MainActivity.asyncContext);
        }
    }


    // Uses the same 4-byte header followed by the first length bytes of Write_Array, so
    // Write_Array must hold at least length bytes.
    public static void send_write_multi(int module, int address, int length, byte[] Write_Array) {
        byte[] send_array = new byte[4 + length];
        send_array[0] = 'W';
        send_array[1] = (byte) module;
        send_array[2] = (byte) address;
        send_array[3] = (byte) length;
        for (int i = 0; i < length; i++) {
            send_array[i + 4] = Write_Array[i];
        }
        if (MainActivity.DeviceConnected_flg) {
            MainActivity.asyncBluetoothSendTask.addToQueue(send_array, MainActivity.asyncContext);
        }
    }


    // Builds a fixed 15-byte 'U' frame with header bytes 1-10 and the address as 4 big-endian
    // bytes at positions 11-14; for example, Address 0x0102 gives 00 00 01 02.
    public static void send_read_EEPROM(int mod, int Address) {
        byte[] send_array = new byte[15];
        byte[] temp_array = new byte[4];
        send_array[0] = 'U';
        send_array[1] = 1;  //Version
        send_array[2] = 1;  //Content
        send_array[3] = 11; //Total length
        send_array[4] = 1;  // Compressed PDU
        send_array[5] = (byte) mod;
        send_array[6] = 0;  // Reserved
        send_array[7] = 0;
        send_array[8] = 0;
        send_array[9] = 0;
        send_array[10] = 0; // Not encrypted

        NumberToArray(temp_array, Address, 4, 0);
        send_array[11] = temp_array[0];
        send_array[12] = temp_array[1];
        send_array[13] = temp_array[2];
        send_array[14] = temp_array[3];

        if (MainActivity.DeviceConnected_flg) {
            MainActivity.asyncBluetoothSendTask.addToQueue(send_array, MainActivity.asyncContext);
        }
    }

    // Returns true when check matches source byte for byte starting at offset; an empty check
    // always matches. source must hold offset + check.length bytes, or the array index throws.
    public static boolean compareArray(byte[] source, byte[] check, int offset) {
        int i;
        for (i = 0; i < check.length; i++) {
            if (source[i + offset] != check[i]) {
                return false;
            }
        }
        return true;
    }


    // Uses the same 15-byte header as send_write_EEPROM, followed by the data; bytes 7-10 stay
    // zero.
    public static void send_write_EEPROM_array(int Address, byte[] data) {
        byte[] send_array = new byte[data.length + 15];
        byte[] temp_array = new byte[4];

        send_array[0] = 'V';
        send_array[1] = 1;  //Version
        send_array[2] = 1;  //Content
        send_array[3] = (byte) (data.length + 11); //Total length = ModHeader (10) + Data(n) + Address (4)
        send_array[4] = (byte) 0b10000000;  // Compressed PDU
        send_array[5] = (byte) data.length;  // Data length
        send_array[6] = 3;  // EEPROM module

        // check if the write is required (skip it when the EEPROM already holds the same data)
        boolean arrays_are_same = compareArray(MainActivity.receivers.get_Receiver(MainActivity.ConnectedDevicePosition).get_blob(MainActivity.Module.Eeprom.getValue()).getBlob_array(), data, Address);

        // The comparison reads the cached blob at Address, so that blob must be at least Address +
        // data.length bytes long.
        if (arrays_are_same) {
            Log.d(TAG, "send_write_EEPROM_array()    Array's are the same. No need to send");
        } else {
            Log.d(TAG, "send_write_EEPROM_array()       Array's are not the same. Sending array:");
            NumberToArray(temp_array, Address, 4, 0);
            send_array[11] = temp_array[0];
            send_array[12] = temp_array[1];
            send_array[13] = temp_array[2];
            send_array[14] = temp_array[3];


            for (int i = 0; i < data.length; i++) {
                send_array[i + 15] = data[i];
            }
            if (MainActivity.DeviceConnected_flg) {
                // EEPROM pages are 128 bytes, and page_boundary_start is the first address of the
                // next page. With Address 120 and 10 bytes, the boundary is 128 and 130 > 128, so
                // the write is split into 8 bytes at 120 and 2 bytes at 128. With Address 120 and
                // 8 bytes, the write ends exactly at 128 and goes as one frame.
                int page_boundary_start = (Address / 128 + 1) * 128;
                if ((Address + data.length) > page_boundary_start) {
                    //select page boundary is crossed during write - make two separate writes
                    checkPageOffset(data, Address, data.length);
                } else {
                    //all data is on the same page, safe to continue with the write
                    MainActivity.asyncBluetoothSendTask.addToQueue(send_array, MainActivity.asyncContext);
                }
            }
        }

    }

    // Splits one write into two 'V' frames at the next 128-byte boundary and queues the first page
    // before the second. Only one split is made, so the data must span at most two pages.
    // data.length must equal length, because the arrays are sized from length but filled from
    // data. No connection check is made here; the callers check the flag.
    public static void checkPageOffset(byte[] data, int Address, int length) {
        //page offset would happen here - make sure no data is written over the page boundary.
        int page_boundary_start = (Address / 128 + 1) * 128;
        // For example, Address 250 with length 12 gives boundary 256, 6 bytes on the second page
        // and 6 on the first.
        int data_to_be_written_on_second_page = (Address + length) - page_boundary_start;
        int data_to_be_written_on_first_page = length - data_to_be_written_on_second_page;
        byte[] array1 = new byte[data_to_be_written_on_first_page];
        byte[] array2 = new byte[data_to_be_written_on_second_page];

        int index1 = 0;
        int index2 = 0;

        for (int i = 0; i < data.length; ++i) {
            if (i < data_to_be_written_on_first_page) {
                // Then, fill data in to array one.
                array1[index1] = data[i];
                ++index1;
            } else {
                // At last, fill data in to array two.
                array2[index2] = data[i];
                ++index2;
            }
        }

        byte[] send_array1 = new byte[data_to_be_written_on_first_page + 15];

        send_array1[0] = 'V';
        send_array1[1] = 1;  //Version
        send_array1[2] = 1;  //Content
        send_array1[3] = (byte) (data_to_be_written_on_first_page + 11);  //Total length = ModHeader (10) + Data(n) + Address (4)
        send_array1[4] = (byte) 0b10000000;  // Compressed PDU
        send_array1[5] = (byte) data_to_be_written_on_first_page;  // Data length
        send_array1[6] = 3;  // EEPROM module

        byte[] temp_array = new byte[4];
        NumberToArray(temp_array, Address, 4, 0);
        send_array1[11] = temp_array[0];
        send_array1[12] = temp_array[1];
        send_array1[13] = temp_array[2];
        send_array1[14] = temp_array[3];

        for (int i = 0; i < data_to_be_written_on_first_page; i++) {
            send_array1[i + 15] = array1[i];
        }

        MainActivity.asyncBluetoothSendTask.addToQueue(send_array1, MainActivity.asyncContext);

        byte[] send_array2 = new byte[data_to_be_written_on_second_page + 15];

        send_array2[0] = 'V';
        send_array2[1] = 1;  //Version
        send_array2[2] = 1;  //Content
        send_array2[3] = (byte) (data_to_be_written_on_second_page + 11);  //Total length = ModHeader (10) + Data(n) + Address (4)
        send_array2[4] = (byte) 0b10000000;  // Compressed PDU
        send_array2[5] = (byte) data_to_be_written_on_second_page;  // Data length
        send_array2[6] = 3;  // EEPROM module

        temp_array = new byte[4];
        // The second frame starts at the boundary itself: Address plus the first part's length,
        // e.g. 250 + 6 = 256.
        NumberToArray(temp_array, Address + data_to_be_written_on_first_page, 4, 0);
        send_array2[11] = temp_array[0];
        send_array2[12] = temp_array[1];
        send_array2[13] = temp_array[2];
        send_array2[14] = temp_array[3];

        for (int i = 0; i < data_to_be_written_on_second_page; i++) {
            send_array2[i + 15] = array2[i];
        }

        MainActivity.asyncBluetoothSendTask.addToQueue(send_array2, MainActivity.asyncContext);


    }

    // Writes Value at Address as size big-endian bytes, for example Value 1000 with size 2 gives
    // 03 E8; NumberToArray fills at most 4 bytes. The send is skipped when the cached EEPROM bytes
    // at Address already equal these bytes.
    public static void send_write_EEPROM(int Address, int size, int Value) {
        byte[] send_array = new byte[size + 15];

        send_array[0] = 'V';
        send_array[1] = 1;    //Version
        send_array[2] = 1;    //Content
        send_array[3] = (byte) (size + 11);  //Total length = ModHeader (10) + Data(n) + Address (4)
        send_array[4] = (byte) 0b10000000;  // Compressed PDU
        send_array[5] = (byte) size;    // Data length
        send_array[6] = 3;  // EEPROM module

        //Check if Value are the same as current value
        byte[] current_value = MainActivity.receivers.get_Receiver(MainActivity.ConnectedDevicePosition).get_blob(MainActivity.Module.Eeprom.getValue()).getBlob_array();
        byte[] value_array = new byte[size];

        NumberToArray(value_array, Value, size, 0);
        boolean arrays_are_same = compareArray(current_value, value_array, Address);

        if (arrays_are_same) {
            Log.d(TAG, "send_write_EEPROM()      Array's are the same. No need to send");
        } else {
            Log.d(TAG, "send_write_EEPROM()      Array's are not the same. Sending array:");
            byte[] temp_array = new byte[4];
            NumberToArray(temp_array, Address, 4, 0);
            send_array[11] = temp_array[0];
            send_array[12] = temp_array[1];
            send_array[13] = temp_array[2];
            send_array[14] = temp_array[3];

            // The payload starts at byte 15, right after the 4 address bytes.
            System.arraycopy(value_array, 0, send_array, 15, size);
            if (MainActivity.DeviceConnected_flg) {
                // Uses the same page check as send_write_EEPROM_array. A split rebuilds both
                // frames from value_array, so send_array is not sent on that path.
                if ((Address + size) > ((Address / 128 + 1) * 128)) {
                    checkPageOffset(value_array, Address, size);
                    //page offset would happen here - make sure no data is written over the page boundary.

                } else {
                    MainActivity.asyncBluetoothSendTask.addToQueue(send_array, MainActivity.asyncContext);
                }
            }
        }
    }


    // Builds 'C', 0x05, Tablenr, a length byte, index, the Index_array slots, Action, then
    // Config_array. The length byte counts index, Action and both arrays, so 2 index bytes and 3
    // config bytes give 7 and an 11-byte frame.
    public static void send_config_mapped_array(int Tablenr, int index, byte[] Index_array, int Action, byte[] Config_array) {
        byte[] send_array = new byte[2 + 4 + Index_array.length + Config_array.length];

        send_array[0] = 'C';  //Send config
        send_array[1] = 0x05;  //Mapped table
        send_array[2] = (byte) Tablenr;  //Table number for read
        send_array[3] = (byte) (Index_array.length + Config_array.length + 2);  //Length of index and Action below

        send_array[4] = (byte) index;
        // When index is 0 or less, the Index_array slots are still reserved in the frame but left
        // zero.
        if (index > 0) {
            for (int i = 0; i < Index_array.length; i++) {
                send_array[i + 5] = Index_array[i];
            }
        }


        // Action sits right after the Index_array slots, and Config_array follows it.
        send_array[5 + (byte) Index_array.length] = (byte) Action;
        for (int i = 0; i < Config_array.length; i++) {
            send_array[i + 6 + (byte) Index_array.length] = Config_array[i];
        }

        if (MainActivity.DeviceConnected_flg) {
            MainActivity.asyncBluetoothSendTask.addToQueue(send_array, MainActivity.asyncContext);
        }


    }


    // Builds 'c', 0x05, Index, the Index_array length, then its bytes; an empty Index_array gives
    // a 4-byte frame.
    public static void send_read_write_mapped(int Index, byte[] Index_array) {
        byte[] send_array = new byte[2 + 2 + Index_array.length];

        send_array[0] = 'c';
        send_array[1] = 0x05; //Table
        send_array[2] = (byte) Index;  //Index


        send_array[3] = (byte) Index_array.length;

        if (Index_array.length > 0) {
            for (int i = 0; i < Index_array.length; i++) {
                send_array[i + 4] = Index_array[i];
            }
        }
        if (MainActivity.DeviceConnected_flg) {
            MainActivity.asyncBluetoothSendTask.addToQueue(send_array, MainActivity.asyncContext);
        }

    }


    // Wraps a payload in the frame [0x0d, CRC high, CRC low, counter, length, payload]. The frame
    // is written directly to mService rather than queued, after which MainActivity.messageReceived
    // is cleared.
    public static void send_cmd(byte[] message) {
        byte[] send_array = new byte[5 + message.length];

        send_array[0] = 0x0d;   //Identifier
        // bytes 1 and 2 hold the CRC16, filled in below
        MainActivity.Send_Package_cnt++;

        // The counter runs up to 127 and then wraps, since 127 + 1 = 128 > 0x7f resets it to 0.
        if (MainActivity.Send_Package_cnt > 0x7f) {
            MainActivity.Send_Package_cnt = 0;
        }

        // ConnectConfigTimer.ResetCounter forces this frame to carry counter 0, and the flag is
        // consumed here.
        if (ConnectConfigTimer.ResetCounter) {
            ConnectConfigTimer.ResetCounter = false;
            MainActivity.Send_Package_cnt = 0;
        }

        send_array[3] = (byte) MainActivity.Send_Package_cnt; //Index8
        send_array[4] = (byte) message.length;  //Length

        for (int i = 0; i < message.length; i++) {
            send_array[i + 5] = message[i];
        }

        // The CRC covers counter, length and payload (index 3 to the end) but not the identifier
        // or the CRC slots, so it must run after those bytes are set.
        byte[] local_crc16 = calculatecrc16(send_array, 3, send_array.length);

        send_array[1] = local_crc16[0];
        send_array[2] = local_crc16[1];

        // The copy is kept even when disconnected, so a later resend sends this frame.
        sendArrayCopy = Arrays.copyOf(send_array, send_array.length);
        if (MainActivity.DeviceConnected_flg) {
            MainActivity.mService.writeRXCharacteristic(send_array);
            MainActivity.messageReceived = false;
        } else {
            Log.e(TAG, "Not able to send. Device disconnect!!!!");
        }

    }

    // Needs an earlier send_cmd, since it reuses sendArrayCopy. Passing true restarts the counter
    // at 0; false advances it with the same wrap after 127. The CRC is recomputed because the
    // counter byte lies inside the range it covers.
    public static void resendLatestMessage(boolean updateSendPackage_cnt) {
        //Resends the latest message with an updated package counter and CRC.
        Log.e(TAG, "resendLatestMessage()");
        messageResend = true;
        //First, update Send_Package_cnt
        if (updateSendPackage_cnt) {
            MainActivity.Send_Package_cnt = 0;
        } else {
            MainActivity.Send_Package_cnt++;
            if (MainActivity.Send_Package_cnt > 0x7f) {
                MainActivity.Send_Package_cnt = 0;
            }
        }

        sendArrayCopy[3] = (byte) MainActivity.Send_Package_cnt; //Index8

        byte[] local_crc16 = calculatecrc16(sendArrayCopy, 3, sendArrayCopy.length);

        sendArrayCopy[1] = local_crc16[0];
        sendArrayCopy[2] = local_crc16[1];

        if (MainActivity.DeviceConnected_flg) {
            MainActivity.mService.writeRXCharacteristic(sendArrayCopy);
            MainActivity.messageReceived = false;
        } else {
            Log.e(TAG, "Not able to send. Device disconnect!!!!");
        }
    }

    // Computes a 16-bit CRC over calc_array from start_byte up to but excluding end_byte, starting
    // from 0. For each byte it swaps the two CRC bytes, XORs the byte in, then applies three
    // shift/XOR steps masked to 16 bits. The result is returned high byte first, and an empty
    // range gives 00 00.
    public static byte[] calculatecrc16(byte[] calc_array, int start_byte, int end_byte) {
        int crc = 0x0000;                 // initial value
        for (int i = start_byte; i < end_byte; i++) {
            int b = calc_array[i] & 0xFF;
            crc = (((crc << 8) | (crc >>> 8)) & 0xFFFF) ^ (b & 0xFF);
            crc ^= (crc & 0xff) >> 4;
            crc ^= ((crc << 8) << 4) & 0xFFFF;
            crc ^= (((crc & 0xff) << 4) << 1) & 0xFFFF;
        }

        crc = crc & 0xFFFF;
        return new byte[]{(byte) ((crc >> 8) & 0xff), (byte) (crc & 0xff)};

    }

    // Computes a java.util.zip CRC32 and returns it as 4 big-endian bytes via NumberToArray. The
    // third argument is passed to Checksum.update as its length parameter.
    public static byte[] calculatecrc32(byte[] calc_array, int start_byte, int end_byte) {
        //calculate checksum
        Checksum checksum = new CRC32();
        checksum.update(calc_array, start_byte, end_byte);

        // get the 32-bit value of the checksum
        byte[] output_array = new byte[4];
        NumberToArray(output_array, checksum.getValue(), 4, 0);

        return output_array;
    }

    // Reads length (1-4) bytes at start_pos as a big-endian unsigned value, so 01 2C with length 2
    // gives 300. Each byte is masked with 0xFF so negative bytes don't sign-extend.
    public static int ArrayToInteger(byte[] array, int length, int start_pos) //byte to int
    {
        int output = 0;
        int shift = ((length - 1) * 8);
        output = (array[start_pos++] & 0xFF) << shift;
        shift -= 8;
        if (length > 1) {
            output += (array[start_pos++] & 0xFF) << shift;
            shift -= 8;
        }

        if (length > 2) {
            output += (array[start_pos++] & 0xFF) << shift;
        }

        if (length > 3) {
            // The fourth byte is the lowest, so it is added without a shift.
            output += (array[start_pos++]) & 0x000000FF;
        }

        return output;
    }

    // Reads 1 or 2 bytes big-endian into a short; FF FE gives -2 because the sum is cast back to
    // 16 bits.
    public static short ArrayToShort(byte[] array, int length, int start_pos) //byte to short
    {
        short output = 0;
        int shift = ((length - 1) * 8);
        output = (short) ((array[start_pos++] & 0xFF) << shift);
        shift -= 8;
        if (length > 1) {
            output += (short) ((array[start_pos] & 0xFF) << shift);
        }

        return output;
    }


    // Writes the low length (1-4) bytes of Value into Array from start_pos, most significant
    // first, so 300 with length 4 gives 00 00 01 2C. Bytes of Value above length are dropped.
    public static void NumberToArray(byte[] Array, long Value, int length, int start_pos) {
        int shift = ((length - 1) * 8);
        Array[start_pos++] = (byte) (Value >> shift);
        shift -= 8;
        if (length > 1) {
            Array[start_pos++] = (byte) (Value >> shift);
            shift -= 8;
        }
        if (length > 2) {
            Array[start_pos++] = (byte) (Value >> shift);
        }
        if (length > 3) {
            // The last of four bytes is the lowest byte, so it needs no shift.
            Array[start_pos] = (byte) Value;
        }

    }

    public static void hideKeyboard(Activity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        //Find the currently focused view, so we can grab the correct window token from it.

        View view = activity.getCurrentFocus();

        //If no view currently has focus, create a new one, just so we can grab a window token from it

        if (view == null) {
            view = new View(activity);
        }

        // Flag 0 passes no extra hide options.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    public static void saveSharedSetting(Context ctx, String settingName, String settingValue) {

        // apply writes asynchronously. readSharedSetting must use the same "pref" file.
        SharedPreferences savedSession = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = savedSession.edit();

        editor.putString(settingName, settingValue);

        editor.apply();

    }

    // Reads from the same "pref" file that saveSharedSetting writes, and returns defaultValue when
    // the key is absent.
    public static String readSharedSetting(Context ctx, String settingName, String defaultValue) {

        SharedPreferences savedSession = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);

        return savedSession.getString(settingName, defaultValue);

    }

    // Bit helpers on an int, where offset 0 is the least significant bit. For example,
    // setBitPos(0b0001, 2) gives 0b0101 and clearBitPos(0b0101, 0) gives 0b0100.
    public static int setBitPos(int myByte, int offset) {
        return myByte | (1 << offset);
    }

    public static Boolean checkBitPos(int myByte, int offset) {
        return ((myByte & (1 << offset)) != 0);
    }

    public static int clearBitPos(int myByte, int offset) {
        return myByte & ~(1 << offset);
    }

    // Returns the low nibble, or the high one when DoubleShift is true, so 0xA7 gives 0x07 or
    // 0x0A. The 0x0F mask removes the sign bits that shifting a negative byte brings in.
    public static byte getNibble(byte myByte, boolean DoubleShift) {
        byte output = 0;
        if (DoubleShift) {
            myByte >>>= 4;
        }
        output |= (myByte & 0x0F);
        return output;
    }

    // Returns nibble n counted from the least significant end, so (0x1234, 1) gives 0x3.
    public static int getNibbleFromInt(int myInt, int n) {
        byte output = 0;
        myInt = myInt >> (4 * n);
        output |= (myInt & 0x0F);
        return output;
    }

    // Finds the bonded device whose address string equals deviceAddress exactly and removes its
    // bond, stopping at the first success. Returns false when no bonded device matches or every
    // removal fails.
    public static boolean removeBonding(String deviceAddress) {
        Set<BluetoothDevice> bondedDevices = MainActivity.mBluetoothAdapter.getBondedDevices();

        boolean removed = false;
        for (BluetoothDevice device : bondedDevices) {
            if (device.getAddress().equals(deviceAddress)) {

                try {

                    removed = removeBond(device);

                    if (removed) break;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i("Log", "The bonding is removed: " + removed);

        return removed;
    }

    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    // Stores the activity in the static field that getCurrentActivity returns; the reference is
    // held until it is replaced.
    public static void setCurrentActivity(Activity mCurrentActivity) {
        Log.d(TAG, "setCurrentActivity() " + mCurrentActivity);
        Functions.mCurrentActivity = mCurrentActivity;
    }


    // Calls BluetoothDevice's removeBond through reflection on the device's own class. Any error
    // is logged and returns false, so the declared exception never leaves this method.
    public static boolean unpairDevice(BluetoothDevice device) throws Exception {
        Boolean r = false;
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);

            r = (Boolean) m.invoke(device, (Object[]) null);
            if (r) {
                Log.i(TAG, "Successfully removed bond");
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR: could not remove bond");
            e.printStackTrace();
            return false;
        }
        return r;
    }

    // Looks the device up again by address on the default adapter, then calls removeBond by
    // reflection. Returns false when there is no adapter, on any exception, or when the call
    // doesn't return TRUE.
    public static boolean removeBond(BluetoothDevice btDevice) {
        boolean result = false;

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter != null) {
            final BluetoothDevice device = adapter.getRemoteDevice(btDevice.getAddress());

            if (device != null) {
                try {
                    Method m = BluetoothDevice.class.getMethod("removeBond", (Class[]) null);
                    result = Boolean.TRUE.equals(m.invoke(device, (Object[]) null));
                } catch (Exception e) {
                    result = false;
                }
            }
        }
        return result;
    }

}
