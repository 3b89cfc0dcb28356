/*
 * Takes results for OfflineCallingConfirmation, based on the index. Index 0 stores a speed dial
 * list as contactList. Any other index takes the id of a newly added pinless number and records
 * it. It then saves a PinlessNumber built from the cleaned number and accessNumber, and finishes
 * the screen.
 */
package app.sip

import com.melnerio.model.SpeedDialClass
import com.melnerio.model.PinlessNumber
import com.melnerio.model.ResultAddPinlessNumber
import com.melnerio.ui.OfflineCallingConfirmation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OfflineCallingResultHandler(
    val confirmation: OfflineCallingConfirmation,
    val index: Int,
) : (Any?) -> Unit {
    override fun invoke(data: Any?) {
        when (index) {
            0 -> confirmation.contactList = (data as List<SpeedDialClass>?)!!
            else -> {
                val resultAddPinlessNumber = data as ResultAddPinlessNumber?
                CoroutineScope(Dispatchers.Main).launch {
                    confirmation.pinlessNumberId = resultAddPinlessNumber!!.id!!
                    val phone =
                        confirmation.number!!.replace("+", "").replace("(", "").replace(")", "").replace(" ", "")
                    val pinlessNumber =
                        PinlessNumber(
                            id = confirmation.pinlessNumberId,
                            phone = phone,
                            accessNumber = confirmation.accessNumber,
                            isDeleted = false,
                        )
                    confirmation.viewModel.updatePinlessNumber(pinlessNumber)
                    confirmation.setResultAndFinish()
                }
            }
        }
    }
}
