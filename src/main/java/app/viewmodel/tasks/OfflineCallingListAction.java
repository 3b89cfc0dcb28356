package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.OfflineCallingViewModel;

import java.util.ArrayList;

import A8.Function2;
import K8.CoroutineScope;
import o8.Unit;
import s8.Continuation;
import u2.e_2;
import u8.SuspendLambda;

/**
 * Coroutine body that passes one ArrayList to the view model's offlineListLiveData. It has no
 * suspension point.
 */
public final class OfflineCallingListAction extends SuspendLambda implements Function2 {
    public final ArrayList list;
    public final OfflineCallingViewModel viewModel;

    public OfflineCallingListAction(OfflineCallingViewModel offlineCallingViewModel, ArrayList arrayList, Continuation continuation) {
        super(2, continuation);
        this.viewModel = offlineCallingViewModel;
        this.list = arrayList;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new OfflineCallingListAction(this.viewModel, this.list, continuation);
    }

    /**
     * A fresh copy from create runs at once. The Unit returned here does not depend on the result
     * of invokeSuspend.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        OfflineCallingListAction action = (OfflineCallingListAction) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        e_2.z(obj);
        this.viewModel.offlineListLiveData.j(this.list);
        return Unit.INSTANCE;
    }
}
