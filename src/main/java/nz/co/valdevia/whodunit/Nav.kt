/*
 * Back stack held in Compose snapshot state, so reads of current or canPop recompose after push,
 * pop or reset.
 */
package nz.co.valdevia.whodunit

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

class Nav(initial: Route) {
    val stack: SnapshotStateList<Route> = mutableStateListOf(initial)
    val current: Route get() = stack.last()
    fun push(route: Route) { stack.add(route) }
    /**
     * Never removes the root, so the stack stays non-empty and current's last() cannot throw.
     */
    fun pop() { if (stack.size > 1) stack.removeAt(stack.lastIndex) }
    fun reset(route: Route) { stack.clear(); stack.add(route) }
    val canPop: Boolean get() = stack.size > 1
}
