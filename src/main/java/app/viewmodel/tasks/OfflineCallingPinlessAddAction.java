/*
 * A coroutine body run with a ResultAddPinlessNumber as its first argument rather than a scope. It
 * stores the body in the pinless list through ManageOfflineCalls and then logs an API call with
 * the captured text. create records the incoming value in result, and invoke casts the argument to
 * ResultAddPinlessNumber, so the body works on whatever value was handed to invoke.
 */
package app.viewmodel.tasks;

import android.content.Context;

import com.melnerio.managers.ManageOfflineCalls;
import com.melnerio.model.ResultAddPinlessNumber;
import com.melnerio.retrofit.ApiCallsRef;
import com.melnerio.ui.viewmodels.OfflineCallingViewModel;

import kotlin.jvm.functions.Function2;
import logging.AppLogger;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class OfflineCallingPinlessAddAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    /**
     * Holds the value given to create, not the resume value. invokeSuspend reads it back as the
     * ResultAddPinlessNumber to store.
     */
    public Object result;
    public final String text;
    public final OfflineCallingViewModel viewModel;

    public OfflineCallingPinlessAddAction(OfflineCallingViewModel offlineCallingViewModel, Context context, String text, Continuation continuation) {
        super(2, continuation);
        this.viewModel = offlineCallingViewModel;
        this.context = context;
        this.text = text;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        OfflineCallingPinlessAddAction offlineCallingPinlessAddAction = new OfflineCallingPinlessAddAction(this.viewModel, this.context, this.text, continuation);
        offlineCallingPinlessAddAction.result = value;
        return offlineCallingPinlessAddAction;
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        // Unlike the scope-taking actions, the first argument must be a ResultAddPinlessNumber.
        // Any other type throws ClassCastException.
        OfflineCallingPinlessAddAction action = (OfflineCallingPinlessAddAction) create((ResultAddPinlessNumber) value, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The resume value is Unit on this path, so the only data that matters comes from the
        // result field.
        ResultKt.throwOnFailure(result);
        ResultAddPinlessNumber resultAddPinlessNumber = (ResultAddPinlessNumber) this.result;
        OfflineCallingViewModel offlineCallingViewModel = this.viewModel;
        // getClass() throws NullPointerException if getApiCallsRef() returns null, which stops the
        // body before the list is updated.
        offlineCallingViewModel.getApiCallsRef().getClass();
        Context context = this.context;
        // Runs before logging, so a failure in the update means no log entry is written.
        ManageOfflineCalls.updatePinlessList(resultAddPinlessNumber, context);
        // With text "addPinless" the message is "Api method called addPinless.".
        String message = "Api method called " + this.text + ".";
        // A null getRepository() throws here, after the list update has already run.
        offlineCallingViewModel.getRepository().getClass();
        // ApiCallsRef.class is passed as the class argument together with the context and the
        // built message.
        AppLogger.logApiCall(context, ApiCallsRef.class, message);
        return Unit.INSTANCE;
    }
}
