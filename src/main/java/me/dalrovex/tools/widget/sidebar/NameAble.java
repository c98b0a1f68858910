/*
 * Gives an entity a name, which SortModel reads through getName.
 */
package me.dalrovex.tools.widget.sidebar;

public interface NameAble {
    public String getName();
}
