package observers

import app.callbacks.ResultCallback
import com.melnerio.model.ContactClass

/** Observer body for a looked-up contact: forwards to ResultCallback's branch of the same kind (8). */
class ContactObserverCallback(owner: Any?, kind: Int, number: String?) : (ContactClass?) -> Unit {
    private val callback = ResultCallback(owner, kind, number)

    override fun invoke(contact: ContactClass?) {
        callback.invoke(contact)
    }
}
