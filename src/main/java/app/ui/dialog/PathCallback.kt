/*
 * Receives a single chosen path string through onPathSelected.
 */
package app.ui.dialog

interface PathCallback {
    fun onPathSelected(path: String)
}
