/*
 * One folder row: cover image path, directory path and media count.
 */
package com.nortetor.ip360.kotlin.entity

data class FolderEntity(val firstImagePath: String?, val dirPath: String, val size: Int)
