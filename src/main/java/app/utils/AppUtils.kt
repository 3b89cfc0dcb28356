package app.utils

import javax.inject.Inject

/** Injected into CreateAccount and BillingInfoActivity; neither calls a member of it. */
class AppUtils @Inject constructor()
