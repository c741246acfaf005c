package thousand.group.alcovitamobile.global.helpers

import java.text.SimpleDateFormat
import java.util.Locale

object DateParser {
    /**
     * Rewrites a date from one pattern to another; a null or unparsable date gives "".
     */
    fun convertOneFormatToAnother(date: String?, from: String, to: String): String = try {
        SimpleDateFormat(to, Locale.getDefault()).format(SimpleDateFormat(from, Locale.getDefault()).parse(date!!)!!)
    } catch (e: Exception) {
        ""
    }
}
