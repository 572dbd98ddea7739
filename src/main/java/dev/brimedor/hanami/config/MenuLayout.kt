package dev.brimedor.hanami.config

/**
 * A GUI's slot mapping: shape [rows] (one string per row, a slot per character, ' ' = empty)
 * and the meaning of ordinary characters ([items]). MiniMessage [title].
 *
 * The **content** char (if any) marks the slots listed by [contentSlots].
 */
data class MenuLayout(
    val title: String,
    val rows: List<String>,
    val items: Map<Char, MenuItem>,
    val contentChar: Char?,
) {
    val size: Int get() = rows.size * 9
    /**
     * Slots are numbered row by row, nine per row, so a match at row 1, column 2 is slot 1*9+2 =
     * 11.
     */
    fun slotsOf(c: Char): List<Int> = rows.flatMapIndexed { y, row ->
        row.mapIndexedNotNull { x, ch -> if (ch == c) y * 9 + x else null }
    }
    /**
     * Empty when no content char is set.
     */
    val contentSlots: List<Int> get() = contentChar?.let(::slotsOf).orEmpty()

    companion object {
        const val FILLER_CHAR = '#'
        const val EMPTY_CHAR = ' '
    }
}
