/*
 * Shows one contact's name, photo and phone numbers. onCreate checks the required views, takes its
 * managers from the AppComponent, reads the contactId extra and calls loaderManager.d with id 12.
 * k builds the id-12 request over the contacts phone URI for that contact, and a receives the rows
 * as a Cursor. a collects the rows into a ContactClass. At the last row it fills the header,
 * refills contactNumbers, builds the offline-calls header and speed dials, and sets the
 * default-country note. handleMessage can also replace the list, and onStart and onStop keep
 * MainActivity.activeScreens balanced.
 */
package com.melnerio.ui;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnerio.managers.ManageContacts;
import com.melnerio.managers.ManageOfflineCalls;
import com.melnerio.managers.ManageRates;
import com.melnerio.managers.ManageSpeedDials;
import com.melnerio.model.ContactClass;
import com.melnerio.model.ContactNumberClass;
import com.melnerio.model.CountryCodeClass;

import adapters.ContactNumbersAdapter;

import app.analytics.GtmUtils;

import databinding.ContactInfoBinding;

import di.AppComponent;
import di.AppInjector;

import f.h_2;

import java.util.ArrayList;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import listeners.ClickListener;

import logging.AppLogger;

 public class ContactInfo extends h_2
	implements b1.a_2.a_3, Handler.Callback
	{
	/**
	 * These are the phone rows of the contacts provider, which k queries with its own projection.
	 */
	public static final Uri CONTACT_PHONE_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	/**
	 * Read from the contactId extra in onCreate, where 0 means no id was passed. It is the
	 * selection argument in k and the key for the company and email lookups in a.
	 */
	public long contactId;
	/**
	 * This is the same instance that contactNumbersAdapter wraps. a and handleMessage clear and
	 * refill it in place and then notify the adapter, so replacing the reference would cut it off
	 * from the list view.
	 */
	public ArrayList<ContactNumberClass> contactNumbers;
	public ViewGroup listHeader;
	public ListView contactListView;
	public ImageView profileImageView;
	public TextView contactNameView;
	public RelativeLayout defaultCountryExplanation;
	public b1.b_2 loaderManager;
	public ContactNumbersAdapter contactNumbersAdapter;
	public ManageContacts manageContacts;
	public ManageOfflineCalls manageOfflineCalls;
	public ManageSpeedDials manageSpeedDials;
	public GtmUtils analyticsManager;
	public AppLogger logger;
	public ContactInfoBinding binding;
	public MenuItem editMenuItem;
	
	/**
	 * Acts only on request id 12. Every row adds one ContactNumberClass. Name, id, company and
	 * email are copied only while the name is still null, which is normally the first row. The
	 * screen is filled once, at the last row. With zero rows only a log line is written. Example:
	 * three rows give three numbers and one UI update, at the third row.
	 */
	@Override
	public final void a(c1.c_2 loader, Object data)
		{
		Cursor cursor = (Cursor) data;
		if (loader.a == 12)
			{
			ContactClass newContact = new ContactClass();
			if (cursor.getCount() == 0)
				{
				logger.getClass();
				AppLogger.log(this, getClass(), "onLoadFinished: Cursor count is: " + cursor.getCount());
				}
			
			while (cursor.moveToNext())
				{
				int columnIndex = cursor.getColumnIndexOrThrow("data1");
				String number = cursor.getString(columnIndex);
				int columnName = cursor.getColumnIndexOrThrow("display_name");
				String name = cursor.getString(columnName);
				manageContacts.getClass();
				String companyKey = ManageContacts.getCompanyKey(this, String.valueOf(contactId));
				String company = manageContacts.getCompany(this, companyKey);
				manageContacts.getClass();
				String email = ManageContacts.getEmail(this, String.valueOf(contactId));
				manageContacts.getClass();
				String formattedNumber = ManageContacts.getFormattedNumber(cursor, this);
				Log.d("ContactInfo", "onLoadFinished: Number is: " + number + " , name is: " + name);
				
				if (newContact.getName() == null)
					{
					newContact.setContext(this);
					newContact.setName(name);
					newContact.setId(contactId);
					newContact.company = company;
					newContact.email = email;
					}
				
				ContactNumberClass item = new ContactNumberClass(number, formattedNumber);
				newContact.addNumber(item);
				
				if (cursor.isLast())
					{
					// finish() does not end this method. continue reaches moveToNext, which is
					// false after the last row, so the loop ends and the detail line below is
					// still logged.
					if (newContact.getId() == null)
						{
						logger.getClass();
						AppLogger.log(this, getClass(), "Can't find Contact ID");
						FirebaseCrashlytics.getInstance().recordException(new Exception("Can't find Contact ID"));
						finish();
						continue;
						}
					
					contactNameView.setText(newContact.getName());
					manageContacts.getClass();
					ManageContacts.loadContactPhoto(newContact.getId(), profileImageView, true);
					
					if (newContact.numbers != null && newContact.numbers.size() != 0)
						{
						// The formatted list feeds contactNumbers and the offline-calls header,
						// and addSpeedDials receives both that list and the header.
						ArrayList<ContactNumberClass> array = manageContacts.formatNumbers(this, newContact.numbers);
						contactNumbers.clear();
						contactNumbers.addAll(array);
						contactNumbersAdapter.notifyDataSetChanged();
						ViewGroup header = manageOfflineCalls.createOfflineCallsHeader(array, contactListView, this, newContact.getId());
						manageSpeedDials.addSpeedDials(array, newContact.getName(), header, this);
						
						View explanation = defaultCountryExplanation;
						ManageContacts manageContacts = this.manageContacts;
						Context context = this;
						boolean hasDefCountry = false;
						// Fetched once before the loop. When it is null the note is never shown,
						// so it ends up hidden.
						CountryCodeClass dCountryClass = manageContacts.countryManager.getDefaultCountry(context);
						
						// Scans the unformatted numbers. The first one without a country code sets
						// the note to the explanation string, then the country name and a period,
						// and ends the search.
						for (ContactNumberClass contactNumber : newContact.numbers)
							{
							if (!contactNumber.hasCountryCode && dCountryClass != null)
								{
								String text = getString(R.string.default_country_contact_explanation);
								StringBuilder explanationText = new StringBuilder(text);
								String countryName = dCountryClass.getCountryName();
								String finalText = explanationText.append(countryName).append(".").toString();
								TextView tv = explanation.findViewById(R.id.dc_text);
								tv.setText(finalText);
								explanation.setVisibility(View.VISIBLE);
								hasDefCountry = true;
								break;
								}
							}
						
						if (!hasDefCountry)
							{
							explanation.setVisibility(View.GONE);
							}
						}
					else
						{
						logger.getClass();
						AppLogger.log(this, getClass(), "Can't update numbers list because don't exist contacts");
						}
					}
				}
			
			Log.d("ContactInfo", "Contact details: name=" + newContact.getName() + ", company=" + newContact.company + ", email=" + newContact.email);
			}
		}
	
	@Override
	public final void h()
		{
		}
	
	/**
	 * Handles only what == 15. It copies the ContactNumberClass items from an ArrayList in obj
	 * into contactNumbers, or empties the list if obj is anything else; an element of another type
	 * throws ClassCastException. Every call returns false.
	 */
	@Override
	public final boolean handleMessage(Message message)
		{
		if (message.what == 15)
			{
			ArrayList<ContactNumberClass> array = new ArrayList<>();
			if (message.obj instanceof ArrayList)
				{
				for (int i = 0; i < ((ArrayList) message.obj).size(); i++)
					{
					array.add((ContactNumberClass) ((ArrayList) message.obj).get(i));
					}
				}
			
			contactNumbers.clear();
			contactNumbers.addAll(array);
			contactNumbersAdapter.notifyDataSetChanged();
			}
		
		return false;
		}
	
	/**
	 * Answers only id 12 and returns null for any other id. The request reads five columns, with
	 * the contact id as its only argument.
	 */
	@Override
	public final c1.c_2 k(int id)
		{
		if (id != 12)
			{
			return null;
			}
		
		String[] projection = {"display_name", "data1", "contact_id", "data2", "data3"};
		String[] selectionArgs = {String.valueOf(contactId)};
		Log.d("ContactInfo", "Contact ID for search is: " + contactId);
		return new c1.b_2(this, CONTACT_PHONE_URI, projection, selectionArgs);
		}
	
	/**
	 * Setup runs in a fixed order: bind the views, get the dependencies, read the contactId extra,
	 * call d(12, this), then build the list header, list and adapter. a uses contactNameView,
	 * profileImageView, contactNumbers and contactNumbersAdapter, which are only assigned after
	 * d(12, this).
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		View root = getLayoutInflater().inflate(R.layout.contact_info, null, false);
		// Each required view is looked up in turn; the id of the first missing one is reported
		int missingId = R.id.contact_lv;
		ListView listView = (ListView) g9.b_2.j(root, R.id.contact_lv);
		if (listView != null)
			{
			missingId = R.id.dc_link;
			TextView dcLink = (TextView) g9.b_2.j(root, R.id.dc_link);
			if (dcLink != null)
				{
				missingId = R.id.dc_text;
				// dc_text and dc_text_divider are only checked here. a later finds dc_text inside
				// the explanation layout.
				if ((TextView) g9.b_2.j(root, R.id.dc_text) != null)
					{
					missingId = R.id.dc_text_divider;
					if (g9.b_2.j(root, R.id.dc_text_divider) != null)
						{
						missingId = R.id.default_country_explanation;
						RelativeLayout explanationLayout = (RelativeLayout) g9.b_2.j(root, R.id.default_country_explanation);
						if (explanationLayout != null)
							{
							RelativeLayout rootLayout = (RelativeLayout) root;
							binding = new ContactInfoBinding(rootLayout, listView, dcLink, explanationLayout);
							setContentView(rootLayout);
							contactListView = binding.contactLv;
							defaultCountryExplanation = binding.defaultCountryExplanation;
							binding.dcLink.setOnClickListener(new ClickListener(this, 1));
							AppComponent component = (AppComponent)AppInjector.get(this);
							analyticsManager = component.screenTrackerProvider.get();
							manageContacts = component.manageContactsProvider.get();
							manageOfflineCalls = component.manageOfflineCallsProvider.get();
							manageSpeedDials = component.manageSpeedDialsProvider.get();
							ManageRates manageRates = component.manageRatesProvider.get();
							logger = component.appLoggerProvider.get();
							Handler handler = new Handler(Looper.myLooper(), this);
							f.a_2 actionBar = w();
							if (actionBar != null)
								{
								actionBar.a(true);
								actionBar.c(getString(R.string.contact_info));
								}
							
							// finish() does not return from onCreate, so with a 0 id the rest of
							// setup still runs.
							contactId = getIntent().getExtras() != null ? getIntent().getExtras().getLong("contactId") : 0L;
							if (contactId == 0L)
								{
								FirebaseCrashlytics.getInstance().recordException(new Exception("Contact error: can't get contact ID."));
								finish();
								}
							
							loaderManager = b1.a_2.a(this);
							loaderManager.d(12, this);
							// Inflated against the list for its layout parameters without being
							// attached. It is then added as a header that carries no data and
							// cannot be selected, and it holds the name and photo views that a
							// fills.
							listHeader = (ViewGroup)getLayoutInflater().inflate(R.layout.contact_list_header, contactListView, false);
							contactListView.addHeaderView(listHeader, null, false);
							contactNameView = (TextView) listHeader.findViewById(R.id.contact_name);
							profileImageView = (ImageView) listHeader.findViewById(R.id.profile_contact_img);
							contactNumbers = new ArrayList<>();
							contactNumbersAdapter = new ContactNumbersAdapter(this, contactNumbers);
							contactListView.setAdapter(contactNumbersAdapter);
							return;
							}
						}
					}
				}
			}
		// Reached only when a lookup returned null. missingId holds the id of the first missing
		// view.
		String resourceName = root.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
	
	/**
	 * Home closes the screen. The edit item clears the shared ManageContacts.formattedNumberList
	 * while holding a lock on an interned string literal, then opens the system edit screen for
	 * this contact. Every item returns true.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
		{
		if (item.getItemId() == android.R.id.home)
			{
			finish();
			}
		else if (item.getItemId() == R.id.menu_item)
			{
			manageContacts.getClass();
			synchronized ("SYNCRONIZEFORMATTEDNUMBERLIST")
				{
				ManageContacts.formattedNumberList = null;
				}
			
			Uri contactUri = ContentUris.withAppendedId(ManageContacts.contactsUri, contactId);
			Intent editIntent = new Intent("android.intent.action.EDIT");
			editIntent.setData(contactUri);
			editIntent.putExtra("finishActivityOnSaveCompleted", true);
			startActivity(editIntent);
			logger.getClass();
			AppLogger.log(this, getClass(), "OpenEditContactScreen pressed.");
			}
		
		return true;
		}
	
	/**
	 * Rebuilds the menu on each call and retitles the menu_item entry with the edit label.
	 */
	@Override
	public final boolean onPrepareOptionsMenu(Menu menu)
		{
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_action, menu);
		editMenuItem = menu.findItem(R.id.menu_item);
		MenuItem tempEdit = editMenuItem;
		tempEdit.setTitle(getString(R.string.edit_speed_dial_item));
		return super.onPrepareOptionsMenu(menu);
		}
	
	@Override
	public final void onStart()
		{
		super.onStart();
		MainActivity.activeScreens++;
		}
	
	/**
	 * Throws IllegalStateException if loaderViewModel.c is set or the call is off the main thread.
	 * Otherwise it passes id 12, this callback, and the k(false) result of any existing id-12
	 * entry (or null) to the loader manager's b.
	 */
	@Override
	public final void onResume()
		{
		super.onResume();
		b1.b_2 tempLoaderManager = loaderManager;
		b1.b_2.c_2 loaderViewModel = tempLoaderManager.b;
		if (loaderViewModel.c)
			{
			throw new IllegalStateException("Called while creating a loader");
			}
		if (Looper.getMainLooper() != Looper.myLooper())
			{
			throw new IllegalStateException("restartLoader must be called on the main thread");
			}
		b1.b_2.a_2 existingLoader = (b1.b_2.a_2) loaderViewModel.b.f(12, null);
		tempLoaderManager.b(12, this, existingLoader != null ? existingLoader.k(false) : null);
        GtmUtils.logScreenView(this, "contact_info", false);
		}
	
	@Override
	public final void onStop()
		{
		super.onStop();
		MainActivity.activeScreens--;
		}
	}
