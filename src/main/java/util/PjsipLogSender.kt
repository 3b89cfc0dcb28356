package util

import javax.inject.Inject

/** Injected into SipLogWorker, which only checks that it is present. */
class PjsipLogSender @Inject constructor()
