/**
 * Holds one shared static byte, level.
 */
public final class StateHolder
{

    public static byte level;

}
