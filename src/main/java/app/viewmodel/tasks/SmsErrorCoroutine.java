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
	public final Activity $activity;

	public Throwable L$0;
	public final SmsViewModel this$0;

	public SmsErrorCoroutine(SmsViewModel smsViewModel, Activity activity, Continuation continuation, int i) {
		super(3, continuation);
		this.variant = i;
		this.this$0 = smsViewModel;
		this.$activity = activity;
	}

	/**
	 * Builds a fresh instance with the same variant, stores the error in L$0 and runs it at once;
	 * the result of f is ignored and unit is returned.
	 */
	@Override
	public final Object invoke(Object flowCollector, Object obj, Object obj2) {
		Throwable error = (Throwable) obj;
		Continuation continuation = (Continuation) obj2;
		switch (this.variant) {
			case 0:
				SmsErrorCoroutine smsErrorCoroutine = new SmsErrorCoroutine(this.this$0, this.$activity, continuation, 0);
				smsErrorCoroutine.L$0 = error;
				smsErrorCoroutine.invokeSuspend(Unit.INSTANCE);
				return Unit.INSTANCE;
			default:
				SmsErrorCoroutine smsErrorCoroutine2 = new SmsErrorCoroutine(this.this$0, this.$activity, continuation, 1);
				smsErrorCoroutine2.L$0 = error;
				smsErrorCoroutine2.invokeSuspend(Unit.INSTANCE);
				return Unit.INSTANCE;
		}
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		switch (this.variant) {
			case 0:
				ResultKt.throwOnFailure(obj);
				Throwable th = this.L$0;
				AppLogger appLogger = this.this$0.getLogger();
				// A null throwable puts the text "null" after the prefix.
				String str = "OnError called for method checkSmsStatus,with error " + (th != null ? th.getMessage() : null);
				appLogger.getClass();
				// Logged under ApiCallsRef as the class, not SmsViewModel.
				AppLogger.logError(this.$activity, ApiCallsRef.class, str);
				return Unit.INSTANCE;
			default:
				ResultKt.throwOnFailure(obj);
				Throwable th2 = this.L$0;
				AppLogger appLogger2 = this.this$0.getLogger();
				String str2 = "OnError called for method sendSms,with error " + (th2 != null ? th2.getMessage() : null);
				appLogger2.getClass();
				AppLogger.logError(this.$activity, ApiCallsRef.class, str2);
				// Only sendSms errors are also passed to reportError; checkSmsStatus errors are
				// only logged.
				this.this$0.getApiCalls().reportError("sendSms", th2);
				return Unit.INSTANCE;
		}
	}
}
