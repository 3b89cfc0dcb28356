/*
 * The countries manager is taken from the host activity's graph in onAttach. onCreateView then
 * builds a vertical list and observes the stored countries for as long as the view lives, handing
 * each emitted list to the callback. This keeps the filling of the adapter and the scrolling out
 * of the fragment itself.
 */
package app.sip

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.ActivityComponentHolder
import app.lambdas.CallbackLambda
import app.ui.calls.CountryListAdapter
import com.melnerio.R
import com.melnerio.managers.ManageCountries
import dagger.hilt.internal.GeneratedComponentManager
import data.PreferencesRepository

/**
 * The country picker of CountriesList: the stored countries, the default one checked. The list
 * arrives through CallbackLambda 9, which fills the adapter and scrolls to the default country.
 */
class CountryPickerScreen : Fragment() {

    var countryCodes: List<*>? = null
    var parentActivity: Activity? = null
    var mContext: Context? = null
    lateinit var countriesAdapter: CountryListAdapter
    lateinit var recyclerView: RecyclerView
    lateinit var manageCountries: ManageCountries

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        parentActivity = requireActivity()
        // Both casts throw ClassCastException unless the host is a Hilt component manager whose
        // component is an ActivityComponentHolder.
        val holder = (requireActivity() as GeneratedComponentManager<*>).generatedComponent() as ActivityComponentHolder
        manageCountries = holder.component.manageCountries()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.country_picker_screen, container, false)
        recyclerView = view.findViewById(R.id.country_picker_list)
        val layoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = layoutManager
        // The divider follows the layout manager's orientation, which is vertical by default.
        recyclerView.addItemDecoration(DividerItemDecoration(requireContext(), layoutManager.orientation))
        // The view's lifecycle owner ends the observation when the view is destroyed, so a view
        // that is built again registers a fresh observer rather than adding to the old one.
        PreferencesRepository(requireContext()).countriesDao.getCountries()
            .observe(viewLifecycleOwner, Observer { CallbackLambda(9, this).invoke(it) })
        return view
    }
}
