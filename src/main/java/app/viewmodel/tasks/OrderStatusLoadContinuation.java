package app.viewmodel.tasks;

import com.melnerio.model.ResultGetOrderStatus;
import com.melnerio.ui.viewmodels.OrderStatusViewModel;

import A8.Function2;
import K8.A_2;
import androidx.lifecycle.c0_2;
import o8.Unit;
import s8.Continuation;
import u2.e_2;
import u8.SuspendLambda;

/**
 * Its first invoke argument is a ResultGetOrderStatus, not a scope. It forwards that status to a
 * new OrderStatusSetAction.
 */
public final class OrderStatusLoadContinuation extends SuspendLambda implements Function2 {

    public Object result;
    public final OrderStatusViewModel viewModel;

    public OrderStatusLoadContinuation(OrderStatusViewModel orderStatusViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = orderStatusViewModel;
    }

    /**
     * The incoming status is kept in result so that invokeSuspend can read it after the copy is
     * made.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        OrderStatusLoadContinuation orderStatusLoadContinuation = new OrderStatusLoadContinuation(this.viewModel, continuation);
        orderStatusLoadContinuation.result = obj;
        return orderStatusLoadContinuation;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        OrderStatusLoadContinuation action = (OrderStatusLoadContinuation) create((ResultGetOrderStatus) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        e_2.z(obj);
        ResultGetOrderStatus resultGetOrderStatus = (ResultGetOrderStatus) this.result;
        OrderStatusViewModel orderStatusViewModel = this.viewModel;
        // statusLiveData is written inside the launched OrderStatusSetAction, not in this
        // coroutine. A null status is passed on unchanged.
        A_2.r(c0_2.i(orderStatusViewModel), null, new OrderStatusSetAction(orderStatusViewModel, resultGetOrderStatus, null), 3);
        return Unit.INSTANCE;
    }
}
