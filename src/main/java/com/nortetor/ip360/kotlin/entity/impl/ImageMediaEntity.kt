/*
 * One media entry; only isSelected can change, and it starts false.
 */
package com.nortetor.ip360.kotlin.entity.impl

data class ImageMediaEntity(val path: String, val thumbnailPath: String?, var isSelected: Boolean = false)
