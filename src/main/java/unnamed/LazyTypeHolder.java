package unnamed;

/**
 * Pairs a Producer with a public cache field that starts as null.
 */
public final class LazyTypeHolder {
    public final Producer computation;
    public KotlinTypeInfo cached;

    public LazyTypeHolder(Producer computation) {
        this.computation = computation;
    }
}
