/*
 * Mutable record of one column's height, solid flag, top y and wall tile index; init overwrites
 * all four fields, so an instance can be refilled and reused, and the getters only read them back.
 */
package unnamed;

/**
 * One tile column of the world: its height in tiles, whether it is solid (0 for a gap), the y of
 * its top and the index of the wall column it is drawn with.
 */
final class RowItem {
    private int height;
    private int solid;
    private int topY;
    private int tileIndex;

    final void init(int height, int solid, int topY, int tileIndex) {
        this.height = height;
        this.solid = solid;
        this.topY = topY;
        this.tileIndex = tileIndex;
    }

    final int getHeight() {
        return height;
    }

    final int getSolid() {
        return solid;
    }

    final int getTopY() {
        return topY;
    }

    final int getTileIndex() {
        return tileIndex;
    }
}
