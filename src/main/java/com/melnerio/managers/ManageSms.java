/*
 * Opens SMS screens and records outgoing messages in the local database. createSmsIntent and
 * sendSms first normalise the number with ManageNumbers.formatNumber, while deleteThread uses the
 * number as given. sendSms writes the thread and then the message, and only then hands the send to
 * ApiCalls. All three methods share the collaborators that the constructor takes from the
 * AppComponent.
 */
package com.melnerio.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melnerio.model.SmsClass;
import com.melnerio.model.SmsThread;
import com.melnerio.retrofit.ApiCalls;
import com.melnerio.ui.CustomSmsList;
import com.melnerio.ui.MainSmsList;
import com.melnerio.ui.NewSms;

import java.util.concurrent.ExecutionException;

import database.DatabaseRepository;
import database.InsertSmsTask;
import database.InsertThreadTask;

import di.AppComponent;
import di.AppInjector;

import tasks.QueryTask;

import logging.AppLogger;

 public class ManageSms
	{
	public ManageNumbers manageNumbers;
	public ManageContacts manageContacts;
	public AppLogger logger;
	public ApiCalls apiCalls;
	public DatabaseRepository databaseRepository;
	
	public ManageSms(Context baseContext)
		{
		AppComponent component = (AppComponent)AppInjector.get(baseContext);
		apiCalls = component.apiCallsProvider.get();
		manageContacts = component.manageContactsProvider.get();
		manageNumbers = component.manageNumbersProvider.get();
		logger = component.appLoggerProvider.get();
		databaseRepository = component.databaseRepositoryProvider.get();
		}
	
	
	/**
	 * Removes the stored data for a number when the database has entries for it
	 */
	public final void deleteThread(String number)
	{
	DatabaseRepository repository = databaseRepository;
	int entryCount;
	try
	{
	// QueryTask with code 1 runs on the repository executor, and get() blocks until it finishes.
	// An error or interrupt is logged and counted as zero, so nothing is deleted.
	entryCount = (Integer) repository.executor.submit(new QueryTask(1, repository, number)).get();
	}
	catch (ExecutionException | InterruptedException e)
	{
	Log.e("DatabaseRepository", "Error " + e);
	entryCount = 0;
	}
	if (entryCount > 0)
	{
	databaseRepository.deleteThread(number);
	}
	}
	
	/**
	 * Picks the screen. NewSms with the raw number is the default, and CustomSmsList with the
	 * formatted number is used when a stored thread has a number. MainSmsList is used when
	 * formatting yields null or an empty string. Example: a number with no stored thread opens
	 * NewSms.
	 */
	public final Intent createSmsIntent(Context context, String number)
		{
		Intent nextScreen = new Intent(context, NewSms.class);
		nextScreen.putExtra("number", number);
		
		String formattedNumber = manageNumbers.formatNumber(number);
		if (formattedNumber != null && !formattedNumber.equals(""))
			{
			SmsThread sThread = databaseRepository.getThread(formattedNumber);
			if (sThread != null && sThread.number != null)
				{
				nextScreen = new Intent(context, CustomSmsList.class);
				nextScreen.putExtra("number", formattedNumber);
				}
			}
		else
			{
			nextScreen = new Intent(context, MainSmsList.class);
			}
		
		nextScreen.putExtra("content_sms", "");
		return nextScreen;
		}
	
	/**
	 * Order is fixed: update or create the thread, insert the message, then request the send with
	 * the inserted row id. If the insert fails, the id passed is -1.
	 */
	public final void sendSms(Activity activity, String destination, String text)
		{
		String formattedNumber = manageNumbers.formatNumber(destination);
		String contactName = manageContacts.getContactName(activity, formattedNumber);
		// With no matching contact, the thread name falls back to the display form of the raw
		// destination.
		if (contactName == null)
			{
			contactName = manageNumbers.formatForDisplay(destination);
			}
		
		long dataTime = System.currentTimeMillis();
		SmsClass newSMS = new SmsClass(formattedNumber, text, dataTime);
		DatabaseRepository db = databaseRepository;
		SmsThread sThread = db.getThread(formattedNumber);
		if (sThread != null && sThread.number != null)
			{
			db.updateThread(sThread.id, dataTime, text, sThread.contactName);
			}
		else
			{
			SmsThread newSThread = new SmsThread(dataTime, formattedNumber, contactName, text);
			try
				{
				// Blocks until the insert finishes. A failure is only logged, and the message is
				// still inserted below.
				db.executor.submit(new InsertThreadTask(db, newSThread, 1)).get();
				}
			catch (ExecutionException | InterruptedException e)
				{
				Log.e("DatabaseRepository", "Error " + e);
				}
			}
		
		DatabaseRepository db2 = databaseRepository;
		long smsId;
		try
			{
			smsId = (Long) db2.executor.submit(new InsertSmsTask(db2, newSMS, 1)).get();
			}
		catch (ExecutionException | InterruptedException e)
			{
			Log.e("DatabaseRepository", "Error " + e);
			smsId = -1L;
			}
		apiCalls.sendSms(formattedNumber, text, smsId, activity);
		}
	}
