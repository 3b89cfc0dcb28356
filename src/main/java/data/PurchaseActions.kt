package data

import com.melnerio.model.PurchaseTokenObject

/** Reads the stored purchase with this token. */
class SendOrderAction(private val repository: PreferencesRepository, private val purchaseToken: String?) {
    fun execute(): PurchaseTokenObject? = repository.getPurchaseByToken(purchaseToken)
}

/** Stores the purchase, replacing the copy stored under its token. */
class SavePurchaseTokenAction(private val repository: PreferencesRepository, private val purchase: PurchaseTokenObject) {
    fun execute() {
        repository.savePurchase(purchase)
    }
}
