package it.com.cytanor.common

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * Calls onLoadMore when a downward scroll comes near the end of the list, once until the caller
 * clears the loading state with setLoading(false).
 */
abstract class EndlessScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    // How many items may remain below the last visible one before the next page is asked for
    private val visibleThreshold = 5
    private var currentPage = 1
    private var loading = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (loading || dy <= 0) return
        val totalItemCount = layoutManager.itemCount
        if (layoutManager.findLastVisibleItemPosition() + visibleThreshold >= totalItemCount) {
            loading = true
            currentPage++
            onLoadMore(currentPage, totalItemCount)
        }
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int)
}
