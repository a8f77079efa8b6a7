// Stand-in for the host's emoji-aware text helper: an emoji (with its joiners, variation selectors, skin
// tones, keycaps and tags, or a flag's two regional indicators) counts as one character.
package com.yy.mobile.emoji

object EmojiReader {
    /** Where each character a reader sees starts. */
    private fun starts(s: String): List<Int> {
        val result = ArrayList<Int>()
        var i = 0
        var joined = false
        var regional = 0
        while (i < s.length) {
            val c = s.codePointAt(i)
            val isRegional = c in 0x1F1E6..0x1F1FF
            if (!(joined || c == 0x200D || c == 0xFE0F || c == 0x20E3 || c in 0x1F3FB..0x1F3FF || c in 0xE0020..0xE007F
                        || (isRegional && regional % 2 == 1))) result.add(i)
            regional = if (isRegional) regional + 1 else 0
            joined = c == 0x200D
            i += Character.charCount(c)
        }
        return result
    }

    @JvmStatic fun getTextLength(s: String): Int = starts(s).size

    /** The first [count] characters of [s]. */
    @JvmStatic fun subSequence(s: String, count: Int): CharSequence {
        val starts = starts(s)
        return if (starts.size <= count) s else s.substring(0, starts[count])
    }
}
