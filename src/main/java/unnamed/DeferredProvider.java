/*
 * Defers a type lookup until invoke is called: kind picks which lookup runs, source is the object
 * searched and index selects the element.
 */
package unnamed;

public final class DeferredProvider implements Producer {
    public final int kind;

    public final Object source;

    public final int index;

    public DeferredProvider(Object source, int index, int kind) {
        this.kind = kind;
        this.source = source;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        Object result;
        switch (this.kind) {
            // Kind 0 returns the type parameter at position index from the source's parameter
            // list.
            case 0: {
                int parameterIndex = this.index;
                result = ((TypeParameterOwner) this.source).getTypeParameters().get(parameterIndex);
                return (TypeParameterInfo) result;
            }
            // Any other kind computes the holder's type once and caches it in the holder, so other
            // providers sharing that holder reuse it. It then returns the type of the argument at
            // index; a missing type is logged and null is returned.
            default: {
                LazyTypeHolder holder = (LazyTypeHolder) this.source;
                int argumentIndex = this.index;
                Producer computation = holder.computation;
                if (holder.cached == null) {
                    holder.cached = (KotlinTypeInfo) computation.invoke();
                }
                KotlinTypeInfo type = holder.cached;
                result = ((TypeArgument) type.getArguments().get(argumentIndex)).type;
                if (result == null) {
                    Logger.error("Type argument is missing");
                    result = null;
                }
                return result;
            }
        }
    }
}
