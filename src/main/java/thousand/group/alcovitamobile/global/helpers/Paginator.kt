/*
 * Keeps the loaded items and the page counter, and drives the ViewController from the outcome of
 * each request. The first page replaces the list and later pages extend it. Errors or empty
 * replies switch the view between its progress, empty, error and data states.
 */
package thousand.group.alcovitamobile.global.helpers

import io.reactivex.Single
import io.reactivex.disposables.Disposable

/**
 * Loads a list page by page (pages count from 1). refresh() starts again from the first page,
 * loadNewPage() appends the next one; an empty page ends the list.
 */
class Paginator<T>(
    private val requestFactory: (Int) -> Single<List<T>>,
    private val viewController: ViewController<T>
) {

    interface ViewController<T> {
        fun showEmptyProgress(show: Boolean)
        fun showEmptyError(show: Boolean, error: Throwable?)
        fun showEmptyView(show: Boolean)
        fun showData(show: Boolean, data: List<T>)
        fun showErrorMessage(error: Throwable)
        fun showRefreshProgress(show: Boolean)
        fun showPageProgress(show: Boolean)
    }

    private val currentData = mutableListOf<T>()
    private var currentPage = 0
    private var allLoaded = false
    /**
     * Non-null while a request is in flight; loadNewPage checks it so that it never starts a
     * second request.
     */
    private var request: Disposable? = null

    fun refresh() {
        // Cancels a page request in flight so that its late reply cannot append to the new list.
        request?.dispose()
        allLoaded = false
        if (currentData.isEmpty()) viewController.showEmptyProgress(true)
        else viewController.showRefreshProgress(true)
        load(FIRST_PAGE)
    }

    fun loadNewPage() {
        if (allLoaded || currentData.isEmpty() || request?.isDisposed == false) return
        viewController.showPageProgress(true)
        // Example: after pages 1 and 2 have loaded, this asks for page 3; if page 3 comes back
        // empty, allLoaded is set and currentPage stays 2.
        load(currentPage + 1)
    }

    fun getCurrentData(): MutableList<T> = currentData

    private fun load(page: Int) {
        request = requestFactory(page).subscribe({ onPageLoaded(page, it) }, { onPageError(page, it) })
    }

    private fun onPageLoaded(page: Int, data: List<T>) {
        request = null
        if (page == FIRST_PAGE) {
            viewController.showEmptyProgress(false)
            viewController.showRefreshProgress(false)
            // Old items are cleared only on a successful first page, so a failed refresh leaves
            // them in place.
            currentData.clear()
            if (data.isEmpty()) {
                allLoaded = true
                viewController.showData(false, emptyList())
                viewController.showEmptyView(true)
                return
            }
            viewController.showEmptyView(false)
        } else {
            viewController.showPageProgress(false)
            if (data.isEmpty()) {
                allLoaded = true
                return
            }
        }
        currentPage = page
        currentData.addAll(data)
        // A copy is passed, so the view never holds the list that this class keeps appending to.
        viewController.showData(true, currentData.toList())
    }

    private fun onPageError(page: Int, error: Throwable) {
        request = null
        if (page == FIRST_PAGE) {
            viewController.showEmptyProgress(false)
            viewController.showRefreshProgress(false)
            if (currentData.isEmpty()) viewController.showEmptyError(true, error)
            else viewController.showErrorMessage(error)
        } else {
            viewController.showPageProgress(false)
            viewController.showErrorMessage(error)
        }
    }

    companion object {
        private const val FIRST_PAGE = 1
    }
}
