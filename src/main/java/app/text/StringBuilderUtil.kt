package app.text

/** Joins its parts into one string, a null part as "null". */
object StringBuilderUtil {
    fun concat(vararg parts: Any?): String {
        val builder = StringBuilder()
        for (part in parts) {
            builder.append(part)
        }
        return builder.toString()
    }
}
