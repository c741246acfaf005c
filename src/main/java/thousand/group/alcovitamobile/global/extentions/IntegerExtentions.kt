/*
 * Formats numbers with default-locale grouping, for example 1234567 as "1,234,567" in English. A
 * new NumberFormat is created on each access.
 */
package thousand.group.alcovitamobile.global.extentions

import java.text.NumberFormat

val Number.numberFormat: NumberFormat
    get() = NumberFormat.getInstance()

fun Number.formatThousands(): String {
    return numberFormat.format(this)
}
