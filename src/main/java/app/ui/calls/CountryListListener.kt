package app.ui.calls

/**
 * Marks the offline calling country screen as the listener its country adapter reports to; the
 * adapter calls back through the screen's own members, so the interface declares none.
 */
interface CountryListListener
