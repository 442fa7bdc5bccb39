/*
 * Turns numeric error codes into user-facing text and shows it, and prompts the user when
 * Bluetooth or location access is missing. ErrorDescription maps a code to a string resource id
 * using the ErrorList_Systeem table. showErrorBottomSheet shows that text, or a hex fallback, in a
 * bottom sheet whose clear button writes a clear command back through Functions.send_write_multi.
 * showPermissionBottomSheet picks a Bluetooth or a location message from its request code. Its
 * buttons lead to enabling the adapter, the location settings screen or
 * displayNeverAskAgainDialog. All methods are static, and dialogPresenting is the one piece of
 * shared state that tracks whether an error sheet is open.
 */
package com.alnenix.icarusblueplus.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.interfaces.PermissionUtils;

/**
 * Holds only static members and does not extend Activity, so every method that builds a dialog
 * takes the Context to build it in.
 */
public class ErrorActivity 
{
    public final static String TAG = ErrorActivity.class.getSimpleName();

    /**
     * Request code that selects the Bluetooth branch in showPermissionBottomSheet; any other
     * value, REQUEST_ACCESS_FINE_LOCATION_PERMISSION included, takes the location branch.
     */
    public static final int REQUEST_ENABLE_BT = 1;
    public static final int REQUEST_ACCESS_FINE_LOCATION_PERMISSION = 2;

	public static  Boolean 			popupPresenting 				= false;
    /**
     * Set true by showErrorBottomSheet once its sheet is shown and set false only by that sheet's
     * clear button.
     */
    public static  Boolean 			dialogPresenting 				= false;

    /**
     * Protocol, EEPROM, shared-memory and system codes, each paired with its numeric value.
     * ErrorDescription does not consult this enum, though its 0x0C case matches the value of
     * ERROR_PROTOCOL_MSG_TIMEOUT.
     */
    public enum ErrorList_Protocol
    {
        ERROR_PROTOCOL_CRC(0x0001),
        ERROR_PROTOCOL_START(0x0002),
        ERROR_PROTOCOL_CMD_UNKNOWN(0x0006),
        ERROR_PROTOCOL_READ_LENGTH(0x0007),
        ERROR_PROTOCOL_WRITE_LENGTH(0x0008),
        ERROR_PROTOCOL_MSG_COUNTER(0x0009),
        ERROR_PROTOCOL_DATA_SIZE(0x000A),
        ERROR_PROTOCOL_PASSWORD_INCORRECT(0x000B),
        ERROR_PROTOCOL_MSG_TIMEOUT(0x000C),
        ERROR_EEPROM_WRITE(0x0103),
        ERROR_EEPROM_INVALID_COMMAND(0x0104),
        ERROR_EEPROM_INVALID_ADDRESS(0x0105),
        ERROR_SHARED_MEM_UNKNOWN_MOD(0x0200),
        ERROR_SHARED_MEM_OUT_OF_BOUND(0x0201),
        ERROR_SHARED_MEM_DATA_OWNER(0x0202),
        ERROR_SHARED_MEM_NO_PASSWORD(0x0203),
        ERROR_SHARED_MEM_MAPPED_NOT_CFGD(0x0204),
        ERROR_SYSTEM_PLC_TICK_MISSED(0x0400),
        ERROR_DEVICE_NOT_BONDED(0x0401);

        private int value;
        ErrorList_Protocol(int value)
        {
            this.value = value;
        }
        public int getValue()
        {
            return value;
        }
    }

    /**
     * Each constant pairs a device error code with the string resource id of its message. The
     * codes fall into 0xA, 0xB, 0xC and 0xF leading-digit groups, plus Error_Transmitter at
     * 0x272E.
     */
    public enum ErrorList_Systeem
    {
        Undervoltage_electronic_control_unit(0xA001,R.string.error_undervoltage_electronic_control_unit),
        New_transmitter_connected_to_receiver(0xA002,R.string.error_new_transmitter_connected_to_receiver),
        all_transmitters_ereased_from_receiver(0xA003,R.string.error_all_transmitters_ereased_from_receiver),
        configuration_changed_by_user(0xA004,R.string.error_configuration_changed_by_user),
        restore_configuration_back_to_default(0xA005,R.string.error_restore_configuration_back_to_default),

        Undervoltage_electronic_control_unit_warning(0xB002,R.string.error_undervoltage_electronic_control_unit_warning),
        Overvoltage_electronic_control_unit(0xB003,R.string.error_overvoltage_electronic_control_unit),
        Overtemperature_device(0xB004,R.string.error_overtemperature_device),

        Overcurrent_output_1(0xC011,R.string.error_overcurrent_output_1),
        Overcurrent_output_2(0xC012,R.string.error_overcurrent_output_2),
        Overcurrent_output_3(0xC013,R.string.error_overcurrent_output_3),
        Overcurrent_output_4(0xC014,R.string.error_overcurrent_output_4),
        Overcurrent_output_5(0xC015,R.string.error_overcurrent_output_5),
        Overcurrent_output_6(0xC016,R.string.error_overcurrent_output_6),
        Overcurrent_output_7(0xC017,R.string.error_overcurrent_output_7),
        Overcurrent_output_8(0xC018,R.string.error_overcurrent_output_8),
        Total_current_consumption_to_high(0xC030,R.string.error_total_current_consumption_to_high),
        Main_FET_not_functional(0xC040,R.string.error_Main_FET_not_functional),

        CRC_error_PLC_application(0xF021,R.string.error_CRC_error_PLC_application),
        CRC_error_backup_flash(0xF022,R.string.error_CRC_error_backup_flash),
        CRC_error_EEPROM_config_data(0xF023,R.string.error_CRC_error_EEPROM_config_data),
        Unexpected_intern_restart(0xF024,R.string.error_unexpected_intern_restart),
        EEPROM_corrupted(0xF025,R.string.error_EEPROM_corrupted),

        Error_Transmitter(0x272E,R.string.error_Error_Transmitter);


        private int value;
        /**
         * An R.string id rather than text, so callers resolve it with getString or pass it to
         * setText(int).
         */
        private int description;

        ErrorList_Systeem(int value ,int description)
        {
            this.value = value;
            this.description = description;
        }
        public int getValue()
        {
            return value;
        }
        public int getDescription()
        {
            return description;
        }
    }

    /**
     * Returns the string resource id for Error and logs the matching constant's name at error
     * level. Example: 0xC013 logs Overcurrent_output_3 and returns that constant's description id.
     * A code with no case, such as 0x1234, logs nothing and returns 0, so callers must treat 0 as
     * "no message", as showErrorBottomSheet does. The switch repeats the enum table by hand, so a
     * new ErrorList_Systeem constant also needs a case here.
     */
    public static int ErrorDescription(int Error)
    {
        int errormessage = 0;
        switch (Error)
        {
            case 0xC011:
                Log.e(TAG, ErrorList_Systeem.Overcurrent_output_1.name());
                errormessage = ErrorList_Systeem.Overcurrent_output_1.getDescription();
                break;
            case 0xC012:
                Log.e(TAG, ErrorList_Systeem.Overcurrent_output_2.name());
                errormessage = ErrorList_Systeem.Overcurrent_output_2.getDescription();
                break;
            case 0xC013:
                Log.e(TAG, ErrorList_Systeem.Overcurrent_output_3.name());
                errormessage = ErrorList_Systeem.Overcurrent_output_3.getDescription();
                break;
            case 0xC014:
                Log.e(TAG, ErrorList_Systeem.Overcurrent_output_4.name());
                errormessage = ErrorList_Systeem.Overcurrent_output_4.getDescription();
                break;
            case 0xC015:
                Log.e(TAG,ErrorList_Systeem.Overcurrent_output_5.name());
                errormessage = ErrorList_Systeem.Overcurrent_output_5.getDescription();
                break;
            case 0xC016:
                Log.e(TAG,ErrorList_Systeem.Overcurrent_output_6.name());
                errormessage = ErrorList_Systeem.Overcurrent_output_6.getDescription();
                break;
            case 0xC017:
                Log.e(TAG,ErrorList_Systeem.Overcurrent_output_7.name());
                errormessage = ErrorList_Systeem.Overcurrent_output_7.getDescription();
                break;
            case 0xC018:
                Log.e(TAG,ErrorList_Systeem.Overcurrent_output_8.name());
                errormessage = ErrorList_Systeem.Overcurrent_output_8.getDescription();
                break;
            case 0xC030:
                Log.e(TAG,ErrorList_Systeem.Total_current_consumption_to_high.name());
                errormessage = ErrorList_Systeem.Total_current_consumption_to_high.getDescription();
                break;
            case 0xC040:
                Log.e(TAG,ErrorList_Systeem.Main_FET_not_functional.name());
                errormessage = ErrorList_Systeem.Main_FET_not_functional.getDescription();
                break;
            case 0xF021:
                Log.e(TAG,ErrorList_Systeem.CRC_error_PLC_application.name());
                errormessage = ErrorList_Systeem.CRC_error_PLC_application.getDescription();
                break;
            case 0xF022:
                Log.e(TAG,ErrorList_Systeem.CRC_error_backup_flash.name());
                errormessage = ErrorList_Systeem.CRC_error_backup_flash.getDescription();
                break;
            case 0xF023:
                Log.e(TAG,ErrorList_Systeem.CRC_error_EEPROM_config_data.name());
                errormessage = ErrorList_Systeem.CRC_error_EEPROM_config_data.getDescription();
                break;
            case 0xF024:
                Log.e(TAG,ErrorList_Systeem.Unexpected_intern_restart.name());
                errormessage = ErrorList_Systeem.Unexpected_intern_restart.getDescription();
                break;
            case 0xF025:
                Log.e(TAG,ErrorList_Systeem.EEPROM_corrupted.name());
                errormessage = ErrorList_Systeem.EEPROM_corrupted.getDescription();
                break;
            case 0xA001:
                Log.e(TAG,ErrorList_Systeem.Undervoltage_electronic_control_unit.name());
                errormessage = ErrorList_Systeem.Undervoltage_electronic_control_unit.getDescription();
                break;
            case 0xA002:
                Log.e(TAG,ErrorList_Systeem.New_transmitter_connected_to_receiver.name());
                errormessage = ErrorList_Systeem.New_transmitter_connected_to_receiver.getDescription();
                break;
            case 0xA003:
                Log.e(TAG,ErrorList_Systeem.all_transmitters_ereased_from_receiver.name());
                errormessage = ErrorList_Systeem.all_transmitters_ereased_from_receiver.getDescription();
                break;
            case 0xA004:
                Log.e(TAG,ErrorList_Systeem.configuration_changed_by_user.name());
                errormessage = ErrorList_Systeem.configuration_changed_by_user.getDescription();
                break;
            case 0xA005:
                Log.e(TAG,ErrorList_Systeem.restore_configuration_back_to_default.name());
                errormessage = ErrorList_Systeem.restore_configuration_back_to_default.getDescription();
                break;
            case 0xB002:
                Log.e(TAG,ErrorList_Systeem.Undervoltage_electronic_control_unit_warning.name());
                errormessage = ErrorList_Systeem.Undervoltage_electronic_control_unit_warning.getDescription();
                break;
            case 0xB003:
                Log.e(TAG,ErrorList_Systeem.Overvoltage_electronic_control_unit.name());
                errormessage = ErrorList_Systeem.Overvoltage_electronic_control_unit.getDescription();
                break;
            case 0xB004:
                Log.e(TAG,ErrorList_Systeem.Overtemperature_device.name());
                errormessage = ErrorList_Systeem.Overtemperature_device.getDescription();
                break;
            // Protocol timeout has no ErrorList_Systeem entry, so its name is logged and its string
            // resource is set directly.
            case 0x0C: //Protocol time out
                Log.e(TAG,"Protocol_time_out");
                errormessage = R.string.error_protocol_time_out;
                break;
            case 0x272E:
                Log.e(TAG,ErrorList_Systeem.Error_Transmitter.name());
                errormessage = ErrorList_Systeem.Error_Transmitter.getDescription();
                break;
        }
        return errormessage;
    }

    /**
     * Builds, shows and returns a bottom sheet for Error, so the caller holds the dialog and can
     * dismiss it later. Taps outside are ignored, which leaves the clear button as the sheet's own
     * way to close.
     */
    public static BottomSheetDialog showErrorBottomSheet(final int Error, final Context context)
    {
        final BottomSheetDialog errorDialog = new BottomSheetDialog(context);
        final LayoutInflater 	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View              contentView = inflater.inflate(R.layout.error_bottomsheet, null);
        final TextView          message = (TextView)        contentView.findViewById(R.id.error_bottom_textView);
        final Button            clear_button = (Button)     contentView.findViewById(R.id.error_bottom_button_clear);

        int errormessage = ErrorDescription(Error);

        // A nonzero id means ErrorDescription recognised the code.
        if(errormessage != 0) {
            // When getNibbleFromInt(Error, 3) yields 0xF, the restart text is appended and each
            // part ends in a period, giving "<message>. <restart text>."; other known codes show
            // the bare message through the resource id.
            if (Functions.getNibbleFromInt(Error, 3) == 0xF) { // restart_device
                message.setText(context.getResources().getString(errormessage) + ". " + context.getResources().getString(R.string.error_restart_device)+ ".");
            } else {
                message.setText(errormessage);
            }
        }
        else
        {
            // Unrecognised codes are shown in hex. %02X pads to at least two upper-case digits, so
            // 0x5 prints as "Error: 0x05" and 0x1234 prints as "Error: 0x1234".
            message.setText(String.format("Error: 0x%02X", Error));
        }

        clear_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Sends the single byte 0x80, length 1, to the Error module's Status entry. The
                // sheet then closes and dialogPresenting is cleared.
                byte[] clear = {(byte)0x80}; //clear;
                Functions.send_write_multi(MainActivity.Module.Error.getValue(),MainActivity.Error.Status.getValue(), 1, clear);
                errorDialog.dismiss();
                dialogPresenting = false;
            }
        });
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setContentView(contentView);
        errorDialog.show();
        // Stays true until the clear button runs; in this code no other path resets it.
        dialogPresenting = true;
        return errorDialog;
    }

	/**
	 * Shows a sheet saying Bluetooth is off (requestCode REQUEST_ENABLE_BT) or location is
	 * unavailable (any other code), with an enable button and a more-info button. context must be
	 * an Activity, because it is cast for the layout inflater and for PermissionUtils. Unlike
	 * showErrorBottomSheet, it returns nothing and leaves dialogPresenting untouched.
	 */
	public static void showPermissionBottomSheet(final int requestCode, final Context context)
	{

        // Both click handlers use this manager to check the GPS provider when they are tapped, not
        // when the sheet opens.
        final LocationManager   locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final LayoutInflater    inflater        = ((Activity)context).getLayoutInflater();
        final View              contentView     = inflater.inflate(R.layout.permission_bottomsheet, null);
        final BottomSheetDialog permission_dialog    = new BottomSheetDialog(context);
		final TextView          message         = (TextView)        contentView.findViewById(R.id.permission_textView);
		final Button            enable_button   = (Button)          contentView.findViewById(R.id.permisstion_button_enable);
		final Button            more_button     = (Button)          contentView.findViewById(R.id.permisstion_button_more);

		if (requestCode == REQUEST_ENABLE_BT)
		{
			message.setText(context.getResources().getText(R.string.error_bluetooth_disabled));
		}
		else
		{
			message.setText(context.getResources().getText(R.string.error_location_disabled));
		}

		enable_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {

				// Asks the adapter to switch on directly. If MainActivity has no adapter, the tap
				// only closes the sheet.
				if (requestCode == REQUEST_ENABLE_BT) {
                    if (MainActivity.mBluetoothAdapter != null) {
                        MainActivity.mBluetoothAdapter.enable();
                    }
				} else {
					// The location branch has three outcomes. If the permission is missing, the
					// settings-guidance dialog opens on API 23 and above. If it is granted but GPS
					// is off, a dialog offers the location settings. If it is granted and GPS is
					// on, nothing happens beyond closing the sheet.
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
							PackageManager.PERMISSION_GRANTED) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (PermissionUtils.neverAskAgainSelected((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION)) {
								displayNeverAskAgainDialog(context);
							} else {
								displayNeverAskAgainDialog(context);
							}
						}
					} else {
						if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
							final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
							alertDialog.setTitle(R.string.permission_gps_location_title);
                            alertDialog.setMessage(context.getResources().getString(R.string.permission_gps_location_message));
							alertDialog.setCanceledOnTouchOutside(false);
							alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.permission_gps_location_neg_btn),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											alertDialog.dismiss();
										}
									});
							alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.permission_gps_location_pos_btn),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											alertDialog.dismiss();
											// The positive button opens the system location source
											// settings, while the negative one only closes this
											// dialog.
											context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
										}
									});

							alertDialog.show();
						}
					}
				}
				// Runs after every branch, so the sheet closes whether or not a follow-up dialog
				// opened; any such dialog is separate and stays on screen.
				permission_dialog.dismiss();
			}
		});

		// Opens an information dialog. Its positive button opens location settings only if the GPS
		// provider is still off at that moment, and its negative button just closes it.
		more_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle(R.string.permission_gps_location_info_title);
                alertDialog.setMessage(context.getResources().getString(R.string.permission_gps_location_info_message));
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.permission_gps_location_info_neg_btn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
							}
						});
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.permission_gps_location_info_pos_btn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
								if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
								    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							}
						});
				alertDialog.show();
			}
		});
		// Unlike the error sheet, this one keeps BottomSheetDialog's default behaviour of
		// cancelling on an outside tap.
		permission_dialog.setContentView(contentView);
		permission_dialog.show();
	}

    /**
     * Displays a dialog with OK and Settings buttons. Tapping Settings opens the app info page in system Settings.
     * @param   context
     */
    static public void displayNeverAskAgainDialog(final Context context) {
        // Explains the fine-location permission and ignores taps outside. Only the negative button
        // leads anywhere, opening this app's details page in system settings, while the positive
        // one just closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(R.string.permission_fine_location_title);
        alertDialog.setMessage(context.getResources().getString(R.string.permission_fine_location_message));
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.permission_fine_location_neg_btn), (dialog, which) ->
        {
            alertDialog.dismiss();
            // The package: Uri built from this app's own package name selects its details page.
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context is not an Activity.
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.permission_fine_location_pos_btn), (dialog, which) -> {
            if (alertDialog != null)
            {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
