package app.viewmodel.tasks;

import com.melnerio.model.ResultGetOrderStatus;
import com.melnerio.ui.viewmodels.OrderStatusViewModel;

import A8.Function2;
import K8.CoroutineScope;
import o8.Unit;
import s8.Continuation;
import u2.e_2;
import u8.SuspendLambda;

/**
 * Passes one ResultGetOrderStatus to statusLiveData. OrderStatusLoadContinuation launches it as
 * its own coroutine rather than writing the value itself.
 */
public final class OrderStatusSetAction extends SuspendLambda implements Function2 {

    public final OrderStatusViewModel viewModel;
    public final ResultGetOrderStatus status;

    public OrderStatusSetAction(OrderStatusViewModel orderStatusViewModel, ResultGetOrderStatus resultGetOrderStatus, Continuation continuation) {
        super(2, continuation);
        this.viewModel = orderStatusViewModel;
        this.status = resultGetOrderStatus;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new OrderStatusSetAction(this.viewModel, this.status, continuation);
    }

    /**
     * Builds a fresh copy and runs it at once. The body never suspends.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        OrderStatusSetAction action = (OrderStatusSetAction) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        e_2.z(obj);
        this.viewModel.statusLiveData.j(this.status);
        return Unit.INSTANCE;
    }
}
