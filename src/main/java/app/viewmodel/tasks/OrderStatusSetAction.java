/*
 * A coroutine body that puts a captured ResultGetOrderStatus into
 * OrderStatusViewModel.statusLiveData. OrderStatusLoadContinuation launches it in viewModelScope.
 * create copies the view model and status for each new continuation. invoke runs the copy once
 * with Unit, and nothing suspends.
 */
package app.viewmodel.tasks;

import com.melnerio.model.ResultGetOrderStatus;
import com.melnerio.ui.viewmodels.OrderStatusViewModel;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class OrderStatusSetAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public final OrderStatusViewModel viewModel;
    public final ResultGetOrderStatus status;

    public OrderStatusSetAction(OrderStatusViewModel orderStatusViewModel, ResultGetOrderStatus resultGetOrderStatus, Continuation continuation) {
        // Arity 2 matches the scope-and-continuation pair that launch passes in.
        super(2, continuation);
        this.viewModel = orderStatusViewModel;
        this.status = resultGetOrderStatus;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new OrderStatusSetAction(this.viewModel, this.status, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // launch calls this path with its own scope. The scope is cast and dropped.
        OrderStatusSetAction action = (OrderStatusSetAction) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Through invoke the resume value is Unit, so this never throws there.
        ResultKt.throwOnFailure(result);
        // The status captured at construction is published. A null status is passed through
        // unchecked.
        this.viewModel.statusLiveData.setValue(this.status);
        return Unit.INSTANCE;
    }
}
