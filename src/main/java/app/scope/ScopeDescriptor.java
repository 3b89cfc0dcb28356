package app.scope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Space-separated listing of {@link ScopeEntry} items, extended by the entries of a {@link TypedHolder}.
 */
public final class ScopeDescriptor {

    /** Pre-computed listing of the entries given at construction. */
    public final String header;

    public final TypedHolder source;

    /**
     * @param defaults entries listed in every description
     * @param source   holder whose entries are appended when it has any
     */
    public ScopeDescriptor(Set<ScopeEntry> defaults, TypedHolder source) {
        // Computed once, so later changes to defaults do not affect the header.
        this.header = joinScopes(defaults);
        this.source = source;
    }

    /**
     * Joins the entries as name/version pairs separated by spaces, in the set's iteration order.
     * @param entries entries to aggregate
     * @return string describing the entries
     */
    public static String joinScopes(Set<ScopeEntry> entries) {
        StringBuilder builder = new StringBuilder();
        for (Iterator<ScopeEntry> iterator = entries.iterator(); iterator.hasNext(); ) {
            ScopeEntry entry = iterator.next();
            builder.append(entry.name)
                   .append('/')
                   .append(entry.version);
            // A space goes only between entries, e.g. a/1 and b/2 give "a/1 b/2", with no trailing
            // space.
            if (iterator.hasNext()) builder.append(' ');
        }
        return builder.toString();
    }

    /**
     * Returns the pre-computed listing, followed by the holder's entries when it has any.
     * @return space-separated representation
     */
    public String describe() {
        TypedHolder holder = this.source;
        Set<?> current;
        // Locks on the same set object the holder keeps its entries in while taking an
        // unmodifiable view of it.
        synchronized ((HashSet) holder.entries) {
            current = Collections.unmodifiableSet((HashSet) holder.entries);
        }
        // With no holder entries the header is returned alone, with no trailing space.
        if (current.isEmpty()) return this.header;
        // For example, header "a/1" and holder entry b/2 give "a/1 b/2".
        return this.header + " " + joinScopes(holder.getSnapshot());
    }
}
