/*
 * Coroutine body that starts loading contacts for an OfflineCalling screen. invoke builds a copy
 * through create and runs invokeSuspend on it, which rethrows a failed prior result, reads the
 * screen's view model and launches LoadPinlessContacts with default start. The coroutine runs in a
 * new scope over the IO dispatcher, so it is not a child of the caller's scope, and cancelling the
 * caller does not cancel it. The returned Job is dropped, so nothing here waits for or cancels the
 * load.
 */
package app.sip;

import app.viewmodel.tasks.LoadPinlessContacts;
import com.melnerio.ui.OfflineCalling;
import com.melnerio.ui.viewmodels.OfflineCallingViewModel;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

public final class OfflineCallingContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final OfflineCalling calling;

    public OfflineCallingContinuation(OfflineCalling calling, Continuation continuation) {
        super(2, continuation);
        this.calling = calling;
    }

    @Override
    public final Continuation create(Object o, Continuation continuation) {
        // The scope argument is not kept; only the screen and the completion go into the copy.
        return new OfflineCallingContinuation(calling, continuation);
    }

    @Override
    public final Object invokeSuspend(Object o) {
        ResultKt.throwOnFailure(o);
        // The view model is read when invokeSuspend runs, not when this object is built.
        OfflineCallingViewModel viewModel = calling.getOfflineCallingViewModel();
        // LoadPinlessContacts receives both the screen and the view model read just above.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new LoadPinlessContacts(calling, viewModel));
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        final Continuation continuation = (Continuation) completion;
        // The result of invokeSuspend is ignored; invoke always returns the unit value.
        OfflineCallingContinuation offlineCallingContinuation = (OfflineCallingContinuation) create((CoroutineScope) scope, continuation);
        Unit unit = Unit.INSTANCE;
        offlineCallingContinuation.invokeSuspend(unit);
        return unit;
    }
}
