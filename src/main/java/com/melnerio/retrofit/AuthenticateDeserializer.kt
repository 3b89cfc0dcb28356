/*
 * Gson deserializer that reads "status" and builds an AuthenticationInfo through a different
 * constructor for each case. "successful" yields session, store name, SIP provisioning, speed
 * dials and store and customer ids; "no_pin" yields session, customer id, pending order and custom
 * buttons; "multiple_numbers" yields a list of number aliases. Any other status is treated as an
 * error carrying "error_message". Nested arrays are handed back to the Gson context, so adapters
 * registered for those element types apply.
 */
package com.melnerio.retrofit

import com.google.gson.JsonDeserializationContext
import android.util.Log
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.melnerio.model.AuthenticationInfo
import com.melnerio.model.CustomButton
import com.melnerio.model.NumberAlias
import com.melnerio.model.ProvisioningInfo
import com.melnerio.model.SpeedDialClass
import java.lang.reflect.Type
import org.json.JSONException
import org.json.JSONObject

class AuthenticateDeserializer : JsonDeserializer<AuthenticationInfo> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): AuthenticationInfo {

        var status : String?
        var errorMessage : String?
        var pendingOrder : String? = ""
        var customer_id : String?
        var store_id : String?
        var buttons: Array<CustomButton>?
        val result : AuthenticationInfo
        var session_token : String?
        var storeName : String?
        var speedDialArray: Array<SpeedDialClass>?

        val jsonObject = json.asJsonObject

        // A response without "status" fails here, before any branch is chosen.
        status = jsonObject.get("status").asString

        when(status) {
            // Successful Authentication
            "successful" -> {
                session_token = jsonObject.get("session_token").asString
                storeName = jsonObject.get("store_name").asString
                val sipCredentials = jsonObject.get("sip_crendetials").asJsonObject
                val domain = sipCredentials.get("domain").asString
                val proxy = sipCredentials.get("proxy").asString
                val client = sipCredentials.get("username").asString
                val password = sipCredentials.get("password").asString
                val transport = sipCredentials.get("transport").asString
                // "debug_level" must be numeric, since asInt fails on non-numeric text.
                val debugLevel = sipCredentials.get("debug_level").asInt
                val provisioningInfo = ProvisioningInfo(domain!!, proxy!!, transport!!, client!!, password!!, debugLevel)

                // Now deserialize the speed dials
                val speedDialElement = jsonObject.get("speed_dial")
                // A null or absent "speed_dial" yields null here, and the !! further down then
                // throws, so successful responses must carry the array.
                speedDialArray = context.deserialize<Any?>(speedDialElement, Array<SpeedDialClass>::class.java) as Array<SpeedDialClass>?

                // Deserialize customer_id and store_id
                if (jsonObject.has("customer_id") && jsonObject.has("store_id")) {
                    customer_id = jsonObject.get("customer_id").asString
                    store_id = jsonObject.get("store_id").asString
                    result = AuthenticationInfo(status, session_token, storeName, provisioningInfo, speedDialArray!!, store_id, customer_id)
                } else {
                    result = AuthenticationInfo(status, session_token, storeName, provisioningInfo, speedDialArray!!, "-1", "-1")
                }
            }

            // No PIN: pending order and custom buttons
            "no_pin" -> {
                session_token = jsonObject.get("session_token").asString
                storeName = jsonObject.get("store_name").asString
                val pending = jsonObject.get("pending_order")
                customer_id = jsonObject.get("customer_id").asString

                // Only an explicit JSON null maps to an empty string; a missing key gives Kotlin
                // null, which is not JsonNull and fails at asString.
                pendingOrder = if(pending is JsonNull) {
                    ""
                } else {
                    pending.asString
                }

                val buttonsElement = jsonObject.get("buttons")
                // A null or absent "buttons" passes a null array into the result.
                buttons = context.deserialize<Any?>(buttonsElement, Array<CustomButton>::class.java) as Array<CustomButton>?
                result = AuthenticationInfo(status, session_token, storeName, customer_id, pendingOrder, buttons)
            }

            // Multiple numbers: list of aliases
            "multiple_numbers" -> {
                val tempAliasList = ArrayList<NumberAlias>()
                val aliasObject = jsonObject.getAsJsonObject("number_aliases")
                // The Gson object is written back to text so org.json can walk its keys; each key
                // is the number and its value the alias, e.g. {"100":"Office"} gives number 100
                // with alias Office.
                val stringAliasObject = aliasObject.toString()
                try {
                    val jsonAliasObject = JSONObject(stringAliasObject)
                    val keys: Iterator<*> = jsonAliasObject.keys()
                    while(keys.hasNext()) {
                        val keyName = keys.next() as String
                        val aliasName = jsonAliasObject.getString(keyName)
                        val tempAlias = NumberAlias()
                        tempAlias.number = keyName
                        tempAlias.alias = aliasName
                        tempAliasList.add(tempAlias)
                        Log.d("NUMBER ALIAS", "Alias is $aliasName")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                result = AuthenticationInfo(status, tempAliasList)
            }

            // Error
            else -> {
                // Every status other than the three above, including unknown ones, must carry
                // "error_message".
                errorMessage = jsonObject.get("error_message").asString
                result = AuthenticationInfo(status, errorMessage)
            }
        }
        return result
    }
}
