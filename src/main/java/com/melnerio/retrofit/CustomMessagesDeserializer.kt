/*
 * Gson deserializer that unwraps the "messages" array of a response object into
 * ResultCustomMessages, leaving element parsing to the Gson context so any adapter registered for
 * CustomMessageClass applies.
 */
package com.melnerio.retrofit

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.melnerio.model.CustomMessageClass
import com.melnerio.model.ResultCustomMessages
import java.lang.reflect.Type

class CustomMessagesDeserializer : JsonDeserializer<ResultCustomMessages> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ResultCustomMessages {

        val jsonObject = json.asJsonObject
        val messages = jsonObject.get("messages")
        // An absent or null "messages" gives a null array, which is passed on as is.
        val customMessagesArray = context.deserialize<Any?>(messages, Array<CustomMessageClass>::class.java) as Array<CustomMessageClass>?

        return ResultCustomMessages(customMessagesArray)
    }
}
