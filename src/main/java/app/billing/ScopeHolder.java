package app.billing;

import kotlin.coroutines.CoroutineContext;

public final class ScopeHolder {
    public final CoroutineContext scope;

    /**
     * Stores the given scope unchanged, with no null check.
     */
    public ScopeHolder(CoroutineContext scope) {
        this.scope = scope;
    }
}
