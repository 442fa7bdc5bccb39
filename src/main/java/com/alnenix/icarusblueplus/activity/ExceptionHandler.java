/*
 * Serves as an uncaught-exception handler. On a crash it shows a toast, then writes the current
 * logcat buffer and details of the throwable to a file under external storage. It then hands the
 * exception to whichever handler was the default when this object was built. The constructor sets
 * the static version string and save path that uncaughtException reads.
 */
package com.alnenix.icarusblueplus.activity;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.Thread.UncaughtExceptionHandler;

class ExceptionHandler implements UncaughtExceptionHandler
{
	private static  String 					SavePath;
	private static  String 					appVersion;

	private UncaughtExceptionHandler 		defaultUEH;
	private Activity 						app = null;

	ExceptionHandler(Activity app)
	{
		Log.d("ExceptionHandler", "                            ExceptionHandler");
		// Captured at construction so the finally block can pass every crash on to this earlier
		// handler.
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		this.app = app;

		appVersion 	= "59.0";
		SavePath 	= "IcarusBlue/IcarusBluePlusError.xml";
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) 
	{
		Log.d("ExceptionHandler", "                            uncaughtException");

		// Toast needs a thread with a Looper, so this helper thread prepares one and then loops
		// without end, letting the toast show while the crashing thread writes the file.
		new Thread()
		{
			@Override
			public void run() 
			{
				Looper.prepare();
				final Toast toast = Toast.makeText(app,
										"Unhandled exception.\n\n App will shut down....", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP|Gravity.CENTER,0,50);
				toast.show();
				Looper.loop();
			}
		}.start();

		try 
		{	
			StringBuilder errorReport 		= new StringBuilder();
			// logcat -d dumps the buffer and exits, so readLine eventually returns null and the
			// loop ends; each line is followed by a blank line.
			Process process 				= Runtime.getRuntime().exec("logcat -d");
		    BufferedReader bufferedReader 	= new BufferedReader(new InputStreamReader(process.getInputStream()));
		  
		    String 			line;
		    while ((line = bufferedReader.readLine()) != null) 
		    {
		    	errorReport.append(line + "\n\n");
		    }
			bufferedReader.close();
			process.destroy();
			// The path is external storage root, then SavePath, then LOG.IBtxt; its folders are
			// made first. Any failure to open or write it lands in the catch below.
			new File(Environment.getExternalStorageDirectory(), SavePath).mkdirs();
			// FileWriter without an append flag truncates the file, so each crash replaces the
			// previous LOG.IBtxt.
			FileWriter fw = new FileWriter(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + SavePath + "/LOG.IBtxt");
			BufferedWriter out = new BufferedWriter(fw);
			out.append(errorReport.toString());
			out.append("Line Message = "+ e.getMessage() 								+ "\n\n");
			out.append(e.toString()																+ "\n\n");
			out.append("ClassName = ");
			// An exception with an empty stack trace makes index 0 throw, and that also lands in
			// the catch below.
			out.append(e.getStackTrace()[0].getClassName());
			out.append("\n\n");
			out.append("MethodName = " +e.getStackTrace()[0].getMethodName() 						+ "\n\n");
			out.append("Line number = " +e.getStackTrace()[0].getLineNumber() 						+ "\n\n");
			out.append("exception Cause = " +e.getCause() 									+ "\n\n");
			out.append("Version = " +appVersion 																			+ "\n\n");
			out.append("=============================================================================================================================\n\n");
			out.close();
		} 
		catch (Exception ex) 
		{
			final Toast toast = Toast.makeText(app,
					"Writing logfile failed", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER,0,50);
			toast.show();
		}
		finally
		{
		    // Delegating last lets the file be written before default crash handling runs. It
		    // runs even when the toast above cannot be made on a thread without a Looper.
		    defaultUEH.uncaughtException(t, e);
		}
		Log.d("ExceptionHandler", "                            Done");
	}
}
