/*
 * A coroutine body that takes a ResultGetOrderStatus as its first argument and hands it to a new
 * coroutine. It does not publish the status itself. It launches OrderStatusSetAction in the view
 * model's viewModelScope, which does the publishing. create stores the incoming value in result,
 * invoke casts it and runs the copy once, and the launch is the only step that crosses into
 * another coroutine.
 */
package app.viewmodel.tasks;

import com.melnerio.model.ResultGetOrderStatus;
import com.melnerio.ui.viewmodels.OrderStatusViewModel;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import androidx.lifecycle.ViewModelKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class OrderStatusLoadContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Holds the value passed to create, not the resume value. invokeSuspend reads the order status
     * from here.
     */
    public Object result;
    public final OrderStatusViewModel viewModel;

    public OrderStatusLoadContinuation(OrderStatusViewModel orderStatusViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = orderStatusViewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        OrderStatusLoadContinuation orderStatusLoadContinuation = new OrderStatusLoadContinuation(this.viewModel, continuation);
        orderStatusLoadContinuation.result = value;
        return orderStatusLoadContinuation;
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        // The first argument must be a ResultGetOrderStatus, or the cast throws
        // ClassCastException.
        OrderStatusLoadContinuation action = (OrderStatusLoadContinuation) create((ResultGetOrderStatus) value, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The resume value is Unit through invoke, so this does not throw on that path.
        ResultKt.throwOnFailure(result);
        ResultGetOrderStatus resultGetOrderStatus = (ResultGetOrderStatus) this.result;
        OrderStatusViewModel orderStatusViewModel = this.viewModel;
        // EmptyCoroutineContext adds nothing, so the launched job runs with the scope's own
        // context. CoroutineStart.DEFAULT schedules it at once. The continuation argument is null
        // because the launched coroutine supplies its own.
        BuildersKt.launch(ViewModelKt.getViewModelScope(orderStatusViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OrderStatusSetAction(orderStatusViewModel, resultGetOrderStatus, null));
        // Returns without waiting for the launched job, so the status may be set after this body
        // has finished.
        return Unit.INSTANCE;
    }
}
