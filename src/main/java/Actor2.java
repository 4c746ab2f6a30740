/**
 * The common base of the units and the map's animated things; it adds nothing of its own.
 */
public class Actor2 {
}
