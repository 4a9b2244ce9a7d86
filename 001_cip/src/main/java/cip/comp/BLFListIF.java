package cip.comp;

/**
 * A list whose rows show the presence (busy lamp field) of their numbers.
 */
public interface BLFListIF
{
    /**
     * Presence of some row changed: redraw the rows.
     */
    void updateList();

    void enableBlf(boolean enable);
}
