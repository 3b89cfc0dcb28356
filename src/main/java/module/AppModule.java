package module;

import android.content.Context;

import app.billing.SessionHelper;

import com.melnerio.retrofit.InterfaceAPI;
import com.melnerio.retrofit.RetrofitApi;

/**
 * The app's module: it holds the application context, which the application-wide objects take.
 */
public final class AppModule {
    public final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    public Context provideApplicationContext() {
        return context;
    }

    /** The server's client, sending the app's request header. */
    public RetrofitApi provideRetrofitApi() {
        return new RetrofitApi(SessionHelper.Companion.getUserAgent(context));
    }

    public InterfaceAPI provideInterfaceApi(RetrofitApi retrofitApi) {
        return retrofitApi.getApi(context);
    }
}
