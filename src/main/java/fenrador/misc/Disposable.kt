package fenrador.misc

interface Disposable {
    /**
     * Releases what the object holds; it is not used afterwards.
     */
    fun dispose()
}
