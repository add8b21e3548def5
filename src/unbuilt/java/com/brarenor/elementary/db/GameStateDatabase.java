package com.brarenor.elementary.db;

import androidx.room.e0;

/**
 * Room database holding the game state table.
 */
public abstract class GameStateDatabase extends e0 {

    /**
     * Implemented by GameStateDatabase_Impl, which hands out one cached DAO per database instance.
     */
    public abstract GameStateDao gameStateDao();
}
