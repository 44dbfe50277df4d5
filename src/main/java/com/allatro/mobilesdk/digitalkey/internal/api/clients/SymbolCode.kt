/*
 * Holds an HTML numeric character reference as an int code and can be parcelled. The string
 * constructor accepts "&#x41;" or "&#65;" forms; null, short or non-matching text becomes
 * WRONG_CHARACTER_CODE (-1). Equality and hashing use the code alone, and toString returns the
 * decimal HTML form.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import android.os.Parcel
import android.os.Parcelable
import java.util.regex.Matcher
import java.util.regex.Pattern

internal data class SymbolCode(
    val characterCode: Int,
) : Parcelable {

    constructor(characterCode: String?) :
            this(parseCharacterCode(characterCode))

    /**
     * The decimal form is always rebuilt, so input "&#x41;" yields "&#65;", and an unparsed value
     * yields "&#-1;".
     */
    val html = "&#$characterCode;"

    /**
     * Null for the -1 sentinel, otherwise the code as a Char, so 65 gives 'A'.
     */
    val fontChar: Char?
        get() = takeIf { characterCode != WRONG_CHARACTER_CODE }?.let { characterCode.toChar() }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(characterCode)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SymbolCode) return false
        return characterCode == other.characterCode
    }

    override fun hashCode(): Int {
        return characterCode.hashCode()
    }

    override fun toString(): String {
        return html
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SymbolCode> {
            // Reads the single int that writeToParcel writes; both sides must keep the same
            // layout.
            override fun createFromParcel(parcel: Parcel): SymbolCode = SymbolCode(parcel.readInt())
            override fun newArray(size: Int): Array<SymbolCode?> = arrayOfNulls(size)
        }
        /**
         * The hex form only accepts exactly two hex digits, e.g. "&#x41;" gives 65.
         */
        private val CHARACTER_CODE_HEXADECIMAL_STRING = Pattern.compile("&#x([a-fA-F0-9]{2});")
        private val CHARACTER_CODE_DECIMAL_STRING = Pattern.compile("&#([0-9]+);")

        private fun parseCharacterCode(characterCodeInHtml: String?): Int =
            characterCodeInHtml
                ?.takeIf { it.isNotEmpty() && it.length > 3 }
                ?.let {
                    val hexMatcher = CHARACTER_CODE_HEXADECIMAL_STRING.matcher(it)
                    when {
                        // The hex form is tried first, then the decimal form, e.g. "&#65;" gives
                        // 65. A decimal value too large for Int throws NumberFormatException.
                        hexMatcher.matches() -> requireNotNull(hexMatcher.group(1)).toInt(16)
                        else -> CHARACTER_CODE_DECIMAL_STRING.matcher(it).takeIf(Matcher::matches)?.let { decimalHtmlMatcher ->
                            requireNotNull(decimalHtmlMatcher.group(1)).toInt()
                        }
                    }
                } ?: WRONG_CHARACTER_CODE

        /**
         * A sentinel for an unparseable reference; fontChar checks for it.
         */
        const val WRONG_CHARACTER_CODE = -1
    }
}
