/*
 * Shows a long toast with the text of a string resource. create binds the captured context and
 * resource id to a new continuation, and invoke runs that copy's invokeSuspend at once. The body
 * never suspends and returns Unit. Because it calls Toast.makeText directly, it must run on a
 * thread with a Looper, such as the main thread.
 */
package app.viewmodel.tasks;

import android.content.Context;
import android.widget.Toast;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ToastMessageCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
	public final Context context;
	public final int messageRes;

	public ToastMessageCoroutine(Context context, int messageRes, Continuation continuation) {
		super(2, continuation);
		this.context = context;
		this.messageRes = messageRes;
	}

	@Override
	public final Continuation create(Object value, Continuation continuation) {
		return new ToastMessageCoroutine(this.context, this.messageRes, continuation);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		// A failed resume result is rethrown before anything is shown.
		ResultKt.throwOnFailure(result);
		// messageRes must be a string resource id; getString throws Resources.NotFoundException
		// for any other value.
		Toast.makeText(this.context, this.context.getString(this.messageRes), Toast.LENGTH_LONG).show();
		return Unit.INSTANCE;
	}

	@Override
	public final Object invoke(Object coroutineScope, Object continuation) {
		// The scope argument is cast but only passed to create, which ignores it.
		return ((ToastMessageCoroutine) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}
}
