// Stand-in for AE2's GridFlags: flags of a grid node (REQUIRE_CHANNEL: the node needs a channel from a controller).
package appeng.api.networking;

public enum GridFlags {
    REQUIRE_CHANNEL
}
