// Stand-in for the Facebook SDK's FacebookException (the SDK is not used here).
package com.facebook

open class FacebookException(message: String?) : RuntimeException(message)
