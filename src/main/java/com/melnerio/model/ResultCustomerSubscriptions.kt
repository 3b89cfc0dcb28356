/*
 * Wraps an array of subscriptions, which is declared non-null.
 */
package com.melnerio.model

class ResultCustomerSubscriptions(var subscriptions: Array<Subscription>)
