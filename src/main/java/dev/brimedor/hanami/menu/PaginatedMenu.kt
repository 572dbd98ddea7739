package dev.brimedor.hanami.menu

import org.bukkit.entity.Player
import kotlin.math.max

/**
 * A [Menu] that pages through a list across the slots named by [contentSlots].
 *
 * A subclass supplies [entries] (the list to page through), [button] (how one
 * entry shows), and [contentSlots] (where entries are drawn). Call
 * [renderPage] from [render]; [goTo] changes the page and reopens the menu.
 *
 * @param T the type of item paged through.
 * @param viewer the player looking at the menu.
 */
abstract class PaginatedMenu<T>(viewer: Player) : Menu(viewer) {
    /** The current page, zero-based. */
    var page = 0
        /**
         * Only the clamp in renderPage and goTo change the page.
         */
        private set

    /** A subclass supplies the slots paged content is drawn into. */
    protected abstract val contentSlots: List<Int>

    /**
     * A subclass supplies the whole list to page through.
     * @return the paged list.
     */
    protected abstract fun entries(): List<T>

    /**
     * A subclass supplies how one entry shows.
     * @param entry the entry to represent.
     * @return the [MenuButton] for [entry].
     */
    protected abstract fun button(entry: T): MenuButton

    /** The number of pages there are, at least one. */
    val pageCount: Int
        get() = max(1, (entries().size + contentSlots.size - 1) / max(1, contentSlots.size))

    /** Whether there is a page before the current one. */
    val hasPrevious: Boolean get() = page > 0

    /** Whether there is a page after the current one. */
    val hasNext: Boolean get() = page < pageCount - 1

    /** The current page's slice of [entries], drawn into [contentSlots]. */
    protected fun renderPage() {
        val all = entries()
        val perPage = contentSlots.size
        // With no content slots there is nothing to draw, and the page is left as it is.
        if (perPage == 0) return
        // Entries can shrink between renders. With 9 slots, 20 entries give (20+8)/9 = 3 pages; if
        // they drop to 9, page 2 clamps to 0.
        page = page.coerceIn(0, pageCount - 1)
        // With 9 slots, page 1 draws entries 9 to 17. A last page that is only partly filled
        // leaves its spare slots as the layout drew them.
        all.drop(page * perPage).take(perPage).forEachIndexed { i, entry ->
            set(contentSlots[i], button(entry))
        }
    }

    /**
     * Move to [newPage] and reopen the menu; nothing happens if the clamped
     * page is the current one.
     * @param newPage the (clamped) page to turn to.
     */
    fun goTo(newPage: Int) {
        val clamped = newPage.coerceIn(0, pageCount - 1)
        // Clicking next on the last page clamps to the current page, so the menu is not reopened.
        if (clamped == page) return
        page = clamped
        open()
    }
}
