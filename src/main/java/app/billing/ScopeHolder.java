package app.billing;

public final class ScopeHolder {
    public final v3.f_2 scope;

    /**
     * Stores the given scope unchanged, with no null check.
     */
    public ScopeHolder(v3.g_2 scope) {
        this.scope = scope;
    }
}
