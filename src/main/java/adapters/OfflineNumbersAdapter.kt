package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnerio.R
import com.melnerio.model.ContactNumberClass
import com.melnerio.ui.viewmodels.OfflineCallingViewModel

/** Lists the pinless numbers offline calling can be used from, one number a row. */
class OfflineNumbersAdapter(
    val context: Context,
    val numbers: List<Any>,
    val viewModel: OfflineCallingViewModel,
) : RecyclerView.Adapter<OfflineNumbersAdapter.NumberViewHolder>() {

    class NumberViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val number: TextView = view.findViewById(R.id.offline_number)
    }

    override fun getItemCount(): Int = numbers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NumberViewHolder =
        NumberViewHolder(LayoutInflater.from(context).inflate(R.layout.offline_number_item, parent, false))

    override fun onBindViewHolder(holder: NumberViewHolder, position: Int) {
        val item = numbers[position] as ContactNumberClass
        holder.number.text = item.number
    }
}
