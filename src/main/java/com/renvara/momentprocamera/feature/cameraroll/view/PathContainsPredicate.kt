/*
 * Matches media items whose path contains the given substring. String.contains is case-sensitive,
 * so the case must match.
 */
package com.renvara.momentprocamera.feature.cameraroll.view

import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.MediaItem
import java.util.function.Predicate

class PathContainsPredicate(private val pathPart: String) : Predicate<MediaItem> {
    override fun test(item: MediaItem) = item.path.contains(pathPart)
}
