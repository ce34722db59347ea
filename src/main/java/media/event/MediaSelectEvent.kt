/*
 * Pairs a list position with whether it is checked.
 */
package media.event

data class MediaSelectEvent(val position: Int, val isChecked: Boolean)
