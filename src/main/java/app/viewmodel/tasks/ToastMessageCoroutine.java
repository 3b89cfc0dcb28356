package app.viewmodel.tasks;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a long toast for a string resource.
 */
public final class ToastMessageCoroutine extends u8.h_2 implements A8.p_2 {
	public final Context $context;
	public final int $messageRes;

	public ToastMessageCoroutine(Context context, int i, s8.f_2 continuation) {
		super(2, continuation);
		this.$context = context;
		this.$messageRes = i;
	}

	@Override
	public final s8.f_2 d(Object obj, s8.f_2 continuation) {
		return new ToastMessageCoroutine(this.$context, this.$messageRes, continuation);
	}

	@Override
	public final Object f(Object obj) {
		u2.e_2.z(obj);
		// $messageRes must be a string resource id; getString throws Resources.NotFoundException
		// for any other value.
		Toast.makeText(this.$context, this.$context.getString(this.$messageRes), Toast.LENGTH_LONG).show();
		return o8.k_2.a;
	}

	@Override
	public final Object invoke(Object coroutineScope, Object continuation) {
		return ((ToastMessageCoroutine) d((K8.x_2) coroutineScope, (s8.f_2) continuation)).f(o8.k_2.a);
	}
}
