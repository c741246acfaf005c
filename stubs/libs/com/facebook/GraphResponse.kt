// Stand-in for the Facebook SDK's GraphResponse (the SDK is not used here): handed to a
// GraphRequest callback beside its JSON; the app reads nothing from it.
package com.facebook

class GraphResponse internal constructor()
