/*
 * Rounds to two decimals by formatting in the default locale; for example 3.14159 becomes "3,14"
 * and then 3.14.
 */
package thousand.group.alcovitamobile.global.extentions

fun Double.roundTo(): Double {
    return String.format("%.2f", this).replace(",", ".").toDouble()
}
