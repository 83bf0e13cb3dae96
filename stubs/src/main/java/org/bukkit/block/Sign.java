package org.bukkit.block;

/** Stand-in for a sign's state: lines set here reach the block on update(). */
public class Sign extends BlockState {

    private final String[] lines;

    Sign(Block block) {
        super(block);
        this.lines = block.lines.clone();
    }

    public String getLine(int index) { return lines[index]; }
    public void setLine(int index, String line) { lines[index] = line; }

    /**
     * Unlike Bukkit, writes despite type changes.
     */
    public boolean update() {
        System.arraycopy(lines, 0, block.lines, 0, lines.length);
        return true;
    }
}
