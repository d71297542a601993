// Stand-in for Minecraft's MapColor: the colour a block shows on maps.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor GRASS = new MapColor(1, 8368696);
    public static final MapColor METAL = new MapColor(6, 10987431);
    public static final MapColor DIRT = new MapColor(10, 9923917);
    public static final MapColor STONE = new MapColor(11, 7368816);
    public static final MapColor WOOD = new MapColor(13, 9402184);
    public static final MapColor COLOR_GRAY = new MapColor(21, 4934475);
    public static final MapColor COLOR_BLACK = new MapColor(29, 1644825);
    public static final MapColor GOLD = new MapColor(30, 16445005);

    public final int id;
    public final int col;

    /**
     * Unlike Minecraft, there is no range check on id and no registration by id.
     */
    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
