package app.ui.calls

/** The currency list's adapter under the name ActionClickListener 1 casts to. */
typealias CurrencyListAdapter = adapters.CurrenciesAdapter
