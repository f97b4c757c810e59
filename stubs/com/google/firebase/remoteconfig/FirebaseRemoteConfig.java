// Stand-in for Firebase Remote Config, which is not served here: only the type that the
// application's remoteConfig property has; nothing calls it.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
}
