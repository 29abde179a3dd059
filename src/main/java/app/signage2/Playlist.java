/*
 * Immutable named playlist holding a raw ArrayList of entries. It equals another playlist only
 * when the names match and the lists hold equal elements in the same order.
 */
package app.signage2;

import java.util.ArrayList;

public final class Playlist {
    public final String name;
    public final ArrayList items;

    public Playlist(String name, ArrayList items) {
        this.name = name;
        this.items = items;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Playlist) {
                Playlist playlist = (Playlist) other;
                // name uses String.equals and items uses ArrayList.equals, so both must be
                // non-null on this side.
                if (this.name.equals(playlist.name) && this.items.equals(playlist.items)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = this.name.hashCode();
        return this.items.hashCode() + (result * 31);
    }

    public String toString() {
        return "Playlist(name=" + name + ", items=" + items + ")";
    }
}
