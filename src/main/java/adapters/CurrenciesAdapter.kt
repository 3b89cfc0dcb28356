/*
 * Binds a list of CurrencyClass values to currency_row views, showing the local marker on the row
 * whose id equals systemCurrency's and checking the row whose id equals selectedCurrency's. Clicks
 * go through an ActionClickListener built with kind 1, this adapter and the row's currency. Only
 * updateList and the systemCurrency setter redraw the list.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.calls.ActionClickListener
import com.melnerio.R
import com.melnerio.model.CurrencyClass

/** The screen that lists currencies; a row click reaches it through ActionClickListener 1. */
interface CurrenciesAdapterListener

/**
 * The currency rows: name, code, a mark on the device's own currency and a check on the picked
 * one. Rows compare currencies by id.
 */
class CurrenciesAdapter(val listener: CurrenciesAdapterListener) : RecyclerView.Adapter<CurrenciesAdapter.CurrencyHolder>() {
    var items: List<CurrencyClass> = emptyList()
    /**
     * Assigning this alone does not redraw; the check moves only after updateList or a
     * systemCurrency assignment refreshes the rows.
     */
    var selectedCurrency: CurrencyClass? = null
    var systemCurrency: CurrencyClass? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class CurrencyHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.currency_row_name)
        val code: TextView = view.findViewById(R.id.currency_row_code)
        val local: TextView = view.findViewById(R.id.currency_row_local)
        val check: RadioButton = view.findViewById(R.id.currency_row_check)
    }

    fun updateList(currencies: List<CurrencyClass>) {
        items = currencies
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyHolder =
        CurrencyHolder(LayoutInflater.from(parent.context).inflate(R.layout.currency_row, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: CurrencyHolder, position: Int) {
        val currency = items[position]
        holder.name.text = currency.name
        holder.code.text = currency.code
        // While systemCurrency is null the comparison is against null, so rows with a non-null id
        // keep the marker hidden.
        holder.local.visibility = if (currency.id == systemCurrency?.id) View.VISIBLE else View.GONE
        holder.check.isChecked = currency.id == selectedCurrency?.id
        // A fresh listener is attached on every bind, so a recycled row reports the currency it
        // shows now, not an earlier one.
        holder.itemView.setOnClickListener(ActionClickListener(this, 1, currency))
    }
}
