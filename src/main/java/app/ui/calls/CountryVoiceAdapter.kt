/*
 * Backs a RecyclerView that lists either offline calling countries or voice credit products,
 * chosen by which constructor is called. The fields are untyped, and what they hold depends on the
 * mode: data is the country array or a Context, and items is the default country code or the
 * product list. Every override branches on mode and casts the fields to match. Row taps go to
 * ActionClickListener for countries and to ClickHandler mode 1 for products. ClickHandler changes
 * selectedItems and each product's selected flag, and the bind step reads that flag back.
 */
package app.ui.calls

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melnerio.R
import com.melnerio.model.OfflineCallingCountry
import com.melnerio.model.VoiceProduct
import com.melnerio.ui.OfflineCallingCountries
import dagger.hilt.EntryPoints
import java.util.ArrayList
import java.util.Locale
import kotlin.jvm.internal.Ref

/** Serves one of two lists, picked by [mode]: offline calling countries (0) or voice credit products (1). */
class CountryVoiceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only the constructors set this, to 0 or 1; every branch treats any value other than 0 as the
     * product list.
     */
    val mode: Int
    /**
     * Holds an Array of countries in mode 0 and a Context in mode 1.
     */
    val data: Any?
    var items: Any?
    val listener: Any?
    val selectedItems: Any?

    /** Mode 0: offline calling countries. */
    constructor(
        countryList: Array<OfflineCallingCountry?>,
        defaultCountry: String?,
        context: OfflineCallingCountries,
        listener: OfflineCallingCountries
    ) {
        // In mode 0 the listener field holds the context argument, and onBindViewHolder casts it
        // to Activity to reach resources and the package name.
        this.mode = 0
        this.data = countryList
        this.items = defaultCountry
        this.listener = context
        this.selectedItems = listener
        EntryPoints.get(context, CountryAdapterEntryPoint::class.java).dependency()
    }

    /** Mode 1: voice credit products. */
    constructor(
        context: Context,
        productsList: java.util.ArrayList<*>,
        listener: ProductSelectionListener
    ) {
        this.mode = 1
        this.data = context
        this.items = productsList
        this.listener = listener
        // Starts empty; ClickHandler keeps at most one ProductDetails here.
        this.selectedItems = ArrayList<Any?>()
    }

    override fun getItemCount(): Int {
        if (this.mode == 0) {
            // Null entries in the country array still count as rows.
            return (this.data as Array<*>).size
        }
        return (this.items as List<*>).size
    }

    override fun getItemId(position: Int): Long {
        if (this.mode == 0) {
            // Country rows use their position as id; product rows get the RecyclerView default of
            // NO_ID.
            return position.toLong()
        }
        return super.getItemId(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (this.mode == 0) {
            val vh = holder as CountryViewHolder
            // A null entry binds an empty name and a null country code.
            val country = (this.data as Array<OfflineCallingCountry?>)[position]
            vh.name.text = country?.countryName
            val activity = this.listener as Activity
            val res = activity.resources
            val localeDefault = Locale.getDefault()
            val lowerCountryCode = country?.countryCode?.lowercase(localeDefault)
            // Looks the flag up by name, "x_" plus the lowercased code, so "US" becomes "x_us"; if
            // no such drawable exists, getIdentifier returns 0.
            val resId = res.getIdentifier(
                "x_" + lowerCountryCode,
                "drawable",
                activity.packageName
            )
            vh.flag.setImageResource(resId)

            // The check mark shows only when the default code equals the lowercased country code,
            // so a default of "de" matches "DE" but a default of "DE" never matches.
            val isSelected = lowerCountryCode == (this.items as String?)
            vh.check.visibility = if (isSelected) View.VISIBLE else View.GONE

            vh.itemView.setOnClickListener(ActionClickListener(country, 4, this))
        } else {
            val vh = holder as VoiceProductViewHolder
            // A fresh ref starts false on every bind, whatever product.selected is; after a
            // rebind, the first tap on an already selected product sets it true and keeps it
            // selected.
            val isSelectedRef = Ref.BooleanRef()
            val product = (this.items as List<*>)[position] as VoiceProduct

            vh.title.text = "Voice Credit"
            vh.subtitle.text = product.productDetails.name
            // With no one-time offer the price is null, and the text ends in "null".
            vh.price.text = "Pay via Google Play: " + product.productDetails.oneTimePurchaseOfferDetails?.formattedPrice

            val context = this.data as Context
            val itemView = vh.itemView

            // A selected row colours the whole item view, while an unselected row colours only the
            // card.
            if (product.selected) {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.selected_plan_bg))
            } else {
                vh.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
            }

            itemView.setOnClickListener(ClickHandler(isSelectedRef, product, this, 1))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (this.mode == 0) {
            // The country holder's views are filled in here after construction; the check icon is
            // the imgUncheck view.
            val v = LayoutInflater.from(parent.context).inflate(R.layout.line_country_row2, parent, false)
            val vh = CountryViewHolder(v)
            vh.name = v.findViewById(R.id.txtCountryName)
            vh.flag = v.findViewById(R.id.imgCountryIcon)
            vh.check = v.findViewById(R.id.imgUncheck)
            return vh
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_voice_item, parent, false)
            return VoiceProductViewHolder(view)
        }
    }
}
