package util

/** Fills a string resource's %s placeholders. */
object MessageFormatter {
    fun format(template: String, vararg args: Any?): String = String.format(template, *args)
}
