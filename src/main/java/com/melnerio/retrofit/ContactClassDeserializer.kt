/*
 * Gson deserializer that builds a ContactClass from the "name" and "defNumber" fields of a JSON
 * object; a missing key fails when read.
 */
package com.melnerio.retrofit

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.melnerio.model.ContactClass
import java.lang.reflect.Type

class ContactClassDeserializer : JsonDeserializer<ContactClass> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ContactClass {

        val defNumber : String?
        val name : String?

        val jsonObject = json.asJsonObject
        defNumber = jsonObject.get("defNumber").asString
        name = jsonObject.get("name").asString

        // The constructor takes the name before the number, the reverse of the read order.
        return ContactClass(name, defNumber!!)
    }
}
