package com.melnerio.model

/** A customer subscription from getCustomerSubscriptions. No caller reads its fields yet. */
class Subscription
