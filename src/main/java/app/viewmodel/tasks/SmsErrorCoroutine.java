/*
 * Records a failed SMS network call. invoke ignores its first argument, treats the second as the
 * Throwable and the third as the continuation, and copies the view model, activity and variant
 * into a new instance that carries that error. It then runs the copy's invokeSuspend directly. In
 * invokeSuspend, variant 0 writes a checkSmsStatus message through AppLogger.logError. Every other
 * variant writes a sendSms message and then also passes the error to the API calls object's
 * reportError.
 */
package app.viewmodel.tasks;

import android.app.Activity;

import com.melnerio.retrofit.ApiCallsRef;
import com.melnerio.ui.viewmodels.SmsViewModel;

import logging.AppLogger;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

public final class SmsErrorCoroutine extends SuspendLambda implements Function3<Object, Object, Object, Object> {

	// 0 handles checkSmsStatus errors, any other value sendSms errors
	public final int variant;
	public final Activity activity;

	/**
	 * Set on the copy that invoke builds, before that copy's invokeSuspend reads it; it stays null
	 * on an instance created only through the constructor.
	 */
	public Throwable error;
	public final SmsViewModel viewModel;

	public SmsErrorCoroutine(SmsViewModel smsViewModel, Activity activity, Continuation continuation, int variant) {
		super(3, continuation);
		this.variant = variant;
		this.viewModel = smsViewModel;
		this.activity = activity;
	}

	/**
	 * Builds a fresh instance with the same variant, stores the error on the copy and runs it at once;
	 * the result of invokeSuspend is ignored and unit is returned.
	 */
	@Override
	public final Object invoke(Object flowCollector, Object cause, Object completion) {
		Throwable error = (Throwable) cause;
		Continuation continuation = (Continuation) completion;
		switch (this.variant) {
			case 0:
				SmsErrorCoroutine smsErrorCoroutine = new SmsErrorCoroutine(this.viewModel, this.activity, continuation, 0);
				smsErrorCoroutine.error = error;
				smsErrorCoroutine.invokeSuspend(Unit.INSTANCE);
				return Unit.INSTANCE;
			default:
				// Any nonzero variant is passed on as 1, which takes the same default branch.
				SmsErrorCoroutine smsErrorCoroutine2 = new SmsErrorCoroutine(this.viewModel, this.activity, continuation, 1);
				smsErrorCoroutine2.error = error;
				smsErrorCoroutine2.invokeSuspend(Unit.INSTANCE);
				return Unit.INSTANCE;
		}
	}

	@Override
	public final Object invokeSuspend(Object result) {
		switch (this.variant) {
			case 0:
				ResultKt.throwOnFailure(result);
				Throwable th = this.error;
				AppLogger appLogger = this.viewModel.getLogger();
				// A null error, or one without a message, gives text ending in "with error null".
				String str = "OnError called for method checkSmsStatus,with error " + (th != null ? th.getMessage() : null);
				// Throws NullPointerException if getLogger returned null; the logging call after
				// it is static and does not use this instance.
				appLogger.getClass();
				AppLogger.logError(this.activity, ApiCallsRef.class, str);
				return Unit.INSTANCE;
			default:
				ResultKt.throwOnFailure(result);
				Throwable th2 = this.error;
				AppLogger appLogger2 = this.viewModel.getLogger();
				String str2 = "OnError called for method sendSms,with error " + (th2 != null ? th2.getMessage() : null);
				appLogger2.getClass();
				AppLogger.logError(this.activity, ApiCallsRef.class, str2);
				// Only the sendSms path reports to the API layer, and it does so after logging.
				this.viewModel.getApiCalls().reportError("sendSms", th2);
				return Unit.INSTANCE;
		}
	}
}
