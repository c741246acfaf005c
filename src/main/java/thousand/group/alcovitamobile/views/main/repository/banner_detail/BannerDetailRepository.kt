/*
 * Empty contract with no operations, so implementations have nothing they must provide.
 */
package thousand.group.alcovitamobile.views.main.repository.banner_detail

interface BannerDetailRepository {
}
