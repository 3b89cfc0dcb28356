/*
 * Holds a lazy ApiCalls provider and a DatabaseRepository, both set in the constructor from the
 * AppComponent that AppInjector returns for the given context.
 */
package com.melnerio.managers;

import android.content.Context;

import com.melnerio.retrofit.ApiCalls;

import dagger.Lazy;
import dagger.internal.DoubleCheck;

import database.DatabaseRepository;

import di.AppComponent;
import di.AppInjector;

 public class ManageRates
	{
	public Lazy<ApiCalls> apiCallsProvider;
	public DatabaseRepository databaseRepository;
	
	/**
	 * After this runs, apiCallsProvider holds the Lazy passed in, because that assignment comes
	 * last.
	 */
	public ManageRates(Context baseContext, Lazy<ApiCalls> apiCallsProvider)
		{
		AppComponent component = (AppComponent)AppInjector.get(baseContext);
		ManageNumbers manageNumbers = component.manageNumbersProvider.get();
		this.apiCallsProvider = DoubleCheck.lazy(component.apiCallsProvider);
		databaseRepository = component.databaseRepositoryProvider.get();
		this.apiCallsProvider = apiCallsProvider;
		}
	}
