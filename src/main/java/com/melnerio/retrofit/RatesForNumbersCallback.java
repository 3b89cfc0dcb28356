package com.melnerio.retrofit;

import ab.f_2;

import cb.b_2;

import com.melnerio.model.ResultGetRatesForNumbers;

// Unused callback: both result paths fail with a NullPointerException.
class RatesForNumbersCallback implements f_2 {

    @Override
    public void b(b_2 s) {
    }

    @Override
    public void a() {
    }

    @Override
    public void d(Object g) {
        // The cast runs before the throw, so a result of another type fails with
        // ClassCastException instead.
        ResultGetRatesForNumbers result = (ResultGetRatesForNumbers) g;
        throw null;
    }

    @Override
    public void onError(Throwable e) {
        throw null;
    }

}
