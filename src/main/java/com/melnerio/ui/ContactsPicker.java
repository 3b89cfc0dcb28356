/*
 * Hosts a ContactsListFragment in fragment_container under the contacts title. onCreate copies the
 * multipleChoice extra into a static flag, and when that flag is set onPrepareOptionsMenu adds an
 * item titled btn_add. Permission results go to ManageContacts, and onStart and onStop adjust
 * MainActivity.activeScreens.
 */
package com.melnerio.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.x_2;

import com.melnerio.managers.ManageContacts;

import app.analytics.GtmUtils;

import di.AppComponent;
import di.AppInjector;

import f.h_2;

import fragments.ContactsListFragment;

 public class ContactsPicker extends h_2
	{
	/**
	 * Static, so all instances share it and it survives between launches. onCreate overwrites it
	 * only when the intent has extras, so a launch without extras keeps the previous value.
	 */
	public static boolean multipleChoice = false;
	public ManageContacts manageContacts;
	public GtmUtils analyticsManager;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_parent);
		AppComponent component = (AppComponent)AppInjector.get(this);
		analyticsManager = component.screenTrackerProvider.get();
		manageContacts = component.manageContactsProvider.get();
		f.a_2 actionBar = w();
		if (actionBar != null)
			{
			actionBar.a(true);
			actionBar.b(R.string.contacts);
			}
		
		x_2 fragmentManager = s();
		androidx.fragment.app.a_2 manager = new androidx.fragment.app.a_2(fragmentManager);
		manager.e(R.id.fragment_container, new ContactsListFragment(), null, 2);
		manager.d(false);
		if (getIntent().getExtras() != null)
			{
			multipleChoice = getIntent().getExtras().getBoolean("multipleChoice");
			}
		}
	
	/**
	 * Without multipleChoice the menu is left as the superclass builds it.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
		{
		if (multipleChoice)
			{
			menu.clear();
			getMenuInflater().inflate(R.menu.menu_action, menu);
			MenuItem addItem = menu.findItem(R.id.menu_item);
			addItem.setTitle(getString(R.string.btn_add));
			}
		
		return super.onPrepareOptionsMenu(menu);
		}
	
	/**
	 * Forwards only to manageContacts and does not call the superclass method.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
		{
		manageContacts.onPermissionsResult(requestCode, grantResults, this);
		}
	
	@Override
	public void onStart()
		{
		super.onStart();
		MainActivity.activeScreens++;
		}
	
	@Override
	public void onResume()
		{
		super.onResume();
        GtmUtils.logScreenView(this, "contacts_picker_list", false);
		}
	
	@Override
	public final void onStop()
		{
		super.onStop();
		MainActivity.activeScreens--;
		}
	}
