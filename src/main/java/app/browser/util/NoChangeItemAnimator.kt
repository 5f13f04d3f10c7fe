/*
 * Keeps DefaultItemAnimator's add, remove and move animations but turns off change animations.
 */
package app.browser.util

import androidx.recyclerview.widget.DefaultItemAnimator

class NoChangeItemAnimator : DefaultItemAnimator() {

    init {
        supportsChangeAnimations = false
    }

}
