package app.bratadex.task

interface IBackPress{
    /**
     * @return true if the back press has been handled
     */
    fun onBackPressed():Boolean
}
