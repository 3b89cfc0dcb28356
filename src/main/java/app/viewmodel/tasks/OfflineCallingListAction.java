/*
 * A coroutine body that publishes an ArrayList through
 * OfflineCallingViewModel.getOfflineNumbers(). create hands the same list reference to each new
 * copy. invoke runs the copy once with Unit as the resume value.
 */
package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.OfflineCallingViewModel;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class OfflineCallingListAction extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * A raw ArrayList, so no element type is checked anywhere in this class.
     */
    public final ArrayList list;
    public final OfflineCallingViewModel viewModel;

    public OfflineCallingListAction(OfflineCallingViewModel offlineCallingViewModel, ArrayList arrayList, Continuation continuation) {
        super(2, continuation);
        this.viewModel = offlineCallingViewModel;
        this.list = arrayList;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new OfflineCallingListAction(this.viewModel, this.list, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // A non-CoroutineScope first argument throws ClassCastException before any work is done.
        OfflineCallingListAction action = (OfflineCallingListAction) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // This never throws on the invoke path, because the resume value there is Unit, not a
        // failed Result.
        ResultKt.throwOnFailure(result);
        // The list given to the constructor is passed unchanged, and it is the same reference in
        // every copy that create makes.
        this.viewModel.getOfflineNumbers().setValue(this.list);
        return Unit.INSTANCE;
    }
}
