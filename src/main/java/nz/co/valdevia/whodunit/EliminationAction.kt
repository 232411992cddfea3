/*
 * Posts the next action as JSON to a caller-given endpoint.
 */
package nz.co.valdevia.whodunit

suspend fun eliminationAction(endpoint: String, next: String) {
    Api.post(endpoint, jsonOf("action" to next))
}
