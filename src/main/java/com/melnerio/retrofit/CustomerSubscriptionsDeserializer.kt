/*
 * Gson deserializer that unwraps the "subscriptions" array of a response object into
 * ResultCustomerSubscriptions, leaving element parsing to the Gson context.
 */
package com.melnerio.retrofit

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.melnerio.model.ResultCustomerSubscriptions
import com.melnerio.model.Subscription
import java.lang.reflect.Type

class CustomerSubscriptionsDeserializer : JsonDeserializer<ResultCustomerSubscriptions> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ResultCustomerSubscriptions {
        val jsonObject = json.asJsonObject
        val subscriptions = jsonObject.get("subscriptions")
        // The cast is to a non-null array, so an absent or null "subscriptions" throws here
        // instead of producing an empty result.
        val subscriptionsArray = context.deserialize<Any?>(subscriptions, Array<Subscription>::class.java) as Array<Subscription>

        return ResultCustomerSubscriptions(subscriptionsArray)
    }
}
