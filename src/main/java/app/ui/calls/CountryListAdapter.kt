/*
 * Shows each country of the given list as one simple_list_item_1 row with the country's name. Each
 * row gets an ActionClickListener of mode 0 that holds this adapter and that country's ISO code.
 */
package app.ui.calls

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnerio.model.CountryCodeClass

/** Countries to pick the default country from; a tap saves the country's ISO code (ActionClickListener 0). */
class CountryListAdapter(val activity: Activity, val countries: List<CountryCodeClass>) :
    RecyclerView.Adapter<ItemViewHolder>() {

    override fun getItemCount(): Int = countries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val country = countries[position]
        holder.rowView.findViewById<TextView>(android.R.id.text1).text = country.countryName
        // The listener is made anew on every bind, so a recycled row carries the code of the
        // country now shown and not of the one it showed before.
        holder.rowView.setOnClickListener(ActionClickListener(this, 0, country.isoCode))
    }
}
