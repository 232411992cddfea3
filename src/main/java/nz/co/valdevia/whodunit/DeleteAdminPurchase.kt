/*
 * Deletes one purchase, passing the user id in the path and the purchase id as a query parameter.
 */
package nz.co.valdevia.whodunit

internal suspend fun deleteAdminPurchase(id: String, purchase: AdminPurchase) {
    Api.delete("/api/admin/users/$id/purchases?purchaseId=${purchase.id}")
}
