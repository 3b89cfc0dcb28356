/*
 * Wraps the app's backend methods as Retrofit calls through RetrofitApi. Many methods build a
 * RequestGeneral that holds a method name and positional parameters, then pass the endpoint name
 * chosen by getApiName. Except setSpeedDial, which returns its Observable unsubscribed, each
 * network method subscribes on the RxJava io scheduler and returns nothing. Callbacks therefore
 * run off the main thread unless observeOn is added. Results go to SharedPreferences files, a
 * DatabaseRepository executor, static fields, or static Handlers of screens, where each Message's
 * what code and obj form the contract with that screen. Many methods pass a token through
 * SessionHelper.validateSessionToken first and make no request when it gives null.
 */
package com.melnerio.retrofit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.analytics.GtmUtils;
import app.billing.SessionHelper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.melnerio.R;
import com.melnerio.managers.ManageCountries;
import com.melnerio.managers.ManageCurrencies;
import com.melnerio.managers.ManageMoreMenu;
import com.melnerio.managers.ManageNotifications;
import com.melnerio.managers.ManageOfflineCalls;
import com.melnerio.managers.ManageRates;
import com.melnerio.managers.ManageSms;
import com.melnerio.managers.ManageSpeedDials;
import com.melnerio.managers.ManageSubscriptions;
import com.melnerio.model.CountryCodeClass;
import com.melnerio.model.CurrencyClass;
import com.melnerio.model.DebugLog;
import com.melnerio.model.MoreMenuClass;
import com.melnerio.model.NotificationData;
import com.melnerio.model.OfflineCallingCountry;
import com.melnerio.model.ProvisioningInfo;
import com.melnerio.model.RequestAddPinlessNumber;
import com.melnerio.model.RequestGeneral;
import com.melnerio.model.ResultAddPinlessNumber;
import com.melnerio.model.ResultCustomerSubscriptions;
import com.melnerio.model.ResultForgotPassword;
import com.melnerio.model.ResultGenerateOneTimePassword;
import com.melnerio.model.ResultGetAllCountryCodes;
import com.melnerio.model.ResultGetOfflineCallingCountries;
import com.melnerio.model.ResultGetPinlessNumbers;
import com.melnerio.model.ResultNotificationToken;
import com.melnerio.model.ResultSendSms;
import com.melnerio.model.SpeedDialClass;
import com.melnerio.model.Subscription;
import com.melnerio.tools.BaseClass;
import com.melnerio.ui.AddNewPinless;
import com.melnerio.ui.CreateAccount;
import com.melnerio.ui.CurrenciesList;
import com.melnerio.ui.CustomSmsList;
import com.melnerio.ui.ForgotPassword;
import com.melnerio.ui.MainActivity;
import com.melnerio.ui.OfflineCallingConfirmation;
import com.melnerio.ui.SendOneTimePasswordScreen;
import com.melnerio.ui.SplashScreen;

import database.DatabaseRepository;
import database.SmsStatusUpdateTask;

import di.AppComponent;
import di.AppInjector;

import fragments.MoreMenuFragment;

import logging.AppLogger;
import helpers.ErrorDialogTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.TimeZone;

import dagger.Lazy;
import dagger.internal.DoubleCheck;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ApiCalls {

    public ManageOfflineCalls offlineCallsManager;
    public ManageSubscriptions subscriptionsManager;
    public ManageCurrencies currenciesManager;
    public ManageMoreMenu moreMenuManager;
    public ManageCountries countriesManager;
    public ManageNotifications notificationsManager;
    /**
     * Shared session helper: it validates tokens, shows error dialogs, and its errorView field is
     * written by generateOneTimePassword before a dialog task is posted.
     */
    public SessionHelper utils;
    public AppLogger logger;
    public BaseClass baseClass;
    public GtmUtils apiHelper;
    /**
     * Gives the InterfaceAPI service through getApi(context), called again at each request, or
     * through getApiForSim when getProvisioning gets a non-zero SIM id.
     */
    public RetrofitApi retrofitApi;
    /**
     * Resolved with get() only inside SMS response callbacks, so ManageSms is fetched when a
     * result arrives rather than when ApiCalls is built.
     */
    public Lazy<ManageSms> smsManagerProvider;

    /**
     * Takes every collaborator from the AppComponent that AppInjector returns for the context; the
     * providers are invoked here, so the fields keep the instances that exist at construction.
     */
    public ApiCalls(Context context, Lazy<ManageSms> smsManagerProvider) {
        AppComponent component = (AppComponent) AppInjector.get(context);
        baseClass = component.baseClassProvider.get();
        apiHelper = component.analyticsHelperProvider.get();
        countriesManager = component.manageCountriesProvider.get();
        currenciesManager = component.manageCurrenciesProvider.get();
        moreMenuManager = component.manageMoreMenuProvider.get();
        notificationsManager = component.manageNotificationsProvider.get();
        offlineCallsManager = component.manageOfflineCallsProvider.get();
        ManageRates rateManager = component.manageRatesProvider.get();
        ManageSpeedDials speedDials = component.manageSpeedDialsProvider.get();
        subscriptionsManager = component.manageSubscriptionsProvider.get();
        retrofitApi = component.retrofitApiProvider.get();
        // The lazy built from the component is overwritten at the end of the constructor.
        this.smsManagerProvider = DoubleCheck.lazy(component.manageSmsProvider);
        utils = component.sessionHelperProvider.get();
        logger = component.appLoggerProvider.get();
        // This assignment replaces the DoubleCheck lazy set above, so sendSms and checkSmsStatus
        // use the Lazy the caller passed in.
        this.smsManagerProvider = smsManagerProvider;
    }

    /**
     * Reads the sandbox flag from the private api_preferences file: absent or false gives
     * mobile_api, true gives mobile_api_sandbox. The result is the apiName argument of
     * InterfaceAPI calls. The flag is read again on every request, so flipping it affects the next
     * call without rebuilding anything.
     */
    public static String getApiName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("api_preferences", Context.MODE_PRIVATE);
        boolean sandbox = preferences.getBoolean("sandbox", false);
        return sandbox ? "mobile_api_sandbox" : "mobile_api";
    }

    /**
     * Asks the server for the state of the given SMS ids and writes finished states to the local
     * database. The raw list is sent as one positional parameter after the session token.
     */
    public final void checkSmsStatus(ArrayList smsIds, final CustomSmsList activity) {
        // A null token ends the method before any request, so no database update follows.
        final String sessionToken = utils.validateSessionToken(activity, BaseClass.token, true);
        if (sessionToken == null)
            return;

        final ArrayList<Object> params = new ArrayList<>();
        params.add(sessionToken);
        params.add(smsIds);

        final RequestGeneral requestGeneral = new RequestGeneral("checkSmsStatus", params);
        String apiName = getApiName(activity);

        InterfaceAPI apiService = retrofitApi.getApi(activity);
        apiService.checkSmsStatus(apiName, SessionHelper.Companion.getUserAgent(activity), requestGeneral)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ResultSendSms[]>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ResultSendSms[] resultList) {
                        ManageSms manageSms = smsManagerProvider.get();
                        // Results still "pending" are left alone. Any other status is lowercased
                        // and queued as an SmsStatusUpdateTask on the repository's executor with
                        // the server message and id. For example, statuses Delivered and PENDING
                        // queue one task with "delivered".
                        for (ResultSendSms resultSendSms : resultList) {
                            String status = resultSendSms.getStatus().toLowerCase();
                            if (!status.equals("pending")) {
                                DatabaseRepository databaseHelper = manageSms.databaseRepository;
                                databaseHelper.executor.execute(new SmsStatusUpdateTask(databaseHelper, status,
                                        resultSendSms.getMessage(), resultSendSms.getId()));
                            }
                        }
                        // Only the debug log shows the full array; the app logger gets a fixed
                        // line.
                        Log.d("ApiCalls","Result for check SMS is "+Arrays.toString(resultList));
                        logger.log(activity, ApiCalls.class, "Api method called checkSmsStatus");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.log(
                                activity,
                                ApiCalls.class,
                                "OnError called for method checkSmsStatus,with error " + e.getMessage());
                    }
                });
    }

    /**
     * Sends the token, the number and the device info, and reports back to
     * OfflineCallingConfirmation only through its static handler.
     */
    public final void setAccessNumberForward(final Activity activity, String number, String deviceInfo) {
        final String sessionToken = utils.validateSessionToken(activity, BaseClass.token, true);
        if (sessionToken == null)
            return;
        ArrayList<Object> params = new ArrayList<>();
        params.add(sessionToken);
        params.add(number);
        params.add(deviceInfo);
        final RequestGeneral requestGeneral = new RequestGeneral("setAccessNumberForward", params);
        String apiName = getApiName(activity);

        InterfaceAPI apiService = retrofitApi.getApi(activity);
        apiService.setAccessNumberForward(apiName, requestGeneral)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ResultAddPinlessNumber>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ResultAddPinlessNumber resultSetAccessNumberForward) {
                        // what=3 carries the result object. The screen receives nothing if its
                        // handler is null when the response arrives.
                        if (OfflineCallingConfirmation.handler != null) {
                            OfflineCallingConfirmation.handler.obtainMessage(3, resultSetAccessNumberForward).sendToTarget();

                        }
                        logger.logResult(activity, "Api method called setAccessNumberForward .", resultSetAccessNumberForward);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (OfflineCallingConfirmation.handler != null) {
                            // On failure the same what=3 is sent with a null obj, so the screen
                            // tells success from failure by the obj alone.
                            OfflineCallingConfirmation.handler.obtainMessage(3, null).sendToTarget();

                        }
                        logger.log(activity, ApiCalls.class, "OnError called for method setAccessNumberForward,with error " + e.getMessage());
                    }
                });
    }

    /**
     * Both outcomes go to ManageOfflineCalls.updatePinlessList, which stores the numbers of a
     * successful response; on error it gets null, and the failure also goes through reportLoginFailure, which logs a login_failure analytics event
     * even though this is not a login.
     */
    public final void deletePinlessNumber(final Activity activity, String deviceInfo) {
        // With a null token the method returns early, and updatePinlessList is not called at all.
        final String sessionToken = utils.validateSessionToken(activity, BaseClass.token, true);
        if (sessionToken == null)
            return;
        ArrayList<Object> params = new ArrayList<>();
        params.add(sessionToken);
        // Only the token and the device info are sent; the request names no number.
        params.add(deviceInfo);
        final RequestGeneral requestGeneral = new RequestGeneral("deletePinlessNumber", params);
        String apiName = getApiName(activity);

        InterfaceAPI apiService = retrofitApi.getApi(activity);
        apiService.deletePinlessNumber(apiName, requestGeneral)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ResultAddPinlessNumber>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ResultAddPinlessNumber resultDeletePinlessNumber) {
                        ManageOfflineCalls.updatePinlessList(resultDeletePinlessNumber, activity);
                        logger.log(activity, ApiCalls.class, "Api method called deletePinlessNumber.");
                    }

                    @Override
                    public void onError(Throwable e) {
                        ManageOfflineCalls.updatePinlessList(null, activity);
                        reportLoginFailure(activity, "deletePinlessNumber", e.getMessage());
                        logger.log(activity, ApiCalls.class, "OnError called for method deletePinlessNumber,with error " + e.getMessage());
                    }
                });
    }

    /**
     * Records a notification event in two places: a Firebase Analytics event on the device, then a
     * server request.
     */
    public final void logNotificationEvent(NotificationData data, final Context context) {
        String notificationToken = notificationsManager.getNotificationToken(context, true);
        // Without a notification token neither the analytics event nor the request is made.
        if (notificationToken == null)
            return;
        String notificationEvent;
        // Maps the incoming event name to an analytics event name. For example, "click" becomes
        // NotificationClicked, and any string not listed becomes NotificationGeneral.
        switch (data.event) {
            case "closed":
                notificationEvent = "NotificationClosed";
                break;
            case "click":
                notificationEvent = "NotificationClicked";
                break;
            case "display":
                notificationEvent = "NotificationDisplayed";
                break;
            default:
                notificationEvent = "NotificationGeneral";
        }

        Bundle bundle = new Bundle();
        bundle.putString("uuid", data.uuid);
        bundle.putString("scheduleId", data.scheduleId);
        bundle.putString("messageId", data.messageId);
        bundle.putString("data", data.data);

        // Logged before the server call, so the analytics event exists whatever the server later
        // answers.
        FirebaseAnalytics.getInstance(context).logEvent(notificationEvent, bundle);

        String apiName = getApiName(context);
        // Read straight from the settings file with an empty default and not validated, so the
        // request also goes out when no session exists.
        String sessionToken = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("session_token", "");
        ArrayList<Object> list = new ArrayList<>();

        // The server reads these parameters by position: the event data, the store id, the
        // notification token, then the session token.
        list.add(data);
        list.add(SessionHelper.Companion.getStoreId(context));
        list.add(notificationToken);
        list.add(sessionToken);

        RequestGeneral requestGeneral = new RequestGeneral("logNotificationEvent", list);
        InterfaceAPI apiService = retrofitApi.getApi(context);
        apiService.logNotificationEvent(apiName, SessionHelper.Companion.getUserAgent(context), requestGeneral)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable s) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(Object nr) {
                        // The Observer is raw, so the value is cast here to
                        // ResultNotificationToken.
                        ResultNotificationToken resultNT = (ResultNotificationToken) nr;
                        // A Crashlytics exception is recorded only for a "failed" status whose
                        // message is not exactly "Invalid session token". For example, failed with
                        // a null message is recorded, while failed with "Invalid session token" is
                        // silently ignored. Successful responses produce no log here.
                        if ("failed".equals(resultNT.getStatus()) && (resultNT.getMessage() == null || !resultNT.getMessage().equals("Invalid session token"))) {
                            logger.log(context, ApiCalls.class, "Api method called logNotificationEventMessage: " + resultNT.getMessage());
                            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception("logNotificationEvent couldn't be saved"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.log(context, ApiCalls.class, "OnError called for method logNotificationEvent,with error " + e.getMessage());
                    }
                });
    }

    /**
     * Sends the number to add, and reports to AddNewPinless through what=1 on its static handler.
     */
    public final void addPinlessNumber(final AddNewPinless activity, String number) {
        final String sessionToken = utils.validateSessionToken(activity, BaseClass.token, true);
        // The params are a RequestAddPinlessNumber holding the token and the number, instead of a
        // positional list.
        RequestGeneral requestGeneral = new RequestGeneral("addPinlessNumber", new RequestAddPinlessNumber(sessionToken, number));
        String apiName = getApiName(activity);

        retrofitApi.getApi(activity)
                .addPinlessNumber(apiName, requestGeneral)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ResultAddPinlessNumber>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ResultAddPinlessNumber resultAddPinlessNumber) {
                        if (AddNewPinless.handler != null) {
                            // The result goes in obj; on error the same what=1 arrives with a null
                            // obj.
                            AddNewPinless.handler.obtainMessage(1, resultAddPinlessNumber).sendToTarget();
                        }
                        logger.logResult(activity, "Api method called addPinlessNumber.", resultAddPinlessNumber);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (AddNewPinless.handler != null) {
                            AddNewPinless.handler.obtainMessage(1, null).sendToTarget();
                        }
                        logger.log(activity, ApiCalls.class, "OnError called for method addPinlessNumber,with error " + e.getMessage());
                    }
                });
    }

    /**
     * Uploads one debug log entry (message, then level) without any session token; on success it
     * only writes a local log line.
     */
    public final void saveDebugLog(DebugLog debugLog, final Context context) {
        InterfaceAPI apiService = retrofitApi.getApi(context);
        String apiName = getApiName(context);

        ArrayList<Object> list = new ArrayList<>();
        // Message first, level second; the order is the parameter order the server reads.
        list.add(debugLog.message);
        list.add(debugLog.level);

        final RequestGeneral requestGeneral = new RequestGeneral("saveDebugLog", list);
        apiService
                .saveDebugLog(apiName, SessionHelper.Companion.getUserAgent(context), requestGeneral)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(Boolean result) {
                        logger.log(context, ApiCalls.class, "PJSIP debugLog saved.");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.log(context, ApiCalls.class, "OnError called for method saveDebugLog,with error " + e.getMessage());
                    }
                });

    }

    /**
     * The session token comes from the activity, while the API name and all preference writes use
     * the separate context argument.
     */
    public final void getOfflineCallingCountries(
            final Activity activity,
            final Context context) {

        final String sessionToken = utils.validateSessionToken(activity, BaseClass.token, true);
        if (sessionToken == null)
            return;

        String apiName = getApiName(context);
        RetrofitApi retrofitApi = this.retrofitApi;
        final Activity act = activity;
        // getOfflineCallingCountries takes the token directly, not a RequestGeneral.
        retrofitApi.getApi(act).getOfflineCallingCountries(apiName, sessionToken)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable s) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(Object value) {
                        ResultGetOfflineCallingCountries result = (ResultGetOfflineCallingCountries) value;
                        OfflineCallingCountry[] offlineCallingCountries = result.getCountries();
                        // The whole country array is stored as JSON, replacing any earlier list in
                        // offline_calling/available_countries.
                        String offlineCallingCountriesList = new Gson().toJson(offlineCallingCountries);
                        SharedPreferences.Editor editor = context.getSharedPreferences("offline_calling", Context.MODE_PRIVATE).edit();
                        editor.putString("available_countries", offlineCallingCountriesList);
                        editor.apply();
                        // Checks whether the country currently chosen for offline calling is still
                        // offered, by comparing country codes.
                        OfflineCallingCountry selectedCountry = offlineCallsManager.getOfflineCountry();
                        boolean found = false;
                        for (OfflineCallingCountry x : offlineCallingCountries) {
                            if (x.getCountryCode().equals(selectedCountry.getCountryCode())) {
                                found = true;
                                // On a match the server's copy is saved as the residential
                                // country, so its other fields are refreshed. For example, a
                                // stored DE with a server list of FR and DE saves the server's DE
                                // entry.
                                ManageOfflineCalls.saveResidentialCountry(x, context);
                                break;
                            }
                        }
                        // If the code is missing, or the server list is empty, offline calling is
                        // switched off and the reset country is saved over the old one.
                        if (!found) {
                            offlineCallsManager.setOfflineCallingEnabled(context, false);
                            selectedCountry.reset();
                            ManageOfflineCalls.saveResidentialCountry(selectedCountry, context);
                        }
                        logger.log(
                                context,
                                ApiCalls.class,
                                "Api method called getOfflineCallingCountriesWithSpeedial.");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.log(
                                context,
                                ApiCalls.class,
                                "OnError called for method getOfflineCallingCountriesWithSpeedial,with error " + e.getMessage());
                    }
                });
    }

    /**
     * The numbers replace the stored ones. On error the stored numbers are kept.
     */
    public final void getPinlessNumbers(final Activity activity) {
        // A null token returns at once, so the stored numbers stay as they are.
        final String sessionToken = utils.validateSessionToken(activity, BaseClass.token, true);
        if (sessionToken == null)
            return;

        String apiName = getApiName(activity);
        RetrofitApi retrofitApi = this.retrofitApi;
        final Activity act = activity;
        retrofitApi.getApi(act).getPinlessNumbers(apiName, sessionToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable s) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(Object value) {
                        // The raw Observer value is cast to ResultGetPinlessNumbers.
                        ResultGetPinlessNumbers result = (ResultGetPinlessNumbers) value;
                        ManageOfflineCalls.savePinlessNumbers(result.getNumbers(), activity);
                        logger.log(
                                activity,
                                ApiCalls.class,
                                "Api method called getPinlessNumbers .");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.log(
                                activity,
                                ApiCalls.class,
                                "OnError called for method getPinlessNumbers,with error " + e.getMessage());
                    }
                });
    }

    /**
     * Fetches every country code without a session token, normalises each entry, and saves the
     * list to the database with an expiry time.
     */
    public final void getAllCountryCodes(final Context context) {
        retrofitApi.getApi(context).getAllCountryCodes(getApiName(context), SessionHelper.Companion.getUserAgent(context))
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ResultGetAllCountryCodes>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ResultGetAllCountryCodes result) {
                        ManageCountries manageCountries = countriesManager;
                        CountryCodeClass[] countryCodes = result.getCountryCodes();
                        final ArrayList<CountryCodeClass> list = new ArrayList<>();
                        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                        for (CountryCodeClass countryCode : countryCodes) {
                            // Each entry is modified in place before it is added to the list.
                            countryCode.setCountryName(SessionHelper.Companion.toTitleCase(countryCode.getCountryName()));
                            countryCode.setSearchName(countryCode.getLocalName());
                            // The flag name is built from the ISO code. For example, iso "gb"
                            // gives flag "x_gb" and region "GB".
                            countryCode.setFlagName("x_" + countryCode.getIsoCode().toLowerCase());
                            String regionCode = countryCode.getIsoCode().toUpperCase();
                            // Calling code of the region from the phone number metadata, 0 when the region is unknown.
                            // A supported region without metadata throws IllegalArgumentException, which ends the
                            // loop, so none of the list is saved and the expiry below is not moved.
                            int callingCode = phoneNumberUtil.getCountryCodeForRegion(regionCode);
                            // The library's calling code wins over the server prefix when known.
                            // For example, region GB gives 44, so the prefix becomes "44". An
                            // unknown region returns 0 and keeps the server's prefix.
                            countryCode.setPrefix(callingCode == 0 ? countryCode.getPrefix() : String.valueOf(callingCode));
                            list.add(countryCode);
                        }
                        final DatabaseRepository databaseHelper = manageCountries.databaseHelper;
                        // The database write is queued on the repository's executor, so it
                        // finishes after this callback returns.
                        databaseHelper.executor.execute(() -> databaseHelper.saveCountries(list));
                        // Stores a time 24 days ahead: 2073600000 ms is 24 × 86400000. It is
                        // written as soon as the save is queued, not when the save completes.
                        context.getSharedPreferences("country_prefix", Context.MODE_PRIVATE).edit().putLong("country_prefix_date", System.currentTimeMillis() + 2073600000L).apply();
                        manageCountries.logger.log(context, manageCountries.getClass(),
                                "Format countryList received from server side in order to have proper name formatting and proper prefix (from PhoneNumbers library)");
                        logger.log(context, ApiCalls.class, "Api method called getAllCountryCodes ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.log(context, ApiCalls.class, "OnError called for method getAllCountryCodes,with error " + e.getMessage());
                    }
                });
    }

    /**
     * Sends the store id, the email and a fixed "1" as separate arguments, and reports through
     * what=1 on ForgotPassword's static handler.
     */
    public final void resetPassword(final ForgotPassword activity, final String email) {
        String apiName = getApiName(activity);

        retrofitApi.getApi(activity)
                .resetPassword(apiName, SessionHelper.Companion.getStoreId(activity), email, String
                .valueOf(1))
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ResultForgotPassword>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ResultForgotPassword result) {
                        if (ForgotPassword.handler != null) {
                            // obj is always a displayable string: the server message here, or the
                            // internal_error resource on failure.
                            ForgotPassword.handler.obtainMessage(1, result.getMessage()).sendToTarget();
                        }
                        logger.log(activity, ApiCalls.class, "Api method called resetPassword ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.log(activity, ApiCalls.class, "OnError called for method resetPassword,with error " + e.getMessage());
                        if (ForgotPassword.handler != null) {
                            ForgotPassword.handler.obtainMessage(1, activity.getString(R.string.internal_error)).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Registers the push token with the server. A null token argument makes it use the one held by
     * ManageNotifications; if that is also null, nothing is sent.
     */
    public final void saveNotificationToken(final Context context, String token) {
        String def_store_name = context.getString(R.string.def_store_name);

        String notificationToken;
        if (token == null) {
            notificationToken = notificationsManager.getNotificationToken(context, true);
        } else {
            notificationToken = token;
        }
        if (notificationToken == null)
            return;
        String apiName = getApiName(context);
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Both session tokens are read from the settings file with empty defaults and go out
        // unvalidated.
        String sessionToken = settings.getString("session_token", "");
        String oldSessionToken = settings.getString("old_session_token", "");
        String storeId = SessionHelper.Companion.getStoreId(context);

        TimeZone tz = TimeZone.getDefault();
        // The device time zone ID, such as Europe/Berlin, comes from TimeZone.getDefault.
        String deviceTimeZone = tz.getID();

        // The server reads these by position: store id, notification token, session token, old
        // session token, time zone ID, store name.
        ArrayList<Object> list = new ArrayList<>();
        list.add(storeId);
        list.add(notificationToken);
        list.add(sessionToken);
        list.add(oldSessionToken);
        list.add(deviceTimeZone);
        list.add(def_store_name);

        final RequestGeneral requestGeneral = new RequestGeneral("saveNotificationToken", list);
        // The session tokens are masked in this log line; the notification token is written in
        // full.
        String paramsList = "Params for saveNotificationToken" +
                ": storeId-" + storeId +
                " notificationToken-" + notificationToken +
                " sessionToken-***" +
                " oldSessionToken-***" +
                " deviceTimeZone-" + deviceTimeZone +
                " appName-" + def_store_name +
                " methodName- saveNotificationToken";
        logger.log(context, ApiCalls.class, paramsList);
        retrofitApi.getApi(context).saveNotificationToken(apiName, SessionHelper.Companion.getUserAgent(context), requestGeneral)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ResultNotificationToken>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ResultNotificationToken resultSaveNotificationToken) {
                        // Any reply at all sets notifications_enabled to true; the status inside
                        // the reply is not inspected, unlike refreshNotificationToken.
                        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("notifications_enabled", true);
                        editor.apply();
                        logger.log(context, SessionHelper.class, "token saved in SharedPreferences");
                        Gson gson = new Gson();
                        String resultFung = gson.toJson(resultSaveNotificationToken);
                        logger.logResult(context, "Api method called saveNotificationToken", resultSaveNotificationToken);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request records notifications as disabled.
                        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("notifications_enabled", false);
                        editor.apply();
                        logger.log(context, ApiCalls.class, "OnError called for method saveNotificationToken,with error " + e.getMessage());
                    }
                });
    }

    /**
     * Replaces the stored push token with a new one and tells the server both the old and the new
     * token.
     */
    public final void refreshNotificationToken(final Context context, String newToken) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String sessionToken = settings.getString("session_token", "");
        // The old token must be read before the new one is written below; in the reverse order
        // both would be the same value.
        String oldToken = notificationsManager.getNotificationToken(context, false);
        settings.edit().putString("notification_token", newToken).apply();
        String apiName = getApiName(context);
        // A missing or empty old token means there is nothing to replace, so the new token is
        // registered through saveNotificationToken instead.
        if (oldToken == null || oldToken.equals("")) {
            saveNotificationToken(context, newToken);
            return;
        }
        String def_store_name = context.getString(R.string.def_store_name);
        String notificationToken = newToken;
        String storeId = SessionHelper.Companion.getStoreId(context);

        // This order differs from saveNotificationToken: store id, new token, old token, session
        // token, store name, with no time zone.
        ArrayList<Object> list = new ArrayList<>();
        list.add(storeId);
        list.add(notificationToken);
        list.add(oldToken);
        list.add(sessionToken);
        list.add(def_store_name);

        final RequestGeneral requestGeneral = new RequestGeneral("refreshNotificationToken", list);
        String paramsList = "Params for saveNotificationToken" +
                ": storeId-" + storeId +
                " newNotificationToken-" + notificationToken +
                " sessionToken-***" +
                " oldNotificationToken-" + oldToken +
                " appName-" + def_store_name +
                " methodName- refreshNotificationToken";
        logger.log(context, ApiCalls.class, paramsList);
        retrofitApi.getApi(context).refreshNotificationToken(apiName, SessionHelper.Companion.getUserAgent(context), requestGeneral)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ResultNotificationToken>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ResultNotificationToken resultRefreshNotificationToken) {
                        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                        // "successful" enables notifications and "unsubscribe" disables them. Any
                        // other status leaves the flag unchanged, so the apply has no effect.
                        if (resultRefreshNotificationToken.getStatus().equals("successful")) {
                            editor.putBoolean("notifications_enabled", true);
                        } else if (resultRefreshNotificationToken.getStatus().equals("unsubscribe")) {
                            editor.putBoolean("notifications_enabled", false);
                        }
                        editor.apply();
                        logger.log(context, SessionHelper.class, "token successful saved in SharedPreferences");
                        logger.logResult(context, "Api method called refreshNotificationToken", resultRefreshNotificationToken);
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.log(context, ApiCalls.class, "OnError called for method refreshNotificationToken,with error " + e.getMessage());
                    }
                });
    }

    /**
     * Fetches the store's currencies, caches them as JSON with an expiry time, and signals screens
     * through static handlers.
     */
    public final void getCurrencies(Context context) {
        final Context act = context;
        String apiName = getApiName(context);

        retrofitApi.getApi(context)
                .getCurrencies(apiName, SessionHelper.Companion.getStoreId(context))
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<CurrencyClass[]>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(CurrencyClass[] resultCurrencies) {
                        SharedPreferences.Editor editor = act.getSharedPreferences("currencies", Context.MODE_PRIVATE).edit();
                        editor.putString("currencies_list", new Gson().toJson(resultCurrencies));
                        // The expiry is 12 hours ahead, since 43200000 ms is 12 × 3600000.
                        editor.putLong("currencies_date", System.currentTimeMillis() + 43200000L);
                        editor.apply();
                        // Success is reported to CreateAccount with what=1 and no obj, while
                        // failure goes to a different screen, CurrenciesList, as what=1 with obj
                        // false.
                        if (CreateAccount.handler != null)
                            CreateAccount.handler.obtainMessage(1).sendToTarget();
                        logger.log(act, ApiCalls.class, "Api method called getCurrencies");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.log(act, ApiCalls.class, "OnError called for method getCurrencies,with error " + e.getMessage());
                        if (CurrenciesList.handler != null)
                            CurrenciesList.handler.obtainMessage(1, false).sendToTarget();
                    }
                });
    }

    /**
     * Loads the More menu, caches it, and works out a badge count. MainActivity.morePagesStatus
     * moves through 2 before the request, 3 on success and 1 on error.
     */
    public final void getMorePages(final Activity activity, String token) {
        MainActivity.morePagesStatus = 2;
        final String sessionToken = utils.validateSessionToken(activity, token, true);
        if (sessionToken == null)
            return;

        String apiName = getApiName(activity);
        retrofitApi.getApi(activity)
                   .getMorePages(SessionHelper.Companion.getUserAgent(activity), apiName, sessionToken)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<MoreMenuClass[]>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(MoreMenuClass[] resultMoreMenuClasses) {
                        MoreMenuClass[] moreMenuClasses = resultMoreMenuClasses;
                        MainActivity.morePagesStatus = 3;
                        // The whole menu is stored as JSON before the badge is computed.
                        activity.getSharedPreferences("more_menu", Context.MODE_PRIVATE).edit().putString("more_menu_list", new Gson().toJson(moreMenuClasses)).apply();
                        int menuBadge = 0;
                        for (MoreMenuClass menu : resultMoreMenuClasses) {
                            // The badge is the sum of all entries' badge counts.
                            menuBadge += menu.getBadgeCount();
                            if (menu.getType() != null && menu.getType().equals("reviewPopUp")) {
                                // The URL of a reviewPopUp entry is saved for the rating prompt;
                                // if several entries have that type, the last one wins.
                                activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("showRate_url", menu.getUrl()).apply();
                            }
                        }
                        if(ManageOfflineCalls.isOfflineCallingEnabled(activity))
                        {
                            Activity act = activity;
                            SharedPreferences settings=act.getSharedPreferences("offline_calling", Context.MODE_PRIVATE);
                            // One extra badge is added while offline calling is on and its
                            // notification has not been displayed. For example, entry badges 2 and
                            // 1 plus this case give 4.
                            if(!settings.getBoolean("notification_displayed", false))
                                menuBadge++;
                        }
                        // A total of 0 sends nothing; otherwise MainActivity gets what=5 with the
                        // count.
                        if (menuBadge > 0 && MainActivity.handler != null) {
                            MainActivity.handler.obtainMessage(5,menuBadge).sendToTarget();
                        }
                        if (MoreMenuFragment.handler != null)
                            MoreMenuFragment.handler.obtainMessage(1,"").sendToTarget();
                        logger.log(activity, ApiCalls.class, "Api method called getMorePages.");
                    }

                    @Override
                    public void onError(Throwable e) {
                        MainActivity.morePagesStatus = 1;
                        logger.log(activity, ApiCalls.class, "OnError called for method getMorePages,with error " + e.getMessage());
                    }
                });
    }

    /**
     * Stores the customer's subscriptions and tracks progress in MainActivity.subscriptionsStatus:
     * 2 while the request runs, 3 on success, 1 on error.
     */
    public final void getCustomerSubscriptions(final Activity activity, String token) {
        final String sessionToken = utils.validateSessionToken(activity, token, true);
        if (sessionToken == null)
            return;

        // Set only after the token check passes, so a null token leaves the status unchanged.
        MainActivity.subscriptionsStatus = 2;
        String apiName = getApiName(activity);
        retrofitApi.getApi(activity)
                .getCustomerSubscriptions(SessionHelper.Companion.getUserAgent(activity), apiName, sessionToken)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ResultCustomerSubscriptions>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ResultCustomerSubscriptions result) {
                        Subscription[] subscriptions = result.getSubscriptions();
                        activity.getSharedPreferences("customer_subscriptions", Context.MODE_PRIVATE).edit()
                                .putString("customer_subscriptions_result", new Gson().toJson(subscriptions)).apply();
                        if (MoreMenuFragment.handler != null)
                            MoreMenuFragment.handler.obtainMessage(8,"").sendToTarget();
                        // The status becomes 3 only after the fragment has been sent what=8.
                        MainActivity.subscriptionsStatus = 3;
                        logger.logResult(activity, "GetCustomerSubscriptions called succesful.", result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        MainActivity.subscriptionsStatus = 1;
                        logger.log(activity, ApiCalls.class, "OnError called for method getCustomerSubscriptions,with error " + e.getMessage());
                    }
                });

    }

    /**
     * Builds the setSpeedDial request and returns its Observable without subscribing, so nothing
     * is sent until the caller subscribes. It returns null when the token is null.
     */
    public final Observable<Boolean> setSpeedDial(SpeedDialClass speedDialClass, Activity activity) {
        final String sessionToken = utils.validateSessionToken(activity, BaseClass.token, true);
        if (sessionToken == null)
            return null;

        String apiName = getApiName(activity);
        // The sync flag is cleared as soon as the request is built, before the caller subscribes
        // or any answer arrives.
        ManageSpeedDials.synced = false;
        InterfaceAPI apiService = retrofitApi.getApi(activity);
        ArrayList<Object> list = new ArrayList<>();
        // The server reads these by position: token, position, number, name.
        list.add(sessionToken);
        list.add(speedDialClass.getPosition());
        list.add(speedDialClass.getNumber());
        list.add(speedDialClass.getName());

        RequestGeneral requestSetSpeedDial = new RequestGeneral("setSpeedDial", list);
        return apiService.setSpeedDial(apiName, requestSetSpeedDial);
    }

    /**
     * Sends one SMS and updates the local record with the given smsId according to the outcome.
     */
    public final void sendSms(final String destination, final String message, final long smsId, final Activity activity) {
        final String sessionToken = utils.validateSessionToken(activity, BaseClass.token, true);
        if (sessionToken == null)
            return;
        ArrayList<Object> params = new ArrayList<>();
        params.add(sessionToken);
        params.add(destination);
        params.add(message);
        RequestGeneral requestGeneral = new RequestGeneral("sendSms", params);
        String apiName = getApiName(activity);
        retrofitApi
                .getApi(activity)
                .sendSms(SessionHelper.Companion.getUserAgent(activity), apiName, requestGeneral)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ResultSendSms>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ResultSendSms resultSendSms) {
                        // Only a "successful" status updates the record, moving it to "pending"
                        // with the server's id. Any other status leaves the local record
                        // untouched.
                        boolean status = resultSendSms.getStatus().equals("successful");
                        if (status) {
                            Log.d("SMS_LOG", "values for update are: smsId= " + smsId + " resultSendSmsId= " + resultSendSms.getId());
                            ManageSms manageSms = smsManagerProvider.get();
                            // updateSms is called directly on the io thread this callback runs on,
                            // not through the repository executor that checkSmsStatus uses.
                            manageSms.databaseRepository.updateSms(smsId, resultSendSms.getId(), "pending", "");
                        }
                        logger.log(activity, ApiCalls.class, "Api method called sendSms");
                    }

                    @Override
                    public void onError(Throwable e) {
                        ManageSms manageSms = smsManagerProvider.get();
                        String error = activity.getString(R.string.sms_send_error);
                        // A failed request marks the record "failed" with server id 0 and the
                        // localized sms_send_error text.
                        manageSms.databaseRepository.updateSms(smsId, 0L, "failed", error);
                        logger.log(activity, ApiCalls.class, "OnError called for method sendSms,with error " + e.getMessage());
                    }
                });

    }

    /**
     * Reports a failed request to Crashlytics as "<method> request failed: <message>", for example
     * "getProvisioning request failed: timeout". It also logs a login_failure analytics event with
     * login_error set to login_fail, whichever method it is called for.
     */
    public final void reportLoginFailure(final Context context, final String methodName, final String message) {
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception(methodName + " request failed: " + message));
        FirebaseAnalytics firebaseInstance = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("login_error","login_fail");
        firebaseInstance.logEvent("login_failure", params);
    }

    public final void getProvisioning(final int simId, final Context context, String token) {
        // The handler is chosen once, at call time: SplashScreen's if the context is a
        // SplashScreen, otherwise MainActivity's. A handler replaced later does not receive the
        // result.
        final Handler loginActivityHandler = context instanceof SplashScreen?SplashScreen.handler:MainActivity.handler;
        String apiName = getApiName(context);
        InterfaceAPI api;
        // A non-zero simId uses the per-SIM service; 0 uses the default one.
        if (simId!=0) {
            api = retrofitApi.getApiForSim(simId, context, true);
        } else {
            api = retrofitApi.getApi(context);
        }
        // The token is passed exactly as given, without validateSessionToken.
        api.getProvisioning(SessionHelper.Companion.getUserAgent(context), apiName, token)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ProvisioningInfo>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ProvisioningInfo result) {
                        if (result != null) {
                            // The result is kept in the static BaseClass.provisioningInfo field. A
                            // null result changes nothing and sends no message.
                            BaseClass.provisioningInfo = result;
                            if (loginActivityHandler != null) {
                                Message.obtain(loginActivityHandler, 1, "successful").sendToTarget();
                            }
                            logger.logResult(context, "Method call getProvisioning successful", result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String loginStatus = "unsuccessful";
                        // An error whose message is exactly "500" is reported to the screen as
                        // session_expired and is not sent to reportLoginFailure.
                        if(Objects.equals(e.getMessage(), "500")){
                            loginStatus = "session_expired";
                        }else {
                            // Other errors are reported to analytics only for the default SIM id
                            // 0. For example, simId 2 failing with "timeout" sends "unsuccessful"
                            // to the screen and reports nothing.
                            if(simId==0) {
                                reportLoginFailure(context, "getProvisioning", e.getMessage());
                            }
                        }
                        if (loginActivityHandler != null) {
                            // The screen always gets what=1 on error, with session_expired or
                            // unsuccessful in obj.
                            Message.obtain(loginActivityHandler, 1, loginStatus).sendToTarget();
                        }
                        logger.log(context, ApiCalls.class, "OnError called for method getProvisioning,with error " + e.getMessage());
                    }
                });
    }

    /**
     * The screen is passed twice, as context and as activity; both are used below.
     */
    public final void generateOneTimePassword(String number, String type, final SendOneTimePasswordScreen context,
            final ConstraintLayout layout, final SendOneTimePasswordScreen activity) {
        InterfaceAPI apiService = retrofitApi.getApi(context);
        String apiName = getApiName(activity);
        // The request params are a plain String array of the number and the type, not a list.
        String[] params = {number, type};
        apiService.generateOneTimePassword(apiName, SessionHelper.Companion.getUserAgent(context), new RequestGeneral("generateOneTimePassword", params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ResultGenerateOneTimePassword>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ResultGenerateOneTimePassword result) {
                        // On success the screen gets what=2; on failure or error it gets what=1.
                        if (result.getStatus().equals("successful")) {
                            if (SendOneTimePasswordScreen.handler != null)
                                SendOneTimePasswordScreen.handler.obtainMessage(2).sendToTarget();
                            String message = result.getMessage();
                            // The server's message is shown only while the activity is not
                            // finishing, since inflating into a closing screen is avoided.
                            if (!activity.isFinishing()) {
                                // The inflated view is stored on the shared SessionHelper before
                                // the task that receives the same helper is posted.
                                utils.errorView = LayoutInflater.from(activity).inflate(R.layout.error, layout, false);
                                // Posting to the main looper queues the dialog task behind the
                                // current callback instead of running it inline.
                                new Handler(Looper.getMainLooper()).post(new ErrorDialogTask(utils, activity, context, message));
                            }
                        } else {
                            if (result.getMessage() != null) {
                                logger.log(context, ApiCalls.class, "Result from generate one time password not null: " + result.getMessage());
                                // A non-success reply shows the server's message when there is
                                // one, and the generic social_login_error text otherwise.
                                utils.showErrorDialog(activity, layout, true, R.drawable.error_general, "", result.getMessage(),
                                        activity.getString(R.string.ok), "cancel");
                            } else {
                                logger.log(context, ApiCalls.class, "Result from generate one time password is null.");
                                utils.showErrorDialog(activity, layout, true, R.drawable.error_general, "Error",
                                        activity.getResources().getString(R.string.social_login_error), activity.getString(R.string.ok), "cancel");
                            }
                            if (SendOneTimePasswordScreen.handler != null)
                                SendOneTimePasswordScreen.handler.obtainMessage(1).sendToTarget();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure shows the generic text as the title with an empty
                        // message.
                        utils.showErrorDialog(activity, layout, true, R.drawable.error_general,
                                activity.getResources().getString(R.string.social_login_error), "",
                                activity.getString(R.string.ok), "cancel");
                        if (SendOneTimePasswordScreen.handler != null)
                            SendOneTimePasswordScreen.handler.obtainMessage(1).sendToTarget();
                        logger.log(context, ApiCalls.class, "OnError called for method generateOneTimePassword,with error " + e.getMessage());
                    }
                });
    }

}
