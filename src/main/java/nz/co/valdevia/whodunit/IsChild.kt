package nz.co.valdevia.whodunit

import androidx.compose.runtime.MutableState

/** A guest counts as a child if marked as one or playing a child-role character. */
internal fun isChild(
    childIds: MutableState<Set<String>>,
    byId: Map<String, AssignCharacter>,
    assignments: MutableState<Map<String, String>>,
    guestId: String,
): Boolean = guestId in childIds.value || assignments.value[guestId]?.let { byId[it] }?.isChildRole == true
