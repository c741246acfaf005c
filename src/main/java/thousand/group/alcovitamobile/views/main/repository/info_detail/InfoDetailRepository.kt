/*
 * Declares a repository type with no operations, so implementations need expose nothing.
 */
package thousand.group.alcovitamobile.views.main.repository.info_detail

interface InfoDetailRepository {
}
