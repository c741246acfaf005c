// Stand-in for the Facebook SDK's AccessToken (the SDK is not used here): the token of the local
// account, handed from LoginResult to GraphRequest.newMeRequest; the app reads none of its fields.
package com.facebook

class AccessToken internal constructor()
