package com.melnerio.managers

import javax.inject.Inject

/** The customer's subscriptions; ApiCalls and the screens keep them in the "customer_subscriptions" preferences. */
class ManageSubscriptions @Inject constructor()
