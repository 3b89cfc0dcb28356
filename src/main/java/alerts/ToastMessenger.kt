package alerts

import android.content.Context

/** Holds the context that BackgroundTask mode 5 shows its toast with. */
class ToastMessenger(val context: Context)
