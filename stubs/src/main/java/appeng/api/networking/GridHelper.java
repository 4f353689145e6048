// Stand-in for AE2's GridHelper: makes managed grid nodes.
package appeng.api.networking;

import appeng.me.GridNode;

public final class GridHelper {
    private GridHelper() {}

    public static <T> IManagedGridNode createManagedNode(T owner, IGridNodeListener<? super T> listener) {
        return new GridNode<>(owner, listener);
    }
}
