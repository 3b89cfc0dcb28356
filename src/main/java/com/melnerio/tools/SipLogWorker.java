/*
 * Uploads a saved PJSIP log message as a WorkManager worker. doWork reads pjsipLog_message from
 * the pjsipLog preferences. If it is non-empty, doWork wraps it with the app version code in a
 * DebugLog, passes that to ApiCalls.saveDebugLog and then empties the stored message so it is not
 * sent twice.
 */
package com.melnerio.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melnerio.model.DebugLog;
import com.melnerio.retrofit.ApiCalls;

import di.AppComponent;
import di.AppInjector;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import util.PjsipLogSender;

 public class SipLogWorker extends Worker
	{
	public PjsipLogSender pjsipLogSender;
	public ApiCalls apiCalls;
	
	public SipLogWorker(Context context, WorkerParameters params)
		{
		super(context, params);
		AppComponent component = (AppComponent)AppInjector.get(context);
		BaseClass base = component.baseClassProvider.get();
		pjsipLogSender = component.pjsipLogSenderProvider.get();
		apiCalls = component.apiCallsProvider.get();
		}
	
	@Override
	public final ListenableWorker.Result doWork()
		{
		Context context = getApplicationContext();
		String prefName = "pjsipLog";
		SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		String message = sharedPreferences.getString("pjsipLog_message", "");
		if (!message.equals(""))
			{
			int appVersion;
			try
				{
				// A lookup failure is reported to Crashlytics, and the log is then sent with
				// version 0.
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				appVersion = info.versionCode;
				}
			catch (Exception e)
				{
				FirebaseCrashlytics.getInstance().recordException(new Exception("getAppVersionName error: " + e));
				appVersion = 0;
				}
			
			DebugLog debugLog = new DebugLog(message, appVersion);
			apiCalls.saveDebugLog(debugLog, context);
			sharedPreferences.edit().putString("pjsipLog_message", "").apply();
			}
		
		Log.d("SipLogWorker", "doWork: PJSIP Log sent to API");
		// Returns success in every case, and this debug line is written even when no message was
		// stored.
		return ListenableWorker.Result.success();
		}
	}
