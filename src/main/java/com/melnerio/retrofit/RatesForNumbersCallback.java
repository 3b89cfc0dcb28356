/*
 * An RxJava Observer with empty subscribe and completion hooks; its onNext casts each value to
 * ResultGetRatesForNumbers.
 */
package com.melnerio.retrofit;

import com.melnerio.model.ResultGetRatesForNumbers;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

// Unused callback: both result paths fail with a NullPointerException.
class RatesForNumbersCallback implements Observer<Object> {

    @Override
    public void onSubscribe(Disposable s) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onNext(Object value) {
        // The cast throws ClassCastException for any value of another type, before the next
        // statement runs.
        ResultGetRatesForNumbers result = (ResultGetRatesForNumbers) value;
        throw null;
    }

    @Override
    public void onError(Throwable e) {
        throw null;
    }

}
