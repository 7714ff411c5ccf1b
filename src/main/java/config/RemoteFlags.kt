/*
 * Holds one boolean, read from Firebase Remote Config when get is called.
 */
package config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** A boolean remote-config flag. */
class RemoteFlags private constructor(val isEnabled: Boolean) {
    /**
     * Later config changes don't alter an instance that was already made.
     */
    companion object {
        fun get(config: FirebaseRemoteConfig, key: String) = RemoteFlags(config.getBoolean(key))
    }
}
