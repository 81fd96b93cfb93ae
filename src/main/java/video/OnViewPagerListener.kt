package video

interface OnViewPagerListener {
    // the first page is laid out
    fun onInitComplete()

    // the list settled on a page
    fun onPageSelected(position: Int, isBottom: Boolean)

    // a page left the screen
    fun onPageRelease(isNext: Boolean, position: Int)
}
