package util

/** Integer attribute values of VAST elements: surrounding blanks are ignored. */
object IntParser {
    /**
     * Blank, non-numeric or out-of-range text throws NumberFormatException.
     */
    @JvmStatic
    fun parseInt(value: String): Int = value.trim().toInt()
}
