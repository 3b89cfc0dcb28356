/*
 * When the observed LiveData emits, sets resultDelivered and then finishes the SignInHubActivity
 * found in the callback's r field, with R and S as its result code and data. r must hold that
 * activity type or the cast throws ClassCastException.
 */
package app.signin;

import X1.j;

import androidx.lifecycle.Observer;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import f3.d_2;

/**
 * Finishes the sign-in activity with its stored result once data is delivered.
 */
public final class SignInResultObserver implements Observer<Void>
{

	public final j callback;
	public boolean resultDelivered = false;

	/**
	 * The first argument is accepted but not stored.
	 */
	public SignInResultObserver(d_2 ignoredSource, j callback)
	{
		this.callback = callback;
	}

	@Override
	public final void onChanged(Void ignored)
	{
		resultDelivered = true;
		SignInHubActivity activity = (SignInHubActivity) callback.r;
		activity.setResult(activity.R, activity.S);
		activity.finish();
	}

	@Override
	public final String toString()
	{
		// Delegates to the callback, so the observer prints as the callback does.
		return callback.toString();
	}
}
