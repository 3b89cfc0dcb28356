/*
 * Handles row taps for three kinds of list with one listener class: the constructor takes three
 * untyped values plus a mode, and onClick casts them to the types that mode expects. Mode 0
 * deletes a pinless number through the adapter's view model. Mode 1 toggles a voice product and
 * reports the selection to the purchase screen. Any other mode opens or picks a contact. Passing
 * values in another order or of other types than a mode expects throws ClassCastException when the
 * row is tapped.
 */
package app.ui.calls

import app.analytics.GtmUtils
import com.android.billingclient.api.ProductDetails
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log
import android.view.View
import com.melnerio.R
import com.melnerio.managers.ManageNumbers
import com.melnerio.managers.ManageUI
import com.melnerio.model.ContactClass
import com.melnerio.model.ContactNumberClass
import com.melnerio.model.VoiceProduct
import com.melnerio.ui.InAppPurchaseActivity
import com.melnerio.ui.contact.ContactInfo
import contactlist.ContactViewHolder
import contactlist.ContactsAdapter
import data.PreferencesRepository
import java.util.ArrayList
import kotlin.jvm.internal.Ref.BooleanRef
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Click listener shared by several lists; [mode] picks the action. */
class ClickHandler(
    val dep1: Any?,
    val dep2: Any?,
    val dep3: Any?,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (this.mode == 0) {
            // Mode 0 expects (NumbersAdapter, PinlessNumberHolder, ContactNumberClass) in that
            // order.
            val numbersAdapter = this.dep1 as NumbersAdapter
            val holder = this.dep2 as PinlessNumberHolder
            val number = this.dep3 as ContactNumberClass

            val ctx = numbersAdapter.activity
            PreferencesRepository.initialize(ctx)

            val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A null active network means there is no default network, so the delete is not
            // attempted and a dialog is shown instead.
            if (cm.activeNetwork != null) {
                // Hiding the delete button while the progress view shows keeps the row from being
                // tapped again during the delete.
                holder.deleteButton.visibility = View.GONE
                holder.progress.visibility = View.VISIBLE

                val dialStr = ManageNumbers.formatNumber(number.number)

                val viewModel = numbersAdapter.viewModel
                // The delete runs on an IO scope that is not tied to any lifecycle, and the
                // analytics event below is logged right away, before the delete finishes.
                CoroutineScope(Dispatchers.IO).launch {
                    viewModel.deletePinlessNumber(dialStr, ctx, "deletePinlessNumber")
                }
                GtmUtils.logEvent(ctx, "oc_deleted_number")
            } else {
                val title = ctx.getString(R.string.delete_msg_1)
                val msg = ctx.getString(R.string.delete_msg_2)
                numbersAdapter.manageUI.customDialog(ctx, title, msg, null, false, false, false, null, true)
            }
        } else if (this.mode == 1) {
            // The BooleanRef is the one created when the row was bound, so each click on that
            // bound row flips the same flag.
            val isSelectedRef = this.dep1 as BooleanRef
            val product = this.dep2 as VoiceProduct
            val adapter = this.dep3 as CountryVoiceAdapter

            isSelectedRef.element = !isSelectedRef.element
            product.selected = isSelectedRef.element

            val selectedProducts = adapter.selectedItems as ArrayList<Any?>
            val details = product.productDetails

            if (isSelectedRef.element) {
                // Removing every element clears the list, so at most one product stays selected:
                // with [A] selected, tapping B leaves [B].
                selectedProducts.removeAll(selectedProducts.toSet())
                selectedProducts.add(details)
            } else if (!selectedProducts.isEmpty()) {
                selectedProducts.remove(details)
            }

            val listener = adapter.listener as InAppPurchaseActivity
            // The listener gets the single selected product, or null once the last one is
            // deselected.
            if (selectedProducts.isNotEmpty()) {
                listener.onProductClicked(selectedProducts[0] as ProductDetails)
            } else {
                listener.onProductClicked(null)
            }
        } else {
            val holder = this.dep1 as ContactViewHolder
            val adapter = this.dep2 as ContactsAdapter
            val contact = this.dep3 as ContactClass

            // Taps are ignored while the row's overlay is visible.
            if (holder.overlayView.visibility != View.VISIBLE) {
                if (adapter.multiSelectEnabled) {
                    // In multi-select mode the tap is forwarded to the checkbox, and the picker or
                    // detail handling below still runs.
                    holder.checkBox.performClick()
                }
                val contactsList = adapter.contactsList
                if (contactsList.isPicker) {
                    // A single-choice picker returns at once with only this contact; a
                    // multiple-choice picker does nothing here beyond the checkbox toggle.
                    if (!contactsList.pickerMultipleChoice) {
                        contactsList.selectedContacts = mutableListOf(contact)
                        contactsList.returnSelectedContacts()
                    }
                } else {
                    // Outside picker mode, the contact's id is passed to ContactInfo under the
                    // "contactId" extra.
                    val intent = Intent(contactsList.context, ContactInfo::class.java)
                    intent.putExtra("contactId", contact.id)
                    Log.d("DEBUG_LOG", "Contact Id from adapter is " + contact.id)
                    contactsList.requireActivity().startActivity(intent)
                }
            }
        }
    }
}
