package content;

/**
 * A typed holder. The editor creates one at start and keeps nothing in it.
 */
public class DataHolder<T> {
}
