/*
 * Declares DialogTag, an empty interface with no members of its own.
 */
package app.ui.dialog

interface DialogTag
