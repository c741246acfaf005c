// Not a library: the one local account that the sign-in stand-ins (Google Sign-In, Facebook, VK)
// sign in, read from Java system properties each time it is needed. No email means no account.
package stub.account

internal object LocalAccount {
    val email: String? get() = setting("stub.account.email")
    val firstName: String get() = setting("stub.account.first_name") ?: ""
    val lastName: String get() = setting("stub.account.last_name") ?: ""
    val phone: String? get() = setting("stub.account.phone")

    // A stable numeric id for the account, derived from its email.
    val id: Int get() = (email ?: "").hashCode() and Int.MAX_VALUE

    private fun setting(name: String): String? = System.getProperty(name)?.trim()?.takeIf { it.isNotEmpty() }
}
